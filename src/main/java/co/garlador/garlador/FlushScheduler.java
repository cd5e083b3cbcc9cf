/*
 * Lets the sending side ask for a later retry without knowing how it is timed; FlushHandler
 * implements it.
 */
package co.garlador.garlador;

/**
 * Asks for queued work to be sent again later.
 */
interface FlushScheduler {
    void scheduleFlush();
}
