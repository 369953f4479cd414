package com.telvovex.sdk.payment.ui.model;

import com.nox.client.entity.KSCommonEntity;
import com.nox.client.entity.KSUserEntity;

/**
 * What the gift web page needs: the two tab urls and the user whose token the pages read from the
 * "accessToken" cookie.
 */
public class GiftModel {
    private KSUserEntity user;
    private KSCommonEntity common;
    private String giftListUrl;
    private String myGiftUrl;

    public void setUser(KSUserEntity user) {
        this.user = user;
    }

    public KSUserEntity getUser() {
        return user;
    }

    public void setCommon(KSCommonEntity common) {
        this.common = common;
    }

    public KSCommonEntity getCommon() {
        return common;
    }

    /** The gift list of this game (the "new gifts" tab). */
    public void setNewGiftUrl(String url) {
        this.giftListUrl = url;
    }

    public String getGiftListUrl() {
        return giftListUrl;
    }

    public String getMyGiftUrl() {
        return myGiftUrl;
    }

    public void setMyGiftUrl(String myGiftUrl) {
        this.myGiftUrl = myGiftUrl;
    }

    public String getCookieKey() {
        return "accessToken";
    }

    public String getCookieValue() {
        return user == null ? "" : user.getAccessToken();
    }
}
