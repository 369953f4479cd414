/*
 * Holds the user whose fields carry the password form's values.
 */
package com.telvovex.sdk.share.ui.model;

import com.nox.client.entity.KSUserEntity;

/**
 * 修改密码的数据：用户（uid、账号类型）以及填入的旧密码 password 和新密码 newPassword。
 */
public class PasswordModel {
    /**
     * Starts non-null so the form can fill it directly.
     */
    private KSUserEntity user = new KSUserEntity();

    public KSUserEntity getUser() {
        return user;
    }

    public void setUser(KSUserEntity user) {
        this.user = user;
    }
}
