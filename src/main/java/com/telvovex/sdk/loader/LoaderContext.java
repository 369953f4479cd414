/*
 * Asks the server for a loader APK and decides whether to download it, with LoaderStorage
 * recording the downloads and the version state. loadFromServer picks the first returned loader
 * and answers with a status code: 3105 when nothing needs to be done, 3101 when the URL or version
 * is missing, and 3106 on failure. Otherwise it hands off to downloadLoader. downloadLoader first
 * checks the cache, then cancels and clears the previous to-use download, starts a new one, and on
 * success records it in storage, answering 3102.
 */
package com.telvovex.sdk.loader;

import android.content.Context;

import com.telvovex.sdk.core.ContextRegistry;
import com.telvovex.sdk.common.callback.ParamTask;
import com.telvovex.sdk.common.callback.ResponseCallback;
import com.telvovex.sdk.common.cache.BaseContext;
import com.telvovex.sdk.common.download.DownloadManager2;
import com.telvovex.sdk.common.download.model.DownloadInfo;
import com.telvovex.sdk.common.result.ApiResponse;
import com.telvovex.sdk.common.response.PagedResponse;
import com.telvovex.sdk.loader.callback.LoaderCallback;
import com.telvovex.sdk.loader.request.LoaderRequester;
import com.telvovex.sdk.utils.Logger;
import com.nox.client.entity.KSLoaderEntity;

import java.util.List;

public class LoaderContext extends BaseContext {

    private static final String TAG = LoaderContext.class.getName();
    /**
     * Taken from ContextRegistry at construction; the requester and storage are built here as
     * well.
     */
    private DownloadManager2 downloadManager;
    private LoaderStorage storage;
    private LoaderRequester requester;

    public LoaderContext(BaseContext parentContext, Context baseContext) {
        super(parentContext, baseContext);

        this.requester = new LoaderRequester(this);
        this.storage = new LoaderStorage(this);
        this.downloadManager = (DownloadManager2) ContextRegistry.get("download_context");
    }

    /**
     * Delegates to LoaderStorage.verifyCache with the entity's MD5 and version; that gives 3102
     * when the cached file is valid and 3104 otherwise. The version code is unboxed, so it must be
     * non-null.
     */
    public int checkCachedVersion(final KSLoaderEntity loader) {
        final String md5 = loader.getApkFileMd5();
        final int version = loader.getVersionCode();
        // 检查
        return this.storage.verifyCache(md5, version);
    }


    /**
     * A check made outside launch with a callback that ignores the result; it can still start a
     * download through loadFromServer.
     */
    public void load() {
        this.loadFromServer(false, new LoaderCallback() {
            @Override
            public void finish(ApiResponse<KSLoaderEntity> apiResponse) {

            }
        });
    }

    // 这里只负责检测和更新，回调服务器返回码，无其他动作
    public void loadFromServer(final boolean isLaunch, final LoaderCallback callback) {
        this.requester.request(new ResponseCallback<KSLoaderEntity>() {
            @Override
            public void onSuccess(PagedResponse<KSLoaderEntity> response) {

                if (response.getCode() == 0) {
                    List<KSLoaderEntity> loaders = response.getItems();
                    // A null or empty list goes through onFailure, so the caller gets 3106 with
                    // the server message.
                    if (loaders == null || loaders.isEmpty()) {
                        this.onFailure(response);
                        return;
                    }
                    final KSLoaderEntity loader = loaders.get(0);
                    ApiResponse<KSLoaderEntity> tres;

                    // At launch, a loader whose load type is set and is not LOAD_TYPE_BEFORE_LOGIN
                    // is answered with 3105 and not downloaded; a null load type falls through to
                    // the checks below.
                    if (isLaunch && loader.getLoadType() != null
                            && loader.getLoadType().intValue() != KSLoaderEntity.LOAD_TYPE_BEFORE_LOGIN.intValue()) {
                        // 构造毫无更新的StatusCode并回调
                        tres = new ApiResponse<>(3105);
                    } else if (loader == null || loader.getApkUpgradeUrl() == null || loader.getVersionCode() == null) {
                        // 构造毫无更新的StatusCode并回调
                        tres = new ApiResponse<>(3101);
                    } else {
                        int version = loader.getVersionCode();
                        // Versions up to 470 are ignored: for example, 470 gives 3105, while 471
                        // goes on to the cache check.
                        if (version <= 470) {
                            Logger.log("nox_loading", "server version is " + version + " smaller than local 470, ignore");
                            tres = new ApiResponse<>(3105);
                        } else {
                            String md5 = loader.getApkFileMd5();
                            // 判断结果
                            if (storage.isCachedValid(md5, version)) {
                                Logger.log("nox_loading", "md5 is same to local, ignore");
                                tres = new ApiResponse<>(3105);
                            } else {
                                // Returns here so the callback is finished only once, by
                                // downloadLoader.
                                downloadLoader(loader, false, callback);
                                return;
                            }
                        }
                    }

                    callback.finish(tres);
                }

            }

            @Override
            public void onFailure(PagedResponse<KSLoaderEntity> response) {
                Logger.log("NoxLoaderContext", "Loader Fail");
                ApiResponse<KSLoaderEntity> tres = new ApiResponse<>(3106);
                tres.setMessage(response.getMessage());
                callback.finish(tres);
            }
        });
    }


