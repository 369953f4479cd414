package com.telvovex.sdk.user.ui.model;

import com.nox.client.entity.KSUserEntity;

/**
 * The saved user the auto-login prompt logs in.
 */
public class UserModel {

    private KSUserEntity user;

    public KSUserEntity getUser() {
        return user;
    }

    public void setUser(KSUserEntity user) {
        this.user = user;
    }
}
