package com.telvovex.sdk.user.callback;

/**
 * Receives the server-side check of the current session (UserManager.checkUser).
 */
public interface TelephoneBindCallback extends UserCheckCallback {
}
