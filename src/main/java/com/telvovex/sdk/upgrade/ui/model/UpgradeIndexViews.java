package com.telvovex.sdk.upgrade.ui.model;

/**
 * What the upgrade prompt shows: forced (no skip) or not. Set before the dialog's view is built.
 */
public class UpgradeIndexViews {
    private Boolean force = Boolean.FALSE;

    public Boolean getForce() {
        return force;
    }

    public void setForce(Boolean force) {
        this.force = force;
    }
}
