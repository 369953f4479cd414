package com.telvovex.sdk.common.download.entity;

import com.nox.client.entity.KSBaseEntity;

/** What DownloadTask fetches: the url, the file it is written to and the md5 it must have. */
public class DownloadInfo extends KSBaseEntity {

	private static final long serialVersionUID = 1L;

	private String url;
	private String filePath;
	private String digest;
	private boolean checkDigest;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getDigest() {
		return digest;
	}

	public void setDigest(String digest) {
		this.digest = digest;
	}

	public boolean isCheckDigest() {
		return checkDigest;
	}

	public void setCheckDigest(boolean checkDigest) {
		this.checkDigest = checkDigest;
	}
}
