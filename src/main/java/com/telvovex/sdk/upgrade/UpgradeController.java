/*
 * Drives the app-upgrade flow: checkAndShowUpdate asks UpgradeManager for an upgrade offer, stores
 * a usable offer and shows a dialog, and checkUpgrade then starts downloading that stored offer's
 * package. The download outcome is not returned to the caller; the download callback writes a
 * status code into the "Upgrade" shared preferences through UpgradeManager, and getUpgradeState
 * and getCachedResult read it back later. setUpgradeEntity, done by checkAndShowUpdate or
 * directly, must run before checkUpgrade, because checkUpgrade downloads whatever entity is
 * currently stored.
 */
package com.telvovex.sdk.upgrade;

import android.content.Context;
import android.content.SharedPreferences;

import com.telvovex.sdk.core.ContextRegistry;
import com.telvovex.sdk.common.callback.ParamTask;
import com.telvovex.sdk.common.callback.ResponseCallback;
import com.telvovex.sdk.common.cache.BaseContext;
import com.telvovex.sdk.common.download.DownloadManager2;
import com.telvovex.sdk.common.download.model.DownloadInfo;
import com.telvovex.sdk.common.result.ApiResponse;
import com.telvovex.sdk.common.response.PagedResponse;
import com.telvovex.sdk.common.ui.dialog.DialogManager;
import com.telvovex.sdk.error.codes.ErrorCodes;
import com.telvovex.sdk.upgrade.model.DownloadProgress;
import com.telvovex.sdk.upgrade.callback.DialogCallback;
import com.telvovex.sdk.upgrade.callback.UpgradeCallback;
import com.telvovex.sdk.utils.AppUtils;
import com.telvovex.sdk.utils.DigestUtils;
import com.telvovex.sdk.utils.Logger;
import com.nox.client.entity.KSAppForceUpgradeEntity;

import java.io.File;
import java.util.List;

public class UpgradeController extends BaseContext {
	private static final String TAG = UpgradeController.class.getName();
	/**
	 * Offer accepted by checkAndShowUpdate or set directly; checkUpgrade downloads this entity.
	 */
	private KSAppForceUpgradeEntity upgradeEntity = null;
	private UpgradeManager upgradeManager;
	DownloadManager2 downloadContext;

	public UpgradeController(final BaseContext parent, final Context context) {
		super(parent, context);
		this.upgradeManager = new UpgradeManager(this, context, parent.getAppEntity());
		// Shared download component from the registry; it is used both to start downloads and to
		// remove the previous one.
		downloadContext = (DownloadManager2) ContextRegistry
				.get("download_context");
	}

	/**
	 * 更新渠道包
	 * 
	 * @param upgrade
	 *            升级对象
	 * @param appInstalled
	 *            表示应用是否已安装
	 * @return 下载启动结果
	 */
	private ApiResponse<KSAppForceUpgradeEntity> startDownload(
			KSAppForceUpgradeEntity upgrade, boolean appInstalled) {
		// Runs before the new request so the previously recorded download is removed and every
		// stored key is cleared; saveUpgradeInfo below then records the new download in the
		// emptied store.
		upgradeManager.cancelDownload(new ParamTask<Long, Void>() {
			@Override
			public Void run(Long... params) {
				if (params.length > 0) {
					long old = params[0];
					downloadContext.remove(old);
				}
				return null;
			}
		});
		DownloadInfo info = new DownloadInfo();
		info.setShowNotification(true);
		info.setOverwrite(true);
		info.setWifiOnly(false);
		info.setUrl(upgrade.getUpgradeUrl());
		info.setFileName("nox_upgrade");
		info.setTitle("NoxUpgrade");
		info.setMd5(upgrade.getPackageMD5());
		downloadContext.download(info, appInstalled,
				new ResponseCallback<DownloadInfo>() {

					@Override
					public void onSuccess(PagedResponse<DownloadInfo> result) {
						if (result.getCode() == 0) {
							Logger.debug(TAG, "download success");
							List<DownloadInfo> downs = result.getItems();
							if (downs != null && !downs.isEmpty()) {
								DownloadInfo downloadInfo = downs.get(0);
								String path = downloadInfo.getPath();
								String fileMd5 = DigestUtils.md5(new File(path));
								String md5 = downloadInfo.getMd5();
								// Compares against the MD5 copied from the upgrade offer into the
								// request; an empty expected MD5 never passes.
								if (!md5.equals("") && fileMd5.equals(md5)) {
									AppUtils.installApk(path);
									upgradeManager.saveChannelMd5(path);
									// saveChannelMd5 has just set the finish flag, so this lookup
									// skips a second install and yields the install result; its
									// code and message then replace the 1909 status just written.
									ApiResponse<KSAppForceUpgradeEntity> resp = getCachedResult();
									upgradeManager.saveStatusAndMessage(
											resp.getCode(), resp.getMessage());

								} else {
									// md5验证错误
									upgradeManager
											.saveStatus(1916);
								}
							} else {
								// A zero code with no items is handled as a failure; its code 0
								// matches no branch there and is stored as 1917.
								onFailure(result);
							}
						} else {
							onFailure(result);
						}
					}

					@Override
					public void onFailure(PagedResponse<DownloadInfo> result) {
						// 标记下载状态为失败
						Logger.debug(TAG, "download fail");
						// Maps the download component's failure code to a stored upgrade status:
						// 16 becomes 1911, 1919 is kept, 4 becomes 1908 and any other code becomes
						// 1917.
						int code = result.getCode();
						if (code == 16) {
							upgradeManager
									.saveStatus(1911);
						} else if (code == 1919) {
							upgradeManager
									.saveStatus(1919);
						} else if (code == 4) {
							upgradeManager.saveStatus(1908);
						} else {
							upgradeManager
									.saveStatus(1917);
						}
					}

				});
		upgradeManager.saveUpgradeInfo(upgrade, info.getDownloadId());
		// Returns 1903 as soon as the download is requested; the real outcome arrives later in the
		// callback and is read back through getUpgradeState.
		return new ApiResponse<>(1903);
	}

