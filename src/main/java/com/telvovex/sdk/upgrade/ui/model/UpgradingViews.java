package com.telvovex.sdk.upgrade.ui.model;

import com.telvovex.sdk.upgrade.model.DownloadProgress;

/**
 * What the download dialog shows: forced or not, the last download state, the rate in bytes per
 * second and the progress in percent.
 */
public class UpgradingViews {
    private Boolean force = Boolean.FALSE;
    private DownloadProgress downloadProgress = new DownloadProgress();
    private float rate;
    private int progress;

    public Boolean getForce() {
        return force;
    }

    public void setForce(Boolean force) {
        this.force = force;
    }

    public DownloadProgress getDownloadProgress() {
        return downloadProgress;
    }

    public void setDownloadProgress(DownloadProgress downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public float getRate() {
        return rate;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
