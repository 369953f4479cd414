package com.telvovex.sdk.upgrade.ui.model;

/**
 * What the upgrade fail dialog shows: the failure message as its title.
 */
public class UpgradeFailViews {
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
