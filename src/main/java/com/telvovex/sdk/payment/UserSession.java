package com.telvovex.sdk.payment;

import com.telvovex.sdk.core.ContextRegistry;
import com.nox.client.entity.KSUserEntity;

/**
 * The signed-in user as the payment area sees it: the user of the registered user context.
 */
public class UserSession {

    public static KSUserEntity getCurrentUser() {
        return ContextRegistry.get("user_context").getUser();
    }
}
