/*
 * Unchecked exception that carries the original RuntimeException as its cause.
 */
package co.garlador.garlador;

/**
 * An exception from the app's own callback, passed back to the app after the SDK reported it.
 */
class WrappedException extends RuntimeException {
    WrappedException(RuntimeException cause) {
        super(cause);
    }
}
