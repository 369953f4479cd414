/*
 * Shows a red packet dialog that the user cannot cancel. It starts on the closed layout. A tap on
 * the open image swaps to the opened layout and slides the exclusive card into place. A tap on the
 * confirm image notifies the listener and dismisses the dialog through the page's host.
 * onCreateView builds the view in order: it fills in a missing page or model, inflates, binds
 * views, attaches click listeners and then writes the formatted exclusive number.
 */
package com.telvovex.sdk.payment.ui.view;

import android.animation.ObjectAnimator;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvovex.sdk.common.ui.format.CoinFormatter;
import com.telvovex.sdk.common.ui.listener.DialogListener;
import com.telvovex.sdk.common.ui.navigation.FragmentNavigator;
import com.telvovex.sdk.common.ui.view.CommonDialog;
import com.telvovex.sdk.payment.ui.model.RedPacketModel;
import com.telvovex.sdk.payment.ui.page.RedPacketPage;
import com.telvovex.sdk.utils.ResourceUtils;

/**
 * 红包弹窗 View 层
 */
public class RedPacketDialog extends CommonDialog implements View.OnClickListener {

    protected View rootView;

    /* 基本信息 */
    private RedPacketPage page;
    private RedPacketModel model;

    /**
     * Optional, and every use checks it for null, so a dialog without a callback still opens and
     * dismisses.
     */
    private DialogListener callback;

    private RelativeLayout closedLayout;
    private RelativeLayout openedLayout;
    private ImageView openButton;
    private ImageView confirmButton;
    private LinearLayout exclusiveCard;
    private TextView exclusiveNumText;

    public RedPacketDialog() {
        // Set here and again in initData, so the back key and outside taps cannot close the
        // dialog. The only dismiss call in this class is in onConfirmClicked.
        setCancelable(false);
    }

    /**
     * Preferred factory: sets the page and a fresh model. initData fills in either one if it
     * is still null when the view is built.
     */
    public static RedPacketDialog newInstance(RedPacketPage page) {
        RedPacketDialog dialog = new RedPacketDialog();
        dialog.setPage(page);
        RedPacketModel model = new RedPacketModel();
        dialog.setModel(model);
        return dialog;
    }

    private void bindViews(View view) {
        // Needs the root inflated in onCreateView. These fields stay null until this runs, and
        // initListeners, showOpenedPacket and refreshExclusiveNum all use them.
        closedLayout = (RelativeLayout) view.findViewById(ResourceUtils.getId(context, "rl_red_packet_closed"));
        openedLayout = (RelativeLayout) view.findViewById(ResourceUtils.getId(context, "rl_red_packet_opened"));
        openButton = (ImageView) view.findViewById(ResourceUtils.getId(context, "iv_open"));
        confirmButton = (ImageView) view.findViewById(ResourceUtils.getId(context, "iv_confirm"));
        exclusiveCard = (LinearLayout) view.findViewById(ResourceUtils.getId(context, "ll_exclusive_card"));
        exclusiveNumText = (TextView) view.findViewById(ResourceUtils.getId(context, "tv_exclusive_num"));
    }

    /**
     * Supplies a page and model when the dialog was not made by newInstance, for example when
     * the system restores it. Cancelable is forced off again here too.
     */
    private void initData() {
        setCancelable(false);
        if (page == null) {
            page = RedPacketPage.create(userSession);
            setPage(page);
        }
        if (getModel() == null) {
            setModel(new RedPacketModel());
        }
    }

    /**
     * Reads model and exclusiveNumText, so it can run only after initData and bindViews.
     */
    private void refreshExclusiveNum() {
        exclusiveNumText.setText(CoinFormatter.formatCoin(Long.valueOf(model.getExclusiveNum())));
    }

    private void onConfirmClicked() {
        if (callback != null) {
            callback.onConfirm();
        }
        // The callback runs before the dismiss, so the listener sees onConfirm ahead of any
        // onClosed sent from onDestroyView.
        FragmentNavigator.dismiss(page.getHost(), this);
    }

    private void showOpenedPacket() {
        // GONE rather than INVISIBLE, so the closed layout stops taking space once the packet is
        // open.
        closedLayout.setVisibility(View.GONE);
        openedLayout.setVisibility(View.VISIBLE);
        // Slides the card up from 100 pixels below its resting place to 0 over 600 ms. A new
        // animator is started on every tap of the open image.
        ObjectAnimator.ofFloat(exclusiveCard, View.TRANSLATION_Y, 100, 0).setDuration(600).start();
    }

    /**
     * -------------- 外部辅助方法 ------------
     */
    public void setCallback(DialogListener callback) {
        this.callback = callback;
    }

    public void setModel(RedPacketModel model) {
        this.model = model;
    }

    public void setPage(RedPacketPage page) {
        this.page = page;
    }

    protected void initListeners() {
        openButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    public RedPacketModel getModel() {
        return model;
    }

    /**
     * -------------- Interface OnClickListener 的实现 ------------
     */
    @Override
    public void onClick(View view) {
        // Ids are resolved by name on each click and compared with the tapped view's id. Any other
        // view is ignored.
        if (view.getId() == ResourceUtils.getId(context, "iv_open")) {
            showOpenedPacket();
        } else if (view.getId() == ResourceUtils.getId(context, "iv_confirm")) {
            onConfirmClicked();
        }
    }

    /**
     * ---------- 系统回调 ----------
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs before the layout is inflated. ColorDrawable(0) is fully transparent, so only the
        // inflated layout's own background shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        super.onCreateView(inflater, container, savedInstanceState);
        // initData must run first because refreshExclusiveNum below reads the model.
        initData();
        rootView = inflater.inflate(ResourceUtils.getLayoutId(context, "nox_view_consume_red_packet"), container, false);
        bindViews(rootView);
        initListeners();
        refreshExclusiveNum();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Sent before super on every destruction of the view, whether it follows a confirm or any
        // other way of closing.
        if (callback != null) {
            callback.onClosed();
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Width and height are both taken from the nox_dialog_width dimension, so the window is
        // square. The size is applied on every resume.
        getDialog().getWindow().setLayout(getResources().getDimensionPixelSize(ResourceUtils.getDimenId(context, "nox_dialog_width")), getResources().getDimensionPixelSize(ResourceUtils.getDimenId(context, "nox_dialog_width")));
    }
}
