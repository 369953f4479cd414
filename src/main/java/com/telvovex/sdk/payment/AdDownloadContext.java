/*
 * Fetches an ad entry through a UcAdPresenter and downloads the ad's APK through the shared
 * download manager taken from ContextRegistry, then hands the file to the system package
 * installer. requestAd and downloadAd are independent entry points; a download only proceeds to
 * installation when the manager reports code 0 with at least one item.
 */
package com.telvovex.sdk.payment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.telvovex.sdk.core.ContextRegistry;
import com.telvovex.sdk.common.callback.ResponseCallback;
import com.telvovex.sdk.common.cache.BaseContext;
import com.telvovex.sdk.common.download.model.DownloadInfo;
import com.telvovex.sdk.common.download.DownloadManager2;
import com.telvovex.sdk.common.response.PagedResponse;
import com.telvovex.sdk.payment.callback.AdCallback;
import com.telvovex.sdk.utils.Logger;
import com.nox.client.entity.KSAppActiveUcAdEntity;

import java.io.File;
import java.util.List;

public class AdDownloadContext extends BaseContext {

    private UcAdPresenter ucAdPresenter;
    private DownloadManager2 downloadContext;

    public AdDownloadContext(BaseContext host, Context context) {
        super(host, context);
        ucAdPresenter = new UcAdPresenter(this, context, host.getEntity());
        // The download manager is a shared instance looked up by key and cast; this context does
        // not create it.
        downloadContext = (DownloadManager2) ContextRegistry.get("download_context");
    }

    /**
     * 安装APK
     */
    public void installApk(BaseContext host, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // FLAG_ACTIVITY_NEW_TASK is required when startActivity is called from a non-Activity
        // Context, and the host's context is the one used to launch.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        host.getContext().startActivity(intent);
    }

    public void requestAd(AdCallback adCallback) {
        ucAdPresenter.loadAd(adCallback);
    }

    public void downloadAd(KSAppActiveUcAdEntity entity) {
        DownloadInfo info = new DownloadInfo();
        info.setTitle(entity.getAdTitle());
        // The download shows a notification, is limited to non-mobile networks, can resume after
        // interruption, and stores into the "NoxPayAssets" folder.
        info.setShowNotification(true);
        info.setAllowMobileData(false);
        info.setResumable(true);
        info.setUrl(entity.getAdUrl());
        info.setFolder("NoxPayAssets");
        info.setDescription(entity.getAdTitle());
        downloadContext.download(info, true, new ResponseCallback<DownloadInfo>() {
            @Override
            public void onSuccess(PagedResponse<DownloadInfo> response) {
                if (response.getCode() == 0) {
                    Logger.info("NoxLoaderContext", "download success");
                    List<DownloadInfo> infoList = response.getItems();
                    if (infoList == null || infoList.isEmpty()) {
                        // A success code with no items is treated as a failure, because there is
                        // no file path to install.
                        onFailure(response);
                        return;
                    }
                    // Only the first returned item's path is installed.
                    DownloadInfo downloadInfo = infoList.get(0);
                    Uri uri = Uri.fromFile(new File(downloadInfo.getPath()));
                    installApk(AdDownloadContext.this, uri);
                } else {
                    onFailure(response);
                }
            }

            @Override
            public void onFailure(PagedResponse<DownloadInfo> response) {
                // Failures are only logged; the caller of downloadAd receives no result either
                // way.
                Logger.info("NoxLoaderContext", "download fail");
            }
        });
    }
}
