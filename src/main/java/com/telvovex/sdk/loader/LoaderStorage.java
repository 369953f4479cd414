/*
 * Persists loader download state in SharedPreferences. There is one record per version named
 * LoaderUpgrade_ plus the version number, holding the download id, URL, MD5, version code, status,
 * finished flag and file path. A shared LoaderUpgradeVersionList record holds the to-use, using
 * and used versions and the set of versions seen. saveDownload writes a version's record and makes
 * it the to-use version; markDownloaded then finishes that record and switchVersion shifts using
 * to used and to-use to using. verifyCache and isCachedValid read a version's record to decide
 * whether its download can be used.
 */
package com.telvovex.sdk.loader;

import android.content.Context;
import android.content.SharedPreferences;

import com.telvovex.sdk.analytics.SensorsTracker;
import com.telvovex.sdk.common.callback.ParamTask;
import com.telvovex.sdk.logging.LogReporter;
import com.telvovex.sdk.utils.DigestUtils;
import com.telvovex.sdk.utils.Logger;
import com.nox.client.entity.KSLoaderEntity;

import java.io.File;
import java.util.Set;
import java.util.TreeSet;

public class LoaderStorage {
    private static final String TAG = LoaderStorage.class.getName();
    private LoaderContext loaderContext;
    private Context context;
    private SensorsTracker tracker;

    public LoaderStorage(LoaderContext loaderContext) {
        this.loaderContext = loaderContext;
        // The application context is kept so the stored Context does not hold an activity.
        this.context = this.loaderContext.getContext().getApplicationContext();
        this.tracker = SensorsTracker.getInstance(this.loaderContext.getContext());
    }

    /**
     * Adds the version as a string; the TreeSet orders strings alphabetically, so the saved set
     * lists "1000" before "471".
     */
    private void addVersionToList(int versionCode) {

        String insertToUse = String.valueOf(versionCode);
        Set<String> versionList = this.getVersionList();

        if (versionList == null) {
            versionList = new TreeSet<>();
        } else {
            // Copied into a new set because the set returned by getStringSet must not be changed
            // in place.
            versionList = new TreeSet<>(versionList);
        }

        if (!versionList.contains(insertToUse)) {
            versionList.add(insertToUse);
        }
        this.saveVersionList(versionList);

    }

    /**
     * Null when no version has been saved yet.
     */
    public Set<String> getVersionList() {
        SharedPreferences preferences = this.context.getSharedPreferences("LoaderUpgradeVersionList", Context.MODE_PRIVATE);
        return preferences.getStringSet("versionList", null);
    }