    // 启动下载动作，并回调启动下载结果
    public boolean downloadLoader(final KSLoaderEntity loader, final boolean isSilentMode, final LoaderCallback callback) {
        if (this.checkCachedVersion(loader) == 3102) {
            // 启动下载时检测一次是否已经下载完毕，如果已下载完毕，则不下载
            Logger.log(TAG, "plugin apk is already downloaded");
            Logger.log("NoxLoaderContext", "Loader Fail");
            callback.finish(new ApiResponse<KSLoaderEntity>(3102));
            return true;
        }

        // Clears the record of the current to-use version and cancels that download if an id was
        // stored; when no to-use version exists, storage logs the error and nothing is cancelled.
        this.storage.clearDownload(new ParamTask<Long, Void>() {
            @Override
            public Void run(Long... params) {
                if (params.length > 0) {
                    long downloadId = params[0];
                    downloadManager.cancel(downloadId);
                }
                return null;
            }
        });

        final DownloadInfo info = new DownloadInfo();
        // Unlike bundle downloads, this one is not resumable; it is saved into nox_assets with the
        // expected MD5.
        info.setResumable(false);
        info.setNotificationVisible(true);
        info.setForceDownload(false);
        info.setUrl(loader.getApkUpgradeUrl());
        info.setDirectory("nox_assets");
        info.setTitle("NoxPayAssets");
        info.setMd5(loader.getApkFileMd5());

        // isSilentMode is passed straight to the download manager.
        this.downloadManager.download(info, isSilentMode, new ResponseCallback<DownloadInfo>() {
            @Override
            public void onSuccess(PagedResponse<DownloadInfo> response) {
                if (response.getCode() == 0) {
                    Logger.log(TAG, "download success");
                    List<DownloadInfo> plugins = response.getItems();
                    if (plugins == null || plugins.isEmpty()) {
                        this.onFailure(response);
                    } else {
                        // saveDownload must run first: it sets this loader's version as the to-use
                        // version, and markDownloaded writes into the record named by that
                        // version.
                        storage.saveDownload(loader, info.getDownloadId());

                        final DownloadInfo app = plugins.get(0);
                        // Marks the to-use record finished with the file path and switches the
                        // using and used versions.
                        storage.markDownloaded(app.getFilePath());

                        ApiResponse<KSLoaderEntity> tres = new ApiResponse<>(3102);

                        callback.finish(tres);
                    }
                } else {
                    this.onFailure(response);
                }
            }

            @Override
            public void onFailure(PagedResponse<DownloadInfo> response) {
                Logger.log(TAG, "download fail");
                // Unlike the request failure, this 3106 carries no message.
                ApiResponse<KSLoaderEntity> tres = new ApiResponse<>(3106);
                callback.finish(tres);
            }
        });

        return false;
    }

}
