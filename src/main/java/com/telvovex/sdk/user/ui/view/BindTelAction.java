package com.telvovex.sdk.user.ui.view;

import android.content.Context;

import com.telvovex.sdk.common.api.ApiCallback;
import com.telvovex.sdk.common.result.ApiResponse;
import com.telvovex.sdk.core.ContextRegistry;
import com.telvovex.sdk.user.UserManager;
import com.telvovex.sdk.user.error.ErrorMessages;
import com.nox.client.entity.KSUserEntity;

/**
 * Leaves the bind guide, bound or not: the waiting callback (the guide's extra) gets 0 with the
 * user's uid and phone when a phone is bound now, else 1141 (not bound); then the listener closes
 * the guide.
 */
public class BindTelAction {

    /** Code answered when the guide is left without a bound phone. */
    private static final int NOT_BOUND = 1141;

    public interface BindTelListener {
        void onFinished();
    }

    private Context context;

    private BindTelListener listener;

    public BindTelAction(Context context) {
        this.context = context;
    }

    public void setListener(BindTelListener listener) {
        this.listener = listener;
    }

    @SuppressWarnings("unchecked")
    public void proceed(Object extra) {
        UserManager userManager = (UserManager) ContextRegistry.get("user_context");
        ApiResponse<KSUserEntity> response;
        if (userManager.hasTelephone()) {
            response = new ApiResponse<KSUserEntity>(0);
            KSUserEntity user = new KSUserEntity();
            user.setUid(userManager.getUser().getUid());
            user.setTelephone(userManager.getUser().getTelephone());
            response.setData(user);
        } else {
            response = new ApiResponse<KSUserEntity>(NOT_BOUND, ErrorMessages.getMessage(NOT_BOUND));
        }
        if (extra instanceof ApiCallback) {
            ((ApiCallback<KSUserEntity>) extra).finish(response);
        }
        if (listener != null) {
            listener.onFinished();
        }
    }
}