	/**
	 * 下载渠道包
	 * 
	 * @param appInstalled
	 *            表示应用是否已安装
	 * @return 升级下载结果
	 */
	public ApiResponse<KSAppForceUpgradeEntity> checkUpgrade(
			boolean appInstalled) {
		if (null == this.upgradeManager) {
			return new ApiResponse<>(ErrorCodes.NOT_INIT);
		}
		// 启动下载
		return startDownload(upgradeEntity, appInstalled);
	}

	/**
	 * @return 升级信息
	 */
	public KSAppForceUpgradeEntity getUpgradeEntity() {
		return upgradeEntity;
	}

	/**
	 * 检查和展示升级对话框
	 * 
	 * @param callback
	 *            用户选择升级与否的回调
	 */
	public void checkAndShowUpdate(final UpgradeCallback callback) {
		if (this.upgradeManager == null) {
			callback.finish(new ApiResponse<>(
					ErrorCodes.NOT_INIT));
			return;
		}
		// Wraps the caller's callback so a usable offer is stored and shown in the dialog before
		// the caller hears back.
		final UpgradeCallback wrappedCallback = new UpgradeCallback() {
			@Override
			public void finish(ApiResponse<KSAppForceUpgradeEntity> result) {
				KSAppForceUpgradeEntity data = result.getData();
				// An offer counts only with code 0, non-null data and a non-null upgrade URL;
				// anything else, such as 2001 or 2003 from fetchUpgrade, goes straight to the
				// caller.
				boolean hasEntity = result.getCode() == 0 && data != null
						&& data.getUpgradeUrl() != null;
				if (hasEntity) {
					setUpgradeEntity(data);
					DialogManager.getInstance().showUpgradeDialog(getContext(), data, new DialogCallback() {
						@Override
						public void finish(
								ApiResponse<KSAppForceUpgradeEntity> response) {
							Logger.debug("alex", response.toString());
							// The caller receives the dialog's response, not the fetch result.
							callback.finish(response);
						}
					});
				} else {
					callback.finish(result);
				}

			}
		};
		this.upgradeManager.fetchUpgrade(wrappedCallback);
	}

	/**
	 * 设置升级信息
	 * 
	 * @param upgradeEntity
	 *            升级信息
	 */
	public void setUpgradeEntity(KSAppForceUpgradeEntity upgradeEntity) {
		this.upgradeEntity = upgradeEntity;
	}

	/**
	 * 获取升级状态
	 * 
	 * @return 升级状态
	 */

	public DownloadProgress getUpgradeState() {
		UpgradeManager manager = this.upgradeManager;
		if (manager == null) {
			// Builds the same placeholder as UpgradeManager's no-download branch, reading status
			// and message from the "Upgrade" preferences with defaults 1907 and an empty string.
			SharedPreferences sharedPreferences = context
					.getSharedPreferences("Upgrade", Context.MODE_PRIVATE);
			int status = sharedPreferences.getInt("status",
					1907);
			String message = sharedPreferences.getString("message", "");
			DownloadProgress state = new DownloadProgress();
			state.setDownloadStatus(status);
			state.setTotalSize(0);
			state.setDownloadedSize(0);
			state.setFinish(false);
			state.setStatus(status);
			state.setMessage(message);
			return state;
		} else {
			return manager.getUpgradeState();
		}
	}

	public ApiResponse<KSAppForceUpgradeEntity> getCachedResult() {
		UpgradeManager manager = this.upgradeManager;
		if (manager == null) {
			return new ApiResponse<>(
					ErrorCodes.NOT_INIT);
		} else {
			return manager.getStoredDownloadResult();
		}
	}
}
