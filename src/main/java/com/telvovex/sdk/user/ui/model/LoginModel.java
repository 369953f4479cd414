package com.telvovex.sdk.user.ui.model;

import com.nox.client.entity.KSUserEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * State of the login dialog: the saved accounts read from the local database, the list the
 * account adapter shows (the same List object the adapter holds), and the user being logged in.
 */
public class LoginModel {

    private List<KSUserEntity> accounts = new ArrayList<KSUserEntity>();

    private List shownAccounts;

    private KSUserEntity user;

    public List<KSUserEntity> getAccounts() {
        return accounts;
    }

    public void setAccounts(List<KSUserEntity> accounts) {
        this.accounts = accounts;
    }

    public List getShownAccounts() {
        return shownAccounts;
    }

    public void setShownAccounts(List shownAccounts) {
        this.shownAccounts = shownAccounts;
    }

    public KSUserEntity getUser() {
        return user;
    }

    public void setUser(KSUserEntity user) {
        this.user = user;
    }
}
