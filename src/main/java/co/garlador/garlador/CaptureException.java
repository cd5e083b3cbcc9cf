/*
 * Checked exception that startCapture throws; readFrame logs its message and tries again on its
 * next call.
 */
package co.garlador.garlador;

/**
 * A capture could not be set up.
 */
class CaptureException extends Exception {
    CaptureException(String message) {
        super(message);
    }
}
