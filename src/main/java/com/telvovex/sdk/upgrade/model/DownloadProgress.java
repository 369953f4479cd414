/*
 * Plain holder for the download state, polled by the download dialog's presenter. isFailed() is
 * its only logic. It lets the SDK status codes override the system download status, and falls back
 * to the system status when no failure code is set.
 */
package com.telvovex.sdk.upgrade.model;

import android.app.DownloadManager;

/**
 * State of the upgrade download: the system download's status, reason and sizes, plus the SDK
 * status (19xx), its message and whether the package was handed to the installer (finish).
 */
public class DownloadProgress {
    private int downloadStatus;
    private int reason;
    /**
     * -1 means the size is not known yet. UpgradingPresenter computes a percent only when this is
     * above 0, so -1 and 0 leave the shown progress unchanged.
     */
    private int totalSize = -1;
    private int downloadedSize;
    private String title;
    private boolean finish;
    private int status;
    private String message;

    /** The download or the digest check failed. */
    public boolean isFailed() {
        // The listed SDK codes mean failure whatever the system reports, including 1908 (paused).
        // Any other status defers to DownloadManager. For example, status 1903 with STATUS_FAILED
        // gives true, while 1909 with STATUS_SUCCESSFUL gives false.
        switch (status) {
            case 1908:
            case 1911:
            case 1912:
            case 1916:
            case 1917:
            case 1919:
                return true;
            default:
                return downloadStatus == DownloadManager.STATUS_FAILED;
        }
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public int getReason() {
        return reason;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }

    public int getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }

    public int getDownloadedSize() {
        return downloadedSize;
    }

    public void setDownloadedSize(int downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isFinish() {
        return finish;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
