package co.garlador.garlador;

/**
 * The name the SDK's API entry points use for {@link DebugLog}.
 */
class Diagnostics extends DebugLog {
}
