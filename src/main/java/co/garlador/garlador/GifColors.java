/*
 * Process-wide default; each GifEncoder copies it when made, so a change affects only later
 * encoders.
 */
package co.garlador.garlador;

/**
 * The palette that new GIFs use.
 */
final class GifColors {
    static volatile GifColorTable colorTable = GifColorTable.DYNAMIC;

    private GifColors() {
    }
}
