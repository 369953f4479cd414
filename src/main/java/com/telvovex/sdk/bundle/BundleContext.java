/*
 * Keeps downloadable app bundles in step with the server and installs them once their files check
 * out. syncBundles does nothing when HD is installed; otherwise it fetches the bundle list, saves
 * each entry through BundleManager, and then walks the uninstalled entries. checkBundle downloads
 * a bundle that is not yet downloaded, or installs one that is. When a download completes, the
 * bundle is found again by MD5, its path and name are stored, and it is installed only if the
 * file's MD5 matches. Downloads go through the download manager taken from ContextRegistry when
 * the context is built.
 */
package com.telvovex.sdk.bundle;

import android.content.Context;
import android.net.Uri;

import com.telvovex.sdk.core.ContextRegistry;
import com.telvovex.sdk.bundle.fetch.BundleFetcher;
import com.telvovex.sdk.bundle.entry.BundleEntry;
import com.telvovex.sdk.common.callback.ResponseCallback;
import com.telvovex.sdk.common.cache.BaseContext;
import com.telvovex.sdk.common.download.DownloadManager2;
import com.telvovex.sdk.common.download.model.DownloadInfo;
import com.telvovex.sdk.common.response.PagedResponse;
import com.telvovex.sdk.utils.DigestUtils;
import com.telvovex.sdk.utils.Logger;
import com.nox.client.entity.KSAppBundleEntity;

import java.io.File;
import java.util.List;

public class BundleContext extends BaseContext {
    private static final String TAG = BundleContext.class.getName();
    private BundleManager bundleManager;
    private BundleFetcher bundleFetcher;
    private DownloadManager2 downloadManager;


    public BundleContext(BaseContext parentContext, Context baseContext) {
        super(parentContext, baseContext);

        // BundleManager gets this context, the Android context and the properties; the fetcher and
        // download manager are set up after it.
        this.bundleManager = new BundleManager(this, this.getContext(), this.getProperties());
        this.bundleFetcher = new BundleFetcher(this);
        // Looked up once here, so a download manager registered later is not picked up.
        this.downloadManager = (DownloadManager2) ContextRegistry.get("download_context");
    }

    /**
     * Returns false when the bundle has no path or the file's MD5 differs from the bundle's MD5
     * (which must be non-null); prepare runs before install, and both run only on a match.
     */
    private boolean installIfVerified(final KSAppBundleEntity bundle) {
        if (bundle.getBundlePath() == null) {
            return false;
        }
        final String filePath = bundle.getBundlePath();
        File file = new File(filePath);
        String fileMd5 = DigestUtils.md5(file);
        if (bundle.getBundleMD5().equals(fileMd5)) {
            bundleManager.prepare(bundle);
            bundleManager.install(this, Uri.fromFile(file));
            return true;
        }
        return false;
    }

    /**
     * The download is resumable, shows a notification, goes into nox_bundles and carries the
     * expected MD5, which is later used to match the file back to its saved bundle.
     */
    private void downloadBundle(final KSAppBundleEntity bundle) {
        DownloadInfo info = new DownloadInfo();
        info.setResumable(true);
        info.setNotificationVisible(true);
        info.setForceDownload(false);
        info.setUrl(bundle.getBundleUrl());
        info.setDirectory("nox_bundles");
        info.setTitle("NoxBundle");
        info.setMd5(bundle.getBundleMD5());


        this.downloadManager.download(info, true, new ResponseCallback<DownloadInfo>() {
            @Override
            public void onSuccess(PagedResponse<DownloadInfo> response) {
                // A non-zero code or an empty item list goes to onFailure, which only logs, so the
                // bundle stays uninstalled until a later check.
                if (response.getCode() == 0) {
                    Logger.log(TAG, "download success");
                    List<DownloadInfo> plugins = response.getItems();
                    if (plugins == null || plugins.isEmpty()) {
                        this.onFailure(response);
                    } else {
                        final DownloadInfo app = plugins.get(0);
                        // The downloaded file's MD5 finds the saved bundle; the path and name are
                        // saved through updateBundle before the install is tried.
                        final KSAppBundleEntity entity =
                                bundleManager.findByMd5(app.getMd5());
                        entity.setBundlePath(app.getFilePath());
                        entity.setBundleName(app.getName());
                        bundleManager.updateBundle(entity);

                        // The result is ignored; a file whose MD5 does not match is left
                        // uninstalled.
                        installIfVerified(entity);
                    }
                } else {
                    this.onFailure(response);
                }
            }

            @Override
            public void onFailure(PagedResponse<DownloadInfo> response) {
                Logger.log(TAG, "download fail");
            }
        });
    }

    /**
     * A null list is logged and ends the pass; each entry's MD5 is resolved to its saved bundle
     * and passed to checkBundle, which may download or install it.
     */
    private void installPendingBundles() {
        List<BundleEntry> uninstalledList = bundleManager.getUninstalledBundles();
        if (uninstalledList == null) {
            Logger.log("NoxBundleContext", "getUninstallBundles Empty");
            return;
        }

        for (BundleEntry bundleEntry : uninstalledList) {
            // find bundle entry;
            String md5 = bundleEntry.getMd5();
            final KSAppBundleEntity bundle = bundleManager.findByMd5(md5);
            this.checkBundle(bundle);
        }
    }

    public void syncBundles() {
        // With HD installed, nothing is fetched, saved or installed.
        if (bundleManager.isHdInstalled()) {
            Logger.log(TAG, "HD found,ignore bundle");
            return;
        }
        this.bundleFetcher.fetch(new ResponseCallback<KSAppBundleEntity>() {
            @Override
            public void onSuccess(PagedResponse<KSAppBundleEntity> response) {
                // Every fetched bundle is saved before installPendingBundles reads the uninstalled
                // list; a non-zero code only logs.
                if (response.getCode() == 0) {
                    for (KSAppBundleEntity entity : response.getItems()) {
                        bundleManager.saveBundle(entity);
                    }
                    installPendingBundles();
                } else {
                    this.onFailure(response);
                }
            }

            @Override
            public void onFailure(PagedResponse<KSAppBundleEntity> response) {
                Logger.log("NoxBundleContext", "getBundle Fail");
            }
        });
    }

    /**
     * Does nothing for a bundle that is already installed; otherwise it downloads the bundle, or
     * installs it when it is already downloaded.
     */
    public void checkBundle(final KSAppBundleEntity bundle) {
        Logger.log(TAG, "check entity " + bundle.toString());
        if (!bundleManager.isInstalled(bundle)) {
            if (!bundleManager.isDownloaded(bundle)) {
                Logger.log(TAG, "download entity " + bundle.toString());
                this.downloadBundle(bundle);
            } else {
                Logger.log(TAG, "install entity " + bundle.toString());
                this.installIfVerified(bundle);
            }
        }
    }

}