    public void setUsingVersion(int version) {
        Logger.log("nox_loading", "set using version:" + version);
        SharedPreferences prefs = this.context.getSharedPreferences("LoaderUpgradeVersionList", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("versionUsing", version);
        editor.apply();
    }

    /**
     * Reads the stored download id before clearing the whole to-use record, then passes the id to
     * the task only if it is above 0; any exception, including a missing to-use version, is logged
     * and swallowed.
     */
    public void clearDownload(ParamTask<Long, Void> downloadJoin) {
        try {
            SharedPreferences prefs = this.context.getSharedPreferences(this.getToUsePrefsName(), Context.MODE_PRIVATE);
            long downloadId = prefs.getLong("downloadId", 0);
            SharedPreferences.Editor edit = prefs.edit();
            edit.clear();
            edit.apply();
            if (downloadId > 0) {
                downloadJoin.run(downloadId);
            }
        } catch (Exception e) {
            Logger.log(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Writes the record for the loader's version with status 3103 and finished set to false, then
     * makes that version the to-use version.
     */
    public void saveDownload(final KSLoaderEntity app, final long downloadId) {
        Logger.log(TAG, "save download" + app.toString());
        int versionCode = app.getVersionCode();
        SharedPreferences prefs = this.context.getSharedPreferences(this.getPrefsName(versionCode), Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        // The downloadManager flag is true only when a positive id is stored; verifyCache uses it
        // to decide whether a missing id counts as a failure.
        if (downloadId > 0) {
            editor.putLong("downloadId", downloadId);
            editor.putBoolean("downloadManager", true);
        } else {
            editor.putBoolean("downloadManager", false);
        }
        editor.putString("upgradeUrl", app.getApkUpgradeUrl());
        editor.putString("md5", app.getApkFileMd5());
        editor.putInt("versionCode", app.getVersionCode());
        editor.putInt("status", 3103);
        editor.putBoolean("finished", false);

        editor.apply();
        this.setToUseVersion(versionCode);
    }

    /**
     * Updates the record of the to-use version, so saveDownload must have set that version first;
     * with no to-use version the exception is caught and printed, and nothing is written.
     */
    public void markDownloaded(final String filePath) {
        try {
            String prefName = this.getToUsePrefsName();
            SharedPreferences prefs = this.context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("status", 3102);
            editor.putString("filePath", filePath);
            editor.putBoolean("finished", true);
            editor.apply();
            Logger.log("nox_loading", "download version code :" + prefs.getInt("versionCode", 470));
            // Runs after the record is marked finished, so the to-use version becomes the using
            // version only once its file path is stored.
            this.switchVersion();
            LogReporter.getInstance(loaderContext).logEvent("82");
            tracker.trackEvent("loader", "downloaded");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveVersionList(Set<String> versionList) {
        SharedPreferences preferences = this.context.getSharedPreferences("LoaderUpgradeVersionList", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putStringSet("versionList", versionList);
        edit.apply();
    }

    /**
     * True only when the record is finished, has a non-empty file path, and has a non-empty stored
     * MD5 that equals md5, with a matching version code; unlike verifyCache, it does not check
     * that the file exists.
     */
    public boolean isCachedValid(String md5, int version) {
        SharedPreferences prefs = this.context.getSharedPreferences(this.getPrefsName(version), Context.MODE_PRIVATE);
        boolean isFinished = prefs.getBoolean("finished", false);
        String filePath = prefs.getString("filePath", null);
        Logger.log(TAG, "filePath=" + filePath);
        Logger.log(TAG, "finished=" + isFinished);
        if (isFinished && filePath != null && !filePath.equals("")) {
            int storedVersion = prefs.getInt("versionCode", 0);
            String downloadVersionMd5 = prefs.getString("md5", "");
            Logger.log(TAG, "storage version=" + storedVersion);
            Logger.log(TAG, "server version=" + version);
            Logger.log(TAG, "md5=" + downloadVersionMd5);
            Logger.log(TAG, "serverMd5=" + md5);
            if (!downloadVersionMd5.equals("") && md5.equals(downloadVersionMd5) && version == storedVersion) {
                Logger.log(TAG, "Version " + version + " Check Success");
                return true;
            } else {
                Logger.log(TAG, "Version " + version + " Check Fail");
                return false;
            }
        } else {
            Logger.log(TAG, "Version " + version + " Check Fail");
            return false;
        }
    }

    public int getUsingVersion() {
        SharedPreferences prefs = this.context.getSharedPreferences("LoaderUpgradeVersionList", Context.MODE_PRIVATE);
        // Falls back to 470 when no using version has been recorded.
        return prefs.getInt("versionUsing", 470);
    }

    // 通过存储空间，DownloadManager和文件信息综合判断是否可用
    public int verifyCache(final String md5, final int currentVersion) {

        SharedPreferences prefs = this.context.getSharedPreferences(this.getPrefsName(currentVersion), Context.MODE_PRIVATE);
        long downloadId = prefs.getLong("downloadId", 0);
        boolean isFinished = prefs.getBoolean("finished", false);
        int downloadVersion = prefs.getInt("versionCode", 0);
        String path = prefs.getString("filePath", null);

        String failReason = "";


        // The downloadManager flag defaults to true, so a record that was never written also fails
        // here; a record saved with id 0 has the flag set to false and skips this check.
        if (prefs.getBoolean("downloadManager", true) && downloadId <= 0) {
            // 这里防止downloadId未被正确记录,导致无法判断
            failReason = "check fail for download manager id empty";
        } else if (currentVersion != downloadVersion) {
            // 检查一次当前版本和本地的版本不一致
            failReason = "check fail for version code not match";
        } else {
            if (path == null || path.equals("")) {
                failReason = "check fail for cache file path not exist";
            } else {
                File cache = new File(path);
                if (!cache.exists()) {
                    // 检查一次实际存储所需要文件是否存在
                    failReason = "check fail for file not exist";
                } else {
                    // 检查缓存文件的md5和想要获得的是否一致
                    String fileMd5 = DigestUtils.md5(cache);
                    // A file whose MD5 matches still fails while the record is not marked
                    // finished.
                    if (isFinished && fileMd5.equals(md5)) {
                        return 3102;
                    }
                    failReason = "check fail for md5 match";
                }
            }
        }

        Logger.log(TAG, failReason);
        // 全部没有通过检查
        return 3104;
    }

    /**
     * Also adds the version to the saved version list.
     */
    public void setToUseVersion(int version) {
        Logger.log("nox_loading", "set to use version:" + version);
        SharedPreferences prefs = this.context.getSharedPreferences("LoaderUpgradeVersionList", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("versionToUse", version);
        editor.apply();
        this.addVersionToList(version);
    }

    public int getToUseVersion() {
        SharedPreferences prefs = this.context.getSharedPreferences("LoaderUpgradeVersionList", Context.MODE_PRIVATE);
        // 0 means no to-use version; getToUsePrefsName treats 0 or less as missing.
        return prefs.getInt("versionToUse", 0);
    }

    public void setUsedVersion(int version) {
        Logger.log("nox_loading", "set used version:" + version);
        SharedPreferences prefs = this.context.getSharedPreferences("LoaderUpgradeVersionList", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("versionUsed", version);
        editor.apply();
    }

    /**
     * Throws rather than returning a name, so callers must catch it; clearDownload and
     * markDownloaded both do.
     */
    public String getToUsePrefsName() throws Exception {
        int toUseVersion = this.getToUseVersion();
        if (toUseVersion <= 0) {
            throw new Exception("No ToUse Version Record");
        } else {
            return "LoaderUpgrade_" + toUseVersion;
        }
    }

    public String getPrefsName(final int version) {
        return "LoaderUpgrade_" + version;
    }

    /**
     * For example, with using 470 and to-use 471, this sets used to 470 and using to 471; the
     * to-use value itself is left unchanged.
     */
    public void switchVersion() {
        int prepareUsing = this.getToUseVersion();
        int usedVersion = this.getUsingVersion();
        this.setUsedVersion(usedVersion);
        this.setUsingVersion(prepareUsing);
    }
}// 本地存储类
