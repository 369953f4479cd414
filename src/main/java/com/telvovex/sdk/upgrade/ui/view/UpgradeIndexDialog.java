/*
 * Asks the user whether to upgrade now or later. When the upgrade is forced, the option to
 * postpone is removed. The force flag in the view model selects the layout and decides whether the
 * later button is bound and listened to. It also decides whether skipping does anything. Upgrading
 * now goes through the presenter, and skipping goes through the navigator. getNavigator lets the
 * presenter reach a context for the screens that follow.
 */
package com.telvovex.sdk.upgrade.ui.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.telvovex.sdk.common.ui.view.CommonDialog;
import com.telvovex.sdk.share.ui.format.TimeFormatter;
import com.telvovex.sdk.upgrade.ui.navigator.UpgradeIndexNavigator;
import com.telvovex.sdk.upgrade.ui.model.UpgradeIndexViews;
import com.telvovex.sdk.upgrade.ui.controller.UpgradeIndexPresenter;
import com.telvovex.sdk.utils.ResourceUtils;

public class UpgradeIndexDialog extends CommonDialog implements DialogInterface.OnKeyListener, View.OnClickListener {

    private UpgradeIndexNavigator navigator;
    private UpgradeIndexViews views;
    private UpgradeIndexPresenter presenter;

    private Button upgradeNowButton;
    private Button upgradeNextButton;

    /**
     * Preferred factory, which wires the navigator, an empty view model and a presenter bound to
     * this dialog.
     */
    public static UpgradeIndexDialog newInstance(UpgradeIndexNavigator navigator) {
        UpgradeIndexDialog dialog = new UpgradeIndexDialog();
        dialog.setNavigator(navigator);
        dialog.setViews(new UpgradeIndexViews());
        dialog.setPresenter(new UpgradeIndexPresenter(dialog));
        return dialog;
    }

    private void bindViews(View view) {

        // The upgrade-now button is bound in both layouts.
        upgradeNowButton = (Button) view.findViewById(ResourceUtils.getViewId(context, "btn_upgrade_now"));

        // In forced mode upgradeNextButton stays null. initListeners checks the same flag before
        // touching it, so the flag must not change between bindViews and initListeners.
        if (!TimeFormatter.isTrue(views.getForce())) {
            upgradeNextButton = (Button) view.findViewById(ResourceUtils.getViewId(context, "btn_upgrade_next"));
        }
    }

    /**
     * 确保所有必要的依赖都存在
     */
    private void ensureDependencies() {
        if (navigator == null) {
            navigator = UpgradeIndexNavigator.create(activity);
            setNavigator(navigator);
        }

        if (getViews() == null) {
            setViews(new UpgradeIndexViews());
        }

        if (getPresenter() == null) {
            setPresenter(new UpgradeIndexPresenter(this));
        }

    }

    /**
     * This is the one gate for both the later button and the back key. In forced mode it does
     * nothing, so the user cannot leave this dialog that way.
     */
    private void skipUpgrade() {
        if (!TimeFormatter.isTrue(views.getForce())) {
            navigator.skip();
        }
    }

    public void setViews(UpgradeIndexViews views) {
        this.views = views;
    }

    public void setPresenter(UpgradeIndexPresenter presenter) {
        this.presenter = presenter;
    }

    public void setNavigator(UpgradeIndexNavigator navigator) {
        this.navigator = navigator;
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        getDialog().setOnKeyListener(this);

        upgradeNowButton.setOnClickListener(this);

        if (!TimeFormatter.isTrue(views.getForce())) {
            upgradeNextButton.setOnClickListener(this);
        }
    }

    /**
     * Read by the presenter to get the context used to create the downloading and failure
     * navigators.
     */
    public UpgradeIndexNavigator getNavigator() {
        return this.navigator;
    }

    public UpgradeIndexViews getViews() {
        return views;
    }

    public UpgradeIndexPresenter getPresenter() {
        return presenter;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // In forced mode the later button never gets this listener, so this branch only fires in
        // non-forced mode.
        if (viewId == ResourceUtils.getViewId(context, "btn_upgrade_next")) {
            skipUpgrade();
        } else if (viewId == ResourceUtils.getViewId(context, "btn_upgrade_now")) {
            presenter.startUpgrade();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // This runs before the force flag is read, because views is null when the dialog was not
        // built through newInstance.
        ensureDependencies();

        // For example, a force flag that reads as true picks the force layout, which has no later
        // button. Otherwise the normal layout is used.
        if (TimeFormatter.isTrue(views.getForce()))
            rootView = inflater.inflate(ResourceUtils.getLayoutId(context, "nox_view_force_upgrade_index"), container, false);
        else
            rootView = inflater.inflate(ResourceUtils.getLayoutId(context, "nox_view_upgrade_index"), container, false);

        bindViews(rootView);
        initListeners();

        return rootView;
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            // The back press is consumed in both modes, so in forced mode the dialog stays open
            // and nothing happens.
            skipUpgrade();
            return true;
        }

        return false;
    }
}
