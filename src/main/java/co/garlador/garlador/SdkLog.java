package co.garlador.garlador;

/**
 * The name the network and package classes use for {@link DebugLog}.
 */
class SdkLog extends DebugLog {
}
