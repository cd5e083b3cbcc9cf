/*
 * GifEncoder uses median cut for DYNAMIC and the uniform quantizer for STATIC.
 */
package co.garlador.garlador;

/**
 * The palette of the GIFs: DYNAMIC is built from the recording's frames, STATIC is a fixed one.
 */
public enum GifColorTable {
    DYNAMIC,
    STATIC
}
