/*
 * Holds the one session manager that Syrira.init creates, so the agent and parameters share it; it
 * is null until init has run.
 */
package com.syrira.sdk.agent;

import com.syrira.sdk.session.SessionManager;

public class WManager {

    static WManager instance;
    private final SessionManager sessionManager;

    WManager(SessionManager sessionManager) {
        this.sessionManager = sessionManager;
    }

    public static WManager getInstance() {
        return instance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }
}
