/*
 * Wraps a file path together with its whole text, which is read once when the object is built, so
 * the object can cross Android parcels without touching the file again. length() and parcelling
 * both work from that cached text, and the parcel constructor rebuilds the object from a written
 * path and text pair.
 */
package com.talvetro.cats.process.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class ProcFile extends File implements Parcelable {

    @SuppressWarnings("UnusedDeclaration")
    public static final Parcelable.Creator<ProcFile> CREATOR = new Parcelable.Creator<ProcFile>() {
        public ProcFile createFromParcel(Parcel source) {
            return new ProcFile(source);
        }

        public ProcFile[] newArray(int size) {
            return new ProcFile[size];
        }
    };

    /**
     * Holds the text as it was when the object was built; the file is never read again, so later
     * changes on disk are not seen.
     */
    public final String content;

    @SuppressWarnings("UnusedDeclaration")
    protected ProcFile(Parcel source) {
        // Reads in the same order that writeToParcel writes: the path first, then the text.
        super(source.readString());
        content = source.readString();
    }

    protected ProcFile(String pathname) throws IOException {
        super(pathname);
        content = readFile(pathname);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getAbsolutePath());
        dest.writeString(content);
    }

    @Override
    public long length() {
        // Counts the characters of the cached text, with lines joined by single newlines, so the
        // result can differ from the file's size on disk.
        return content.length();
    }

    protected static String readFile(String filename) throws IOException {
        final StringBuilder text = new StringBuilder();
        BufferedReader reader = new BufferedReader(new FileReader(filename));
        try {
            // Lines are joined with '\n' only between them, so a trailing newline is dropped and
            // an empty file gives an empty string.
            String line = reader.readLine();
            if (line != null) {
                text.append(line);
                while ((line = reader.readLine()) != null) {
                    text.append('\n');
                    text.append(line);
                }
            }
        } finally {
            reader.close();
        }
        return text.toString();
    }
}
