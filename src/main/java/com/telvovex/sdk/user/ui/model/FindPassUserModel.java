package com.telvovex.sdk.user.ui.model;

import com.telvovex.sdk.config.entity.NoxConfigEntity;
import com.nox.client.entity.KSUserEntity;

/**
 * Step 1 of find password: the app config (for the service contacts shown under the phone field)
 * and the user holding the phone number typed.
 */
public class FindPassUserModel {

    private NoxConfigEntity config;

    private KSUserEntity user;

    public NoxConfigEntity getConfig() {
        return config;
    }

    public void setConfig(NoxConfigEntity config) {
        this.config = config;
    }

    /**
     * The contacts text of the config, or null without a config.
     */
    public String getContacts() {
        return config != null ? config.getContacts() : null;
    }

    public KSUserEntity getUser() {
        return user;
    }

    public void setUser(KSUserEntity user) {
        this.user = user;
    }
}
