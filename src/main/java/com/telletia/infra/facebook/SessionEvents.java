/*
 * Keeps two ordered listener lists, one for login outcomes and one for logout steps, and
 * broadcasts each event to every listener in its list in registration order.
 */
package com.telletia.infra.facebook;

import java.util.LinkedList;

public class SessionEvents {

    public interface AuthListener {
        public void onAuthSucceed();
        public void onAuthFail(String error, int errorCode);
    }
    
    public interface LogoutListener {
        public void onLogoutBegin();
        public void onLogoutFinish();
    }
    
    private LinkedList<AuthListener> mAuthListeners = new LinkedList<AuthListener>();
    private LinkedList<LogoutListener> mLogoutListeners = new LinkedList<LogoutListener>();

    public void addAuthListener(AuthListener listener) {
        // Duplicates are kept, so a listener added twice is called twice; remove takes out only
        // the first match.
        mAuthListeners.add(listener);
    }

    public void removeAuthListener(AuthListener listener) {
        mAuthListeners.remove(listener);
    }
    
    public void addLogoutListener(LogoutListener listener) {
        mLogoutListeners.add(listener);
    }

    public void removeLogoutListener(LogoutListener listener) {
        mLogoutListeners.remove(listener);
    }

    public void onLoginSuccess() {
        // The for-each iterator may throw ConcurrentModificationException if a listener adds or
        // removes listeners from inside its callback.
        for (AuthListener l : mAuthListeners) {
            l.onAuthSucceed();
        }
    }
    
    public void onLoginError(String error, int errorCode) {
        for (AuthListener l : mAuthListeners) {
            l.onAuthFail(error, errorCode);
        }
    }
    
    public void onLogoutBegin() {
        for (LogoutListener l : mLogoutListeners) {
            l.onLogoutBegin();
        }
    }
    
    public void onLogoutFinish() {
        for (LogoutListener l : mLogoutListeners) {
            l.onLogoutFinish();
        }
    }
}
