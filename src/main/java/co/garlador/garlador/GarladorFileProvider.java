package co.garlador.garlador;

import android.support.v4.content.FileProvider;

/**
 * Gives other apps read access to the SDK's GIFs (paths in res/xml/garlador_paths.xml).
 */
public class GarladorFileProvider extends FileProvider {
}
