/*
 * Implements SharedPreferences on top of the app's default preferences file, passing every key and
 * value through AESHelper so the file holds only encrypted strings. Typed values are stored as
 * encrypted text of their toString forms and parsed back on read, and string sets are stored as
 * sets of encrypted members. The backing file is a static field shared by all instances and their
 * Editors, set by the first constructor call. Lookups encrypt the requested key and compare it
 * with stored keys, so an entry is found only when AESHelper.encrypt returns the same output for
 * the same key each time.
 */
package com.syrira.sdk.session;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.syrira.sdk.encryption.AESHelper;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SecurePreferences implements SharedPreferences {

    /**
     * Static, so every instance reads and writes the same file; only the first Context passed in
     * chooses it.
     */
    private static SharedPreferences sFile;
    private final Context mContext;
    private final AESHelper mAESHelper;

    public SecurePreferences(Context context) {
        if (sFile == null) {
            sFile = PreferenceManager.getDefaultSharedPreferences(context);
        }
        mContext = context;
        // The helper is obtained with the package name's UTF-8 bytes when this object is built,
        // before any read or write through it.
        mAESHelper = AESHelper.getInstance(context.getApplicationInfo().packageName.getBytes(Charset.forName("UTF-8")));
    }

    @Override
    public boolean contains(String key) {
        // The file stores only encrypted keys, so the key is encrypted before the lookup.
        return sFile.contains(AESHelper.encrypt(key));
    }

    @Override
    public Editor edit() {
        return new Editor(mContext);
    }

    @Override
    public Map<String, String> getAll() {
        // Every key and the toString form of every value are decrypted; a value whose decryption
        // throws is left out and null values are skipped, so the result can hold fewer entries
        // than the file.
        Map<String, ?> encryptedMap = sFile.getAll();
        Map<String, String> decryptedMap = new HashMap<>(encryptedMap.size());
        for (Map.Entry<String, ?> entry : encryptedMap.entrySet()) {
            try {
                Object cipherText = entry.getValue();
                if (cipherText != null) {
                    decryptedMap.put(
                            AESHelper.decrypt(entry.getKey()),
                            AESHelper.decrypt(cipherText.toString())
                    );
                }
            } catch (Exception e) {
                // entries that cannot be decrypted are skipped
            }
        }
        return decryptedMap;
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        // Booleans are stored as encrypted "true" or "false"; any decrypted text other than
        // "true", ignoring case, reads as false.
        String encryptedValue = sFile.getString(AESHelper.encrypt(key), null);
        if (encryptedValue != null) {
            try {
                defaultValue = Boolean.parseBoolean(AESHelper.decrypt(encryptedValue));
            } catch (NumberFormatException e) {
                throw new ClassCastException(e.getMessage());
            }
        }
        return defaultValue;
    }

    @Override
    public float getFloat(String key, float defaultValue) {
        String encryptedValue = sFile.getString(AESHelper.encrypt(key), null);
        if (encryptedValue != null) {
            try {
                defaultValue = Float.parseFloat(AESHelper.decrypt(encryptedValue));
            } catch (NumberFormatException e) {
                // Text that does not parse as a float is rethrown as ClassCastException, the
                // exception SharedPreferences getters use for a value of the wrong type.
                throw new ClassCastException(e.getMessage());
            }
        }
        return defaultValue;
    }

    @Override
    public int getInt(String key, int defaultValue) {
        // For example putInt(k, 42) stores encrypt("42"), which decrypts back to 42; a value saved
        // with putLong as 3000000000 fails parseInt and surfaces as ClassCastException.
        String encryptedValue = sFile.getString(AESHelper.encrypt(key), null);
        if (encryptedValue != null) {
            try {
                defaultValue = Integer.parseInt(AESHelper.decrypt(encryptedValue));
            } catch (NumberFormatException e) {
                throw new ClassCastException(e.getMessage());
            }
        }
        return defaultValue;
    }

    @Override
    public long getLong(String key, long defaultValue) {
        String encryptedValue = sFile.getString(AESHelper.encrypt(key), null);
        if (encryptedValue != null) {
            try {
                defaultValue = Long.parseLong(AESHelper.decrypt(encryptedValue));
            } catch (NumberFormatException e) {
                throw new ClassCastException(e.getMessage());
            }
        }
        return defaultValue;
    }

    @Override
    public String getString(String key, String defaultValue) {
        String encryptedValue = sFile.getString(AESHelper.encrypt(key), null);
        // defaultValue is returned only when the encrypted key is absent; otherwise the stored
        // text is decrypted.
        return (encryptedValue != null) ? AESHelper.decrypt(encryptedValue) : defaultValue;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public Set<String> getStringSet(String key, Set<String> defaultValue) {
        // Members are decrypted one by one into a new set, so two stored ciphertexts that decrypt
        // to the same text collapse into one entry.
        Set<String> encryptedSet = sFile.getStringSet(AESHelper.encrypt(key), null);

        if (encryptedSet != null) {
            Set<String> decryptedSet = new HashSet<String>(encryptedSet.size());
            for (String encryptedValue : encryptedSet) {
                decryptedSet.add(AESHelper.decrypt(encryptedValue));
            }

            return decryptedSet;
        }

        return defaultValue;
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(
            OnSharedPreferenceChangeListener listener) {
        // Listeners are attached to the underlying file, so the keys they are told about are the
        // encrypted ones.
        sFile.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(
            OnSharedPreferenceChangeListener listener) {
        sFile.unregisterOnSharedPreferenceChangeListener(listener);
    }

    /**
     * Every put encrypts both key and value before handing them to one underlying editor of the
     * shared file; nothing is stored until apply or commit.
     */
    public class Editor implements SharedPreferences.Editor {

        private SharedPreferences.Editor mEditor;

        /**
         * Private, so editors come only from edit(), each wrapping a fresh editor of the shared
         * file.
         */
        private Editor(Context context) {
            mEditor = sFile.edit();
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        public void apply() {
            mEditor.apply();
        }

        @Override
        public SharedPreferences.Editor clear() {
            // Clears the whole underlying file on apply or commit, including entries not written
            // through this class.
            mEditor.clear();
            return this;
        }

        @Override
        public boolean commit() {
            return mEditor.commit();
        }

        @Override
        public SharedPreferences.Editor putBoolean(String key, boolean value) {
            // Booleans are saved as strings, so they can be read back only through this class's
            // getters and not from the raw file.
            mEditor.putString(
                    AESHelper.encrypt(key),
                    AESHelper.encrypt(Boolean.toString(value))
            );
            return this;
        }

        @Override
        public SharedPreferences.Editor putFloat(String key, float value) {
            mEditor.putString(
                    AESHelper.encrypt(key),
                    AESHelper.encrypt(Float.toString(value))
            );
            return this;
        }

        @Override
        public SharedPreferences.Editor putInt(String key, int value) {
            mEditor.putString(
                    AESHelper.encrypt(key),
                    AESHelper.encrypt(Integer.toString(value))
            );
            return this;
        }

        @Override
        public SharedPreferences.Editor putLong(String key, long value) {
            mEditor.putString(
                    AESHelper.encrypt(key),
                    AESHelper.encrypt(Long.toString(value))
            );
            return this;
        }

        @Override
        public SharedPreferences.Editor putString(String key, String value) {
            mEditor.putString(
                    AESHelper.encrypt(key),
                    AESHelper.encrypt(value)
            );
            return this;
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public SharedPreferences.Editor putStringSet(String key, Set<String> values) {
            // values must be non-null, since its size is read first; each member is encrypted
            // separately.
            Set<String> encryptedValues = new HashSet<String>(values.size());

            for (String value : values) {
                encryptedValues.add(AESHelper.encrypt(value));
            }

            mEditor.putStringSet(AESHelper.encrypt(key), encryptedValues);
            return this;
        }

        @Override
        public SharedPreferences.Editor remove(String key) {
            // The key is encrypted the same way put does, so removal targets the entry that put
            // created.
            mEditor.remove(AESHelper.encrypt(key));
            return this;
        }
    }
}
