/*
 * Holds the objectId and clientId from one success entry of a server response.
 * JSONManager.builderNewSuccess creates it only when both keys are present.
 */
package com.syrira.sdk.model;

public class Success {

    private String objectId;
    private String clientId;

    public Success(String objectId, String clientId) {
        this.objectId = objectId;
        this.clientId = clientId;
    }

    public String getClientId() {
        return clientId;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }
}
