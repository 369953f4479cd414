package com.telvovex.sdk.user.callback;

/**
 * Receives the login-state check run during platform init (same result as LoginCheckCallback).
 */
public interface CheckLoginCallback extends LoginCheckCallback {
}
