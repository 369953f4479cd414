package com.telvovex.sdk.payment.ui.page;

import android.app.Activity;
import android.content.Intent;

import com.telvovex.sdk.common.result.ApiResponse;
import com.telvovex.sdk.payment.callback.ConsumeFinishCallback;
import com.telvovex.sdk.payment.error.PayErrorMessages;
import com.telvovex.sdk.payment.ui.loader.PageSize;
import com.telvovex.sdk.payment.ui.view.ConsumeFragment;
import com.telvovex.sdk.ui.common.activity.NoxActivity;
import com.nox.client.entity.KSConsumeEntity;

/**
 * Opener of the pay screen. start() keeps the created order and the game's callback and opens
 * the SDK activity, which builds this presenter with create() and shows the ConsumeFragment. The
 * callback is answered once: with the settled order, or 1612 when the screen is left unpaid.
 */
public class ConsumePresenter extends ToolbarPage {
    private static KSConsumeEntity pendingOrder;
    private static ConsumeFinishCallback pendingCallback;

    private ConsumeFinishCallback callback;
    private ConsumeFragment fragment;
    private boolean answered;

    public static void start(Activity from, KSConsumeEntity order, ConsumeFinishCallback callback) {
        pendingOrder = order;
        pendingCallback = callback;
        Intent intent = new Intent(from, NoxActivity.class);
        intent.putExtra("nox_page", "consume");
        from.startActivity(intent);
    }

    public static ConsumePresenter create(NoxActivity activity) {
        ConsumePresenter presenter = new ConsumePresenter();
        presenter.bindToolbar(activity);
        presenter.callback = pendingCallback;
        presenter.fragment = ConsumeFragment.newInstance(presenter);
        presenter.fragment.getConsumeState().setConsume(pendingOrder);
        pendingOrder = null;
        pendingCallback = null;
        return presenter;
    }

    public void show() {
        showPage(fragment);
    }

    /** Answers the game's callback; later answers are dropped. */
    public void finish(ApiResponse<KSConsumeEntity> response) {
        if (!answered) {
            answered = true;
            if (callback != null) {
                callback.finish(response);
            }
        }
    }

    /**
     * Leaving the pay screen ends the activity and the check of its recharge; an order not settled
     * by then is cancelled (1612).
     */
    public void goBack() {
        PageSize.payment().getAgent().unbindPaymentService();
        ApiResponse<KSConsumeEntity> response = new ApiResponse<>(1612);
        response.setMessage(PayErrorMessages.getMessage(1612));
        response.setData(fragment == null ? null : fragment.getConsumeState().getConsume());
        finish(response);
        activity.finish();
    }

    public void openPayWay() {
        PreferentialWayPage.create(activity).show(fragment);
    }

    public void openVoucherList() {
        VoucherPage.create(activity).show(fragment);
    }

    public void openCouponList() {
        CouponPage.create(activity).show(fragment);
    }

    public ConsumeFragment getFragment() {
        return fragment;
    }
}
