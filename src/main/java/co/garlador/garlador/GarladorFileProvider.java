package co.garlador.garlador;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * Gives other apps access to the SDK's GIFs. Its provider comes with part 3 of the Garlador work.
 */
class GarladorFileProvider {
    static Uri getUriForFile(Context context, String authority, File file) {
        throw new UnsupportedOperationException("Garlador part 3");
    }
}
