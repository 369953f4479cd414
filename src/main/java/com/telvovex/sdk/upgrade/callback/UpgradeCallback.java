package com.telvovex.sdk.upgrade.callback;

import com.telvovex.sdk.common.result.ApiResponse;
import com.nox.client.entity.KSAppForceUpgradeEntity;

/**
 * Result of the upgrade check: 0 with the newer version, 2001 no upgrade, 2003 check failed; or
 * the upgrade dialog's final answer (1914 = a forced upgrade was given up).
 */
public interface UpgradeCallback {
    void finish(ApiResponse<KSAppForceUpgradeEntity> result);
}
