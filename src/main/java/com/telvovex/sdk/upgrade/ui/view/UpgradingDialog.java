/*
 * Shows the download of an upgrade package: its rate, the downloaded and total sizes, a progress
 * bar, and finally the result. A cancel button appears only when the upgrade is not forced. The
 * presenter is started once the widgets are bound and stopped in onDestroyView. updateProgress and
 * showDownloadResult are public and render whatever the view model currently holds, so that data
 * must be filled in before they are called. On failure, showDownloadResult hands over to the
 * failure screen.
 */
package com.telvovex.sdk.upgrade.ui.view;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telvovex.sdk.common.ui.view.CommonDialog;
import com.telvovex.sdk.share.ui.format.TimeFormatter;
import com.telvovex.sdk.upgrade.model.DownloadProgress;
import com.telvovex.sdk.upgrade.ui.navigator.UpgradeFailNavigator;
import com.telvovex.sdk.upgrade.ui.navigator.UpgradingNavigator;
import com.telvovex.sdk.upgrade.ui.model.UpgradingViews;
import com.telvovex.sdk.upgrade.ui.controller.UpgradingPresenter;
import com.telvovex.sdk.utils.ResourceUtils;

public class UpgradingDialog extends CommonDialog implements DialogInterface.OnKeyListener, View.OnClickListener
{
    private UpgradingNavigator navigator;
    private UpgradingViews views;
    private UpgradingPresenter presenter;

    private ProgressBar progressBar;
    private TextView hintView;
    private TextView rateView;
    private TextView sizeView;
    private Button cancelButton;

    /**
     * Preferred factory, which wires the navigator, an empty view model and a presenter bound to
     * this dialog.
     */
    public static UpgradingDialog newInstance(UpgradingNavigator navigator) {
        UpgradingDialog dialog = new UpgradingDialog();

        dialog.setNavigator(navigator);
        dialog.setViews(new UpgradingViews());
        dialog.setPresenter(new UpgradingPresenter(dialog));

        return dialog;
    }

    private void bindViews(View view) {
        // The cancel button exists only in the non-forced layout. In forced mode cancelButton
        // stays null, and initListeners checks the same flag before using it.
        if (!TimeFormatter.isTrue(views.getForce())) {
            cancelButton = (Button) view.findViewById(ResourceUtils.getViewId(context, "btn_cancel"));
        }

        progressBar = (ProgressBar) view.findViewById(ResourceUtils.getViewId(context, "progress_bar"));
        hintView = (TextView) view.findViewById(ResourceUtils.getViewId(context, "tv_hint"));
        rateView = (TextView) view.findViewById(ResourceUtils.getViewId(context, "tv_rate"));
        sizeView = (TextView) view.findViewById(ResourceUtils.getViewId(context, "tv_size"));
    }

    /**
     * 确保所有必要的依赖都存在
     */
    private void ensureDependencies() {
        if (navigator == null) {
            navigator = UpgradingNavigator.create(activity);
            setNavigator(navigator);
        }

        if (getViews() == null) {
            setViews(new UpgradingViews());
        }

        if (getPresenter() == null) {
            setPresenter(new UpgradingPresenter(this));
        }
    }

    /**
     * Must run only after bindViews, so that anything the presenter starts finds the widgets
     * already set.
     */
    private void startPresenter() {
        presenter.start();
    }

    /**
     * In forced mode cancelling is ignored, so neither a button nor the back key can stop a forced
     * download.
     */
    private void cancelUpgrade() {
        if (!TimeFormatter.isTrue(views.getForce())) {
            navigator.cancel();
        }
    }

    public void setViews(UpgradingViews views) {
        this.views = views;
    }

    public void setPresenter(UpgradingPresenter presenter) {
        this.presenter = presenter;
    }

    public void setNavigator(UpgradingNavigator navigator) {
        this.navigator = navigator;
    }

    @Override
    protected void initListeners() {
        if (!TimeFormatter.isTrue(views.getForce())) {
            cancelButton.setOnClickListener(this);
        }

        getDialog().setOnKeyListener(this);
    }


    public UpgradingViews getViews() {
        return views;
    }

    public UpgradingPresenter getPresenter() {
        return presenter;
    }

    public void updateProgress() {
        // Strings come from the navigator's context, while the resource ids are resolved against
        // the dialog's own context field.
        Resources resources = navigator.getContext().getResources();
        DownloadProgress progress = views.getDownloadProgress();

        rateView.setText(TimeFormatter.format(views.getRate(), context));
        // The total-size string is formatted with two arguments, downloaded and then total, each
        // passed through TimeFormatter.format first.
        String sizeText = resources.getString(ResourceUtils.getStringId(context, "nox_download_total"), TimeFormatter.format(progress.getDownloadedSize(), context), TimeFormatter.format(progress.getTotalSize(), context));
        // an unknown size is reported as -1
        sizeView.setText(sizeText.replace("-1", resources.getString(ResourceUtils.getStringId(context, "nox_blank"))));
        // The progress value is passed to the bar as it is, with no clamping here.
        progressBar.setProgress(views.getProgress());
    }

    public void showDownloadResult() {
        Resources resources = navigator.getContext().getResources();
        DownloadProgress progress = views.getDownloadProgress();

        // A failed download leaves this screen for the failure screen. Otherwise the finished
        // state is drawn in full, whatever the last progress update showed.
        if (progress.isFailed()) {
            UpgradeFailNavigator.create(navigator.getContext()).navigate(this, progress.getMessage());
        } else {
            hintView.setText(resources.getString(ResourceUtils.getStringId(context, "nox_download_finish")));
            rateView.setText(TimeFormatter.format(0.0f, context));
            // The total is passed for both arguments, so the text reads as complete, total of
            // total.
            String sizeText = resources.getString(ResourceUtils.getStringId(context, "nox_download_total"), TimeFormatter.format(progress.getTotalSize(), context), TimeFormatter.format(progress.getTotalSize(), context));
            sizeView.setText(sizeText);
            // 100 fills the bar, which relies on the bar keeping Android's default maximum of 100.
            progressBar.setProgress(100);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the cancel button is handled, and it exists only in non-forced mode.
        if (view.getId() == ResourceUtils.getViewId(context, "btn_cancel")) {
            cancelUpgrade();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        ensureDependencies();

        if (TimeFormatter.isTrue(views.getForce()))
            rootView = inflater.inflate(ResourceUtils.getLayoutId(context, "nox_view_force_upgrading"), container, false);
        else
            rootView = inflater.inflate(ResourceUtils.getLayoutId(context, "nox_view_upgrading"), container, false);

        // Binding, listeners and presenter start all depend on the chosen layout.
        bindViews(rootView);
        initListeners();
        // The presenter is started last, after the layout is chosen, the widgets are bound and the
        // listeners are attached.
        startPresenter();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The presenter is stopped before the view is torn down, so it stops driving updates on
        // widgets that are being destroyed.
        presenter.stop();
        super.onDestroyView();
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            // The back press is consumed even when cancelling is ignored, so a forced download's
            // dialog cannot be closed with back.
            cancelUpgrade();
            return true;
        }
        return false;
    }
}
