/*
 * Collects parsed Success and Error results. Both set methods append rather than replace. The
 * getters return the live lists, which may hold null entries from the JSONManager builders.
 */
package com.syrira.sdk.json;

import com.syrira.sdk.model.Success;

import java.util.ArrayList;
import java.util.List;

public class JSONResponse {

    private List<Success> successes = new ArrayList<>();
    private List<com.syrira.sdk.model.Error> errors = new ArrayList<>();

    public List<com.syrira.sdk.model.Error> getErrors() {
        return errors;
    }

    public List<Success> getSuccesses() {
        return successes;
    }

    public void setError(com.syrira.sdk.model.Error error) {
        this.errors.add(error);
    }

    public void setSuccesses(Success success) {
        this.successes.add(success);
    }
}
