/*
 * Fetches the user-centre ads by running the ad/uc payment task through the user session manager,
 * which hands the reply to the callback.
 */
package com.telvovex.sdk.payment.repository;

import com.telvovex.sdk.common.callback.ResponseCallback;
import com.telvovex.sdk.payment.AdDownloadContext;
import com.telvovex.sdk.payment.request.PaymentTask;
import com.telvovex.sdk.user.session.UserSessionManager;
import com.nox.client.entity.KSAppActiveUcAdEntity;

/**
 * The user-centre ads ({adTitle, adUrl} list) from the server.
 */
public class AdRepository {
    private AdDownloadContext context;

    public AdRepository(AdDownloadContext context) {
        this.context = context;
    }

    public void queryAd(ResponseCallback<KSAppActiveUcAdEntity> callback) {
        // The query takes no filter, so a new, empty entity goes out as the request body.
        UserSessionManager.getInstance(context).execute(PaymentTask.createUcAdTask(context), new KSAppActiveUcAdEntity(), callback);
    }
}
