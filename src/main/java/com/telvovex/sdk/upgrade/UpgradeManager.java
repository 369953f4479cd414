/*
 * Tracks one app upgrade in the "Upgrade" shared preferences and the Android system
 * DownloadManager. fetchUpgrade queries the remote service and reduces its answer to code 0 with
 * an offer, 2001 or 2003. saveUpgradeInfo records the chosen offer and its download ID, and
 * cancelDownload clears every key before the next download. The status and the stored download ID
 * are then read from those preferences: getUpgradeState combines them with live system progress,
 * and getStoredDownloadResult, through getDownloadResult, checks the file's MD5, installs it and
 * records the channel MD5.
 */
package com.telvovex.sdk.upgrade;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import com.telvovex.sdk.common.EntityTask;
import com.telvovex.sdk.common.callback.ParamTask;
import com.telvovex.sdk.common.callback.ResponseCallback;
import com.telvovex.sdk.common.result.ApiResponse;
import com.telvovex.sdk.common.response.PagedResponse;
import com.telvovex.sdk.logging.LogReporter;
import com.telvovex.sdk.logging.PointLogBuilder;
import com.telvovex.sdk.upgrade.status.StatusMessages;
import com.telvovex.sdk.upgrade.model.DownloadProgress;
import com.telvovex.sdk.upgrade.callback.UpgradeCallback;
import com.telvovex.sdk.upgrade.install.UpgradeInstaller;
import com.telvovex.sdk.upgrade.remote.UpgradeRemote;
import com.telvovex.sdk.utils.AppUtils;
import com.telvovex.sdk.utils.DigestUtils;
import com.nox.client.entity.KSAppEntity;
import com.nox.client.entity.KSAppForceUpgradeEntity;
import com.nox.client.entity.KSPointLogEntity;

import java.io.File;
import java.util.List;

/**
 * 升级管理
 *
 */
