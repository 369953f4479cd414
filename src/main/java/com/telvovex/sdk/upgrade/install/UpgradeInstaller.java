/*
 * Builds the result reported when the downloaded upgrade package is handed to the installer. A
 * missing package gives 1912 with no data. Otherwise the upgrade is rebuilt from the values stored
 * in the "Upgrade" preferences rather than taken from a caller, and returned under 1909 with its
 * message from StatusMessages.
 */
package com.telvovex.sdk.upgrade.install;

import android.content.Context;

import com.telvovex.sdk.common.result.ApiResponse;
import com.telvovex.sdk.upgrade.status.StatusMessages;
import com.nox.client.entity.KSAppForceUpgradeEntity;

import java.io.File;

/**
 * Result of handing the downloaded package to the system installer.
 */
public class UpgradeInstaller {

    /** 1909 with the upgrade read back from the "Upgrade" preferences when the package is there, else 1912. */
    public static ApiResponse<KSAppForceUpgradeEntity> getInstallResult(Context context, String path) {
        // isFile() is false for a missing path and for a directory, so both count as a missing
        // package, the same as a null path.
        if (path == null || !new File(path).isFile()) {
            ApiResponse<KSAppForceUpgradeEntity> missing = new ApiResponse<KSAppForceUpgradeEntity>(1912);
            missing.setMessage(StatusMessages.getMessage(1912));
            return missing;
        }
        // Absent keys fall back to null for the strings and to 0 for versionCode and forceUpgrade,
        // so a partial record still yields an entity.
        android.content.SharedPreferences prefs = context.getSharedPreferences("Upgrade", Context.MODE_PRIVATE);
        KSAppForceUpgradeEntity entity = new KSAppForceUpgradeEntity();
        entity.setAppId(prefs.getString("appId", null));
        entity.setChannelNum(prefs.getString("channelNum", null));
        entity.setUpgradeUrl(prefs.getString("upgradeUrl", null));
        entity.setPackageMD5(prefs.getString("md5", null));
        entity.setVersionCode(prefs.getInt("versionCode", 0));
        entity.setForceUpgrade(prefs.getInt("forceUpgrade", 0));
        ApiResponse<KSAppForceUpgradeEntity> response = new ApiResponse<KSAppForceUpgradeEntity>(1909);
        response.setMessage(StatusMessages.getMessage(1909));
        response.setData(entity);
        return response;
    }
}
