package com.telvovex.sdk.user.ui.model;

import com.nox.client.entity.KSUserEntity;

/**
 * The user being registered and how: by phone number and SMS code (TEL) or by user name (NAME).
 */
public class RegisterModel {

    public enum RegisterType {
        NAME, TEL
    }

    private KSUserEntity user;

    private RegisterType registerType = RegisterType.TEL;

    public KSUserEntity getUser() {
        return user;
    }

    public void setUser(KSUserEntity user) {
        this.user = user;
    }

    public RegisterType getRegisterType() {
        return registerType;
    }

    public void setRegisterType(RegisterType registerType) {
        this.registerType = registerType;
    }
}