public class UpgradeManager
        extends EntityTask<UpgradeController>
{
    /**
     * 日志上报
     */
    private  LogReporter store;

    /**
     * 升级接口
     */
    private UpgradeRemote remote;

    /**
     * System download service; download IDs read from the preferences are looked up here for
     * progress and for the finished file's URI.
     */
    private DownloadManager downloadManager;

    /**
     * 构造方法
     *
     * @param dataContext 数据上下文
     * @param context     androidContext
     * @param ksAppEntity 应用信息
     */
    public UpgradeManager(UpgradeController dataContext,
            Context context, KSAppEntity ksAppEntity )
    {
        super(dataContext, context, ksAppEntity);
        this.store = LogReporter.getInstance(dataContext);
        remote = new UpgradeRemote(dataContext);
        downloadManager = (DownloadManager) this.context
                .getSystemService(Context.DOWNLOAD_SERVICE);
    }
    /**
     * 查询渠道包下载状态
     *
     * @param downloadId 下载ID
     * @return 下载进度
     */
    private DownloadProgress queryDownloadState( final long downloadId )
    {
        // Filters on the single stored ID, so only the first row is read; sizes are read as int.
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);
        try
        {
            if ( null != cursor && cursor.moveToFirst() )
            {
                int status = cursor
                        .getInt(cursor
                                .getColumnIndex(DownloadManager.COLUMN_STATUS));
                String title = cursor
                        .getString(cursor
                                .getColumnIndex(DownloadManager.COLUMN_TITLE));
                int total = cursor
                        .getInt(cursor
                                .getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                int downloaded = cursor
                        .getInt(cursor
                                .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                int failedReason = cursor
                        .getInt(cursor
                                .getColumnIndex(DownloadManager.COLUMN_REASON));
                DownloadProgress downloadProgress = new DownloadProgress();
                downloadProgress.setDownloadStatus(status);
                downloadProgress.setReason(failedReason);
                downloadProgress.setTotalSize(total);
                downloadProgress.setDownloadedSize(downloaded);
                downloadProgress.setTitle(title);
                return downloadProgress;
            }
        }
        finally
        {
            // Closes the cursor on both the found and not-found paths.
            if ( null != cursor )
            {
                cursor.close();
            }
        }
        // Null when the cursor is null or has no row for this ID; getUpgradeState replaces null
        // with an empty progress object.
        return null;
    }
    /**
     * 获取包下载结果
     *
     * @param id	 下载编号
     * @param cancel 为true时不安装
     * @return 下载结果
     */
    public ApiResponse<KSAppForceUpgradeEntity> getDownloadResult(final long id, final boolean cancel )
    {
        // A null URI gives 1912, the same code getStoredDownloadResult returns when no download ID
        // is stored.
        Uri u = downloadManager.getUriForDownloadedFile(id);
        if ( null == u )
        {
            return new ApiResponse<>(1912);
        }

        String path= AppUtils.getPath(context,u);
        // When cancel is true (the stored finish flag is set), verification and installation are
        // skipped, but logging and the install result below still run.
        if ( !cancel )
        {
            if ( !matchesStoredMd5(path) )
            {
                // md5验证错误
                saveStatus(1916);
                return new ApiResponse<>(1916);
            }
            AppUtils.installApk(path);
            saveChannelMd5(path);
        }

        // 下载完成日志
        store.logEvent("40");
        // Reports an upgrade success action whether or not the package was installed in this call.
        pointLogger.report(pointLogger.buildActionLog(PointLogBuilder.ActionType.UPGRADE,
                KSPointLogEntity.NoxActionStatus.SUCCESS, ""));

        // The returned code comes from UpgradeInstaller's check of the path, not from the download
        // itself.
        return UpgradeInstaller.getInstallResult(dataContext.getContext(), path);
    }
    
    /**
     * 校验渠道包MD5是否与升级信息一致
     *
     * @param path 渠道包路径
     * @return 是否一致
     */
    private boolean matchesStoredMd5(final String path)
    {
        if ( null == path )
        {
            return false;
        }
        String md5 = this.context.getSharedPreferences("Upgrade", Context.MODE_PRIVATE)
                .getString("md5", "");
        // Compares against the "md5" key written by saveUpgradeInfo; after cancelDownload clears
        // the store this is empty, so every file fails until a new offer is saved.
        return null != md5 && !md5.equals("")
                && md5.equals(DigestUtils.md5(new File(path)));
    }

    /**
     * 返回状态
     * @return 下载进度
     */
    public DownloadProgress getUpgradeState(){
        SharedPreferences sharedPreferences = 
                context.getSharedPreferences("Upgrade", Context.MODE_PRIVATE);
        long downloadId = sharedPreferences.getLong("downloadId", 0L);
        boolean isFinish = sharedPreferences.getBoolean("nox_finish", false);
        int status = sharedPreferences.getInt("status", 1907);
        String message = sharedPreferences.getString("message", "");
        // With a stored ID, live progress is merged with the stored flag, status and message; with
        // the default 0, placeholder values are built, for example status 1907 and an empty
        // message after a clear.
        if ( downloadId > 0 )
        {
            DownloadProgress downStatus = queryDownloadState(downloadId);
            if (downStatus == null) downStatus = new DownloadProgress();
            downStatus.setFinish(isFinish);
            downStatus.setStatus(status);
            downStatus.setMessage(message);
            return downStatus;
        }
        DownloadProgress downloadProgress = new DownloadProgress();
        downloadProgress.setDownloadStatus(status);
        downloadProgress.setTotalSize(0);
        downloadProgress.setDownloadedSize(0);
        downloadProgress.setFinish(false);
        downloadProgress.setStatus(status);
        downloadProgress.setMessage(message);
        return downloadProgress;
    }
    
    /**
     * @param status 下载状态码
     */
    public void saveStatus(int status) {
        // The message comes from StatusMessages for the same code, so status and message stay in
        // step.
        saveStatusAndMessage(status, StatusMessages.getMessage(status));
    }
    
    /**
     * 保存状态和说明信息
     * @param status 下载状态码
     * @param message 下载说明信息
     */
    public void saveStatusAndMessage(int status, String message) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Upgrade", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("status", status);
        editor.putString("message", message);
        // apply updates the in-memory preferences at once and writes to disk later, so reads in
        // the same process see the new status immediately.
        editor.apply();
    }
    

    /**
     * 清空 SharedPreferences ,初始化下载状态
     *
     * @param task 删除下载的后台任务
     */
    public void cancelDownload(ParamTask<Long, Void> task)
    {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences("Upgrade", Context.MODE_PRIVATE);
        long downloadId= sharedPreferences.getLong("downloadId", 0L);
        // The removal task runs only for a positive ID, so the default 0 never triggers it.
        if ( downloadId > 0 )
            task.run(downloadId);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Clears every key, including md5, the finish flag and status, so later reads fall back to
        // their defaults (status 1907, download ID 0).
        editor.clear();
        editor.apply();
    }

    /**
     * 获取升级项
     * @param callback 升级回调
     */
    public void fetchUpgrade(final UpgradeCallback callback) {
        // The request carries this app's ID, channel and installed version code so the service can
        // choose an offer.
        KSAppForceUpgradeEntity requestEntity = new KSAppForceUpgradeEntity();
        requestEntity.setAppId( getAppEntity().getAppId() );
        requestEntity.setChannelNum( getAppEntity().getChannelNum() );
        requestEntity.setVersionCode(AppUtils.getVersionCode(context));
        requestEntity.setGameType(KSAppForceUpgradeEntity.GAME_TYPE_NOX);
        ResponseCallback<KSAppForceUpgradeEntity> retcallback = 
                new ResponseCallback<KSAppForceUpgradeEntity>() {
            @Override
            public void onSuccess(PagedResponse<KSAppForceUpgradeEntity> result) {
                List<KSAppForceUpgradeEntity> list = result.getItems();
                // Only the first item is considered.
                if (!list.isEmpty())
                {
                    KSAppForceUpgradeEntity upgrade = list.get(0);
                    if(null != upgrade)
                    {
                        // An offer marked as no-upgrade ends with 2001 and no data.
                        if (upgrade.getForceUpgrade().intValue()
                                == KSAppForceUpgradeEntity.TYPE_NO_UPGRADE.intValue()){
                            
                            ApiResponse<KSAppForceUpgradeEntity> response = 
                                    new ApiResponse<KSAppForceUpgradeEntity>();
                            response.setCode(2001);
                            callback.finish(response);
                            return;
                        }
                        
                        
                        // An offer is returned only when its version is strictly newer: installed
                        // 12 and offered 15 gives code 0 with the offer, while offered 12 or a
                        // missing version falls through to 2003.
                        if (null != upgrade.getVersionCode() && upgrade.getVersionCode().intValue() > AppUtils.getVersionCode(context))
                        {
                            ApiResponse<KSAppForceUpgradeEntity> response = 
                                    new ApiResponse<KSAppForceUpgradeEntity>();
                            response.setData(upgrade);
                            response.setCode(0);
                            callback.finish(response);
                            return;
                        }
                    }
                }
                // Empty lists, null items and offers that are not newer all end here and are
                // reported as 2003.
                onFailure(result);
            }

            @Override
            public void onFailure(PagedResponse<KSAppForceUpgradeEntity> result) {
                ApiResponse<KSAppForceUpgradeEntity> response = new ApiResponse<KSAppForceUpgradeEntity>();
                response.setCode(2003);
                callback.finish(response);
            }
        };
        this.remote.queryUpgrade(requestEntity, retcallback);
    }
    
    /**
     * 保存升级信息
     * @param entity 升级信息实体类
     * @param downloadId 下载id
     */
    public void saveUpgradeInfo(KSAppForceUpgradeEntity entity, long downloadId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Upgrade", Context.MODE_PRIVATE);
        // Reads the current status and message and writes them back with the offer, defaulting to
        // 1907 and an empty string when cancelDownload has just cleared the store.
        int status = sharedPreferences.getInt("status", 1907);
        String message = sharedPreferences.getString("message", "");
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("appId", entity.getAppId());
        editor.putString("appName", getAppEntity().getAppName());
        editor.putString("channelNum", entity.getChannelNum());
        editor.putString("upgradeUrl", entity.getUpgradeUrl());
        editor.putLong("downloadId", downloadId);
        // The package MD5 stored here is what matchesStoredMd5 later checks downloaded files
        // against.
        editor.putString("md5", entity.getPackageMD5());
        editor.putInt("versionCode", entity.getVersionCode());
        editor.putInt("forceUpgrade", entity.getForceUpgrade());
        editor.putInt("status", status);
        editor.putString("message", message);
        editor.apply();
    }
    
    
    /**
     * 保存渠道包MD5
     *
     * @param path 渠道包路径
     */
    public void saveChannelMd5(final String path)
    {
        // Hashes the package file that was just installed.
        String md5 = DigestUtils.md5(new File(path));
        Context context = dataContext.getContext();
        SharedPreferences ksSettings = context.getSharedPreferences(
                                               "Upgrade", Context.MODE_PRIVATE
                                       );
        SharedPreferences.Editor editor = ksSettings.edit();
        editor.putString("channelMd5", md5);
        // The finish flag makes getStoredDownloadResult pass cancel as true, so a finished package
        // is not installed again; status becomes 1909 with its matching message.
        editor.putBoolean("nox_finish", true);
        editor.putInt("status", 1909);
        editor.putString("message",
                StatusMessages.getMessage(1909));
        editor.apply();
    }
    
    /**
     * 从SharedPreferences中获取下载缓存
     * @return 下载结果
     */
    
    public ApiResponse<KSAppForceUpgradeEntity> getStoredDownloadResult() {
        SharedPreferences sharedPreferences = 
                        context.getSharedPreferences("Upgrade", Context.MODE_PRIVATE);
        long downloadId = sharedPreferences.getLong("downloadId", 0L);
        boolean isFinish = sharedPreferences.getBoolean("nox_finish", false);
        // Without a stored ID the result is 1912 and no download lookup happens.
        if ( downloadId > 0 )
        {
            return getDownloadResult(downloadId, isFinish);
        }
        return new ApiResponse<>(1912);
    }
}
