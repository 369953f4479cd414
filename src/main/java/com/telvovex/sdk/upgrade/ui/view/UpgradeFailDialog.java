/*
 * Shows the failure screen after an upgrade attempt, with a title and two buttons whose actions
 * are handed to the navigator. newInstance wires the navigator, the view model and the presenter.
 * onCreateView inflates the layout, fills in any missing collaborators, binds the widgets,
 * attaches listeners and then sets the title. The steps run in that order because each one reads
 * fields set by the one before. A back press quits, the same as the quit button.
 */
package com.telvovex.sdk.upgrade.ui.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.telvovex.sdk.common.ui.view.CommonDialog;
import com.telvovex.sdk.upgrade.ui.navigator.UpgradeFailNavigator;
import com.telvovex.sdk.upgrade.ui.model.UpgradeFailViews;
import com.telvovex.sdk.upgrade.ui.controller.UpgradeFailPresenter;
import com.telvovex.sdk.utils.ResourceUtils;

public class UpgradeFailDialog extends CommonDialog implements DialogInterface.OnKeyListener, View.OnClickListener {
    private UpgradeFailNavigator navigator;
    private UpgradeFailViews views;
    private UpgradeFailPresenter presenter;

    /**
     * Preferred way to build the dialog, since it supplies the navigator that the buttons and the
     * back key depend on.
     */
    public static UpgradeFailDialog newInstance(UpgradeFailNavigator navigator) {
        UpgradeFailDialog dialog = new UpgradeFailDialog();
        dialog.setNavigator(navigator);
        dialog.setViews(new UpgradeFailViews());
        dialog.setPresenter(new UpgradeFailPresenter(dialog));
        return dialog;
    }

    private Button quitButton;
    private Button retryButton;

    private TextView titleView;

    /**
     * Views are looked up by resource name at runtime. The layout must contain btn_quit, btn_retry
     * and tv_title, otherwise findViewById returns null and initListeners fails on the buttons.
     */
    private void bindViews(View view) {
        quitButton = (Button) view.findViewById(ResourceUtils.getViewId(context, "btn_quit"));
        retryButton = (Button) view.findViewById(ResourceUtils.getViewId(context, "btn_retry"));

        titleView = (TextView) view.findViewById(ResourceUtils.getViewId(context, "tv_title"));
    }

    /**
     * 确保所有必要的依赖都存在
     */
    private void ensureDependencies() {
        // Fills in collaborators when the dialog was not built through newInstance. The navigator
        // is then created from the activity.
        if (navigator == null) {
            navigator = UpgradeFailNavigator.create(activity);
            setNavigator(navigator);
        }

        if (getViews() == null) {
            setViews(new UpgradeFailViews());
        }

        if (getPresenter() == null) {
            // The presenter is built around this dialog instance, so it must be created after the
            // dialog exists.
            setPresenter(new UpgradeFailPresenter(this));
        }
    }

    /**
     * A null title leaves whatever text the layout defines in place.
     */
    private void bindTitle() {
        if(views.getTitle() != null) {
            titleView.setText(views.getTitle());
        }
    }

    public void setViews(UpgradeFailViews views) {
        this.views = views;
    }

    public void setPresenter(UpgradeFailPresenter presenter) {
        this.presenter = presenter;
    }

    public void setNavigator(UpgradeFailNavigator navigator) {
        this.navigator = navigator;
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // The key listener is set on the dialog itself, so back presses reach onKey instead of the
        // default cancel handling.
        getDialog().setOnKeyListener(this);

        quitButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
    }

    public UpgradeFailViews getViews() {
        return views;
    }

    public UpgradeFailPresenter getPresenter() {
        return presenter;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Button ids are resolved by name on each click and compared with the clicked view's id.
        if (viewId == ResourceUtils.getViewId(context, "btn_quit")) {
            navigator.quit();
        } else if (viewId == ResourceUtils.getViewId(context, "btn_retry")) {
            navigator.retry();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(ResourceUtils.getLayoutId(context, "nox_view_upgrade_fail"), container, false);

        // ensureDependencies must run before bindTitle, because bindTitle reads views, which may
        // still be null if the dialog was not built through newInstance.
        ensureDependencies();
        bindViews(rootView);
        initListeners();
        bindTitle();

        return rootView;
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        // Reacting only to ACTION_DOWN makes one press quit once rather than also on key up.
        // Returning true consumes the event, so the dialog is not also dismissed by default.
        if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            navigator.quit();
            return true;
        }
        return false;
    }
}
