/*
 * Holder for a web page's address and an optional user; both stay null until set.
 */
package com.telvovex.sdk.share.ui.model;

import com.nox.client.entity.KSUserEntity;

/**
 * 网页的数据：地址和（可选的）登录用户，用户信息通过 KeyboardUtil.setupUser 交给页面。
 */
public class Response {
    private String url;
    /**
     * Stays null when no user is passed.
     */
    private KSUserEntity user;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public KSUserEntity getUser() {
        return user;
    }

    public void setUser(KSUserEntity user) {
        this.user = user;
    }
}
