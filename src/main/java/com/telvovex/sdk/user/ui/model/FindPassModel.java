package com.telvovex.sdk.user.ui.model;

import com.nox.client.entity.KSUserEntity;

/**
 * Step 2 of find password: the user carries the phone number from step 1, then the code and the
 * new password typed in the verify dialog.
 */
public class FindPassModel {

    private KSUserEntity user;

    public KSUserEntity getUser() {
        return user;
    }

    public void setUser(KSUserEntity user) {
        this.user = user;
    }
}
