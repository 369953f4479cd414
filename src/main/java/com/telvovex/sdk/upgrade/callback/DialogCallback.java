package com.telvovex.sdk.upgrade.callback;

import com.telvovex.sdk.common.result.ApiResponse;
import com.nox.client.entity.KSAppForceUpgradeEntity;

/**
 * Final answer of the upgrade dialogs: 2001 skipped or cancelled, 1914 a forced upgrade given up,
 * otherwise the download/install status (1909 handed to the installer).
 */
public interface DialogCallback {
    void finish(ApiResponse<KSAppForceUpgradeEntity> response);
}
