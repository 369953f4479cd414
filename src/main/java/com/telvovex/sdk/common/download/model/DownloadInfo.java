/*
 * Holds the request for DownloadManager2 and is mutated by it: fileName may be filled in from the
 * url, and filePath and downloadId are set during the download. Several members are aliases over
 * the same field (getName for fileName, getPath for filePath, setShowNotification for
 * notificationVisible).
 */
package com.telvovex.sdk.common.download.model;

/**
 * A download asked of DownloadManager2: where from, where to (directory or folder under the app's
 * files, file name), the md5 expected, notification and network choices; after the download its
 * id and file path.
 */
public class DownloadInfo {

	private String url;
	private String title;
	private String description;
	private String directory;
	private String folder;
	private String fileName;
	private String md5;
	private boolean resumable;
	private boolean notificationVisible;
	private boolean forceDownload;
	private boolean overwrite;
	private boolean wifiOnly;
	/**
	 * True by default, so mobile data is allowed unless wifiOnly is set or this is turned off.
	 */
	private boolean allowMobileData = true;
	/**
	 * 0 until DownloadManager2 sets it; a silent download the system refused to list also keeps 0.
	 */
	private long downloadId;
	private String filePath;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDirectory() {
		return directory;
	}

	public void setDirectory(String directory) {
		this.directory = directory;
	}

	public String getFolder() {
		return folder;
	}

	public void setFolder(String folder) {
		this.folder = folder;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/** The file's name (after the download, the name it was saved under). */
	public String getName() {
		return fileName;
	}

	public String getMd5() {
		// Never null: an unset md5 reads as "", which DownloadManager2 treats as "no digest check"
		// through length tests.
		return md5 == null ? "" : md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public boolean isResumable() {
		return resumable;
	}

	public void setResumable(boolean resumable) {
		this.resumable = resumable;
	}

	public boolean isNotificationVisible() {
		return notificationVisible;
	}

	public void setNotificationVisible(boolean notificationVisible) {
		this.notificationVisible = notificationVisible;
	}

	/**
	 * Same field as setNotificationVisible.
	 */
	public void setShowNotification(boolean showNotification) {
		this.notificationVisible = showNotification;
	}

	public boolean isForceDownload() {
		return forceDownload;
	}

	public void setForceDownload(boolean forceDownload) {
		this.forceDownload = forceDownload;
	}

	public boolean isOverwrite() {
		return overwrite;
	}

	public void setOverwrite(boolean overwrite) {
		this.overwrite = overwrite;
	}

	public boolean isWifiOnly() {
		return wifiOnly;
	}

	public void setWifiOnly(boolean wifiOnly) {
		this.wifiOnly = wifiOnly;
	}

	public boolean isAllowMobileData() {
		return allowMobileData;
	}

	public void setAllowMobileData(boolean allowMobileData) {
		this.allowMobileData = allowMobileData;
	}

	public long getDownloadId() {
		return downloadId;
	}

	public void setDownloadId(long downloadId) {
		this.downloadId = downloadId;
	}

	public String getFilePath() {
		return filePath;
	}

	/**
	 * Same value as getFilePath; set by DownloadManager2 before the download starts.
	 */
	public String getPath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
}
