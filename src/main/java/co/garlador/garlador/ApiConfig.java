/*
 * Splits an API key into a client id, a client key and an optional default sharing URL path, and
 * keeps them unchanged.
 */
package co.garlador.garlador;

/**
 * The parts of an API key "clientId:clientKey[:defaultSharingUrlPath]".
 */
final class ApiConfig {
    private final String clientId;
    private final String clientKey;
    private final String defaultSharingUrlPath;

    private ApiConfig(String clientId, String clientKey, String defaultSharingUrlPath) {
        this.clientId = clientId;
        this.clientKey = clientKey;
        this.defaultSharingUrlPath = defaultSharingUrlPath;
    }

    static ApiConfig fromKey(String apiKey) {
        // The limit of 3 keeps any further colons in the path, so "id:key:a:b" gives the path
        // "a:b". The key needs at least one colon, or there is no parts[1].
        String[] parts = apiKey.split(":", 3);
        return new ApiConfig(parts[0], parts[1], parts.length > 2 ? parts[2] : null);
    }

    String getClientId() {
        return clientId;
    }

    String getClientKey() {
        return clientKey;
    }

    String getDefaultSharingUrlPath() {
        return defaultSharingUrlPath;
    }
}
