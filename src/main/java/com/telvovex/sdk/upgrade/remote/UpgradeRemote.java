/*
 * Runs the upgrade query as a ForceUpgradeRequest task on BaseNoxTask's shared thread pool. The
 * request entity travels as the task's single EntityHolder parameter, and the answer reaches the
 * registered callback asynchronously.
 */
package com.telvovex.sdk.upgrade.remote;

import com.telvovex.sdk.common.callback.ResponseCallback;
import com.telvovex.sdk.common.result.EntityHolder;
import com.telvovex.sdk.common.task.BaseNoxTask;
import com.telvovex.sdk.upgrade.UpgradeController;
import com.telvovex.sdk.upgrade.forceupgrade.ForceUpgradeRequest;
import com.nox.client.entity.KSAppForceUpgradeEntity;

/**
 * Asks the server for the newest version of this app (POST ws/app/forceUpgrade/).
 */
public class UpgradeRemote {
    private final UpgradeController upgradeContext;

    public UpgradeRemote(UpgradeController upgradeContext) {
        this.upgradeContext = upgradeContext;
    }

    /**
     * Each call builds a new task and returns at once. The callback is registered before execution
     * starts so no answer can be missed.
     */
    public void queryUpgrade(KSAppForceUpgradeEntity request, ResponseCallback<KSAppForceUpgradeEntity> callback) {
        ForceUpgradeRequest task = ForceUpgradeRequest.create(upgradeContext);
        task.registerCallback(callback);
        EntityHolder holder = new EntityHolder();
        holder.setEntity(request);
        task.executeOnExecutor(BaseNoxTask.getThreadPool(), holder);
    }
}
