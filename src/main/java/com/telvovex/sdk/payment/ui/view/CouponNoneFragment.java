/*
 * Shows a coupon web page in a WebView, with a footer holding a button that opens the user's
 * coupon history. The page loads through a NoticeWebViewClient that reports back to this fragment
 * as its NoticeListener; a failed load hides the WebView. The history list is read from cache
 * first and then requested from the presenter, and the button is shown only while the model holds
 * history entries. Pause, resume and teardown are passed on to the WebView.
 */
package com.telvovex.sdk.payment.ui.view;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvovex.sdk.common.cache.ContextCache;
import com.telvovex.sdk.common.ui.format.KeyboardUtil;
import com.telvovex.sdk.common.ui.format.ViewController;
import com.telvovex.sdk.common.ui.view.CommonFragment;
import com.telvovex.sdk.payment.ui.model.CouponNoneModel;
import com.telvovex.sdk.payment.ui.page.CouponNoneTitleBar;
import com.telvovex.sdk.payment.ui.presenter.CouponNonePresenter;
import com.telvovex.sdk.share.ui.listener.NoticeListener;
import com.telvovex.sdk.share.ui.view.NoticeChromeClient;
import com.telvovex.sdk.share.ui.view.NoticeWebViewClient;
import com.telvovex.sdk.common.http.HttpClient;
import com.telvovex.sdk.utils.ResourceUtils;
import com.nox.client.entity.KSAppActiveDiscountUserEntity;

import java.util.List;

/**
 * 优惠券
 */
public class CouponNoneFragment extends CommonFragment implements View.OnClickListener, NoticeListener {

    private CouponNoneTitleBar titleBar;
    private CouponNoneModel model;
    private CouponNonePresenter presenter;
    private ViewController helper;
    private View rootView;
    /**
     * Created from the inflated layout in initViews and used by the load, click and lifecycle
     * methods.
     */
    private WebView webView;
    /**
     * Kept in a field so goBack and the help click can cancel it.
     */
    private NoticeWebViewClient webViewClient;

    private TextView historyButton;
    private LinearLayout footer;
    /**
     * This lives on the fragment instance, so the history cache read and request happen once even
     * if the view is built again.
     */
    private boolean firstLoad = true;

    /**
     * Sets up the title bar, a new model, a presenter bound to this fragment and a ViewController
     * from the title bar's context.
     */
    public static CouponNoneFragment newInstance(CouponNoneTitleBar titleBar) {
        CouponNoneFragment fragment = new CouponNoneFragment();

        fragment.setTitleBar(titleBar);

        CouponNoneModel model = new CouponNoneModel();
        CouponNonePresenter presenter = new CouponNonePresenter(fragment);

        fragment.setModel(model);
        fragment.setPresenter(presenter);
        fragment.setHelper(ViewController.create(titleBar.getContext()));

        return fragment;
    }

    private void initViews(View rootView) {
        Resources resources = titleBar.getContext().getResources();

        titleBar.getTitleView().setText(resources.getString(ResourceUtils.getStringId(context, "nox_discount_coupon")));

        titleBar.getRightIcon().setVisibility(View.VISIBLE);
        titleBar.getRightIcon().setImageResource(ResourceUtils.getDrawableId(context, "nox_selector_icon_help"));

        this.webView = (WebView) rootView.findViewById(ResourceUtils.getViewId(context, "webview"));

        // KeyboardUtil prepares the WebView before the scroll bars and clients are set.
        KeyboardUtil.setupWebView(webView);

        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        webViewClient = new NoticeWebViewClient();
        webViewClient.setListener(this);

        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new NoticeChromeClient());

        footer = (LinearLayout) rootView.findViewById(ResourceUtils.getViewId(context, "ll_footer"));
        historyButton = (TextView) rootView.findViewById(ResourceUtils.getViewId(context, "tv_view_history"));
    }

    /**
     * Builds from userSession whatever newInstance did not set. The title bar comes first because
     * the helper needs its context.
     */
    private void initPresenters() {
        if (titleBar == null) {
            CouponNoneTitleBar titleBar = CouponNoneTitleBar.create(userSession);
            setTitleBar(titleBar);
        }
        if (this.getModel() == null) {
            CouponNoneModel model = new CouponNoneModel();
            setModel(model);
        }
        if (this.getPresenter() == null) {
            CouponNonePresenter presenter = new CouponNonePresenter(this);
            setPresenter(presenter);
        }
        if (this.getHelper() == null) {
            ViewController helper = ViewController.create(titleBar.getContext());
            setHelper(helper);
        }
    }

    /**
     * Replaces the model's history with the cached list under the history key, passing the current
     * history as the third argument.
     */
    private void loadHistory() {
        List<KSAppActiveDiscountUserEntity> cache =
                ContextCache.getInstance().getList(
                        "CACHE_KEY_COUPON_HISTORY",
                        KSAppActiveDiscountUserEntity.class,
                        model.getHistory());
        model.setHistory(cache);
    }

    private void reloadData() {
        updateHistoryVisibility();
    }

    /**
     * Null history and empty history both hide the button.
     */
    public void updateHistoryVisibility() {
        if (model.getHistory() != null && model.getHistory().size() > 0) {
            historyButton.setVisibility(View.VISIBLE);
        } else {
            historyButton.setVisibility(View.GONE);
        }
    }

    /**
     * The page URL is always loaded, but the footer and history work run only when the model does
     * not hide the footer.
     */
    private void loadData() {
        webView.loadUrl(HttpClient.toServer("http://promo.example/sdk/couponget"));

        if (!model.isFooterHidden()) {
            footer.setVisibility(View.VISIBLE);

            // The first call shows cached history and asks the presenter for fresh history. Later
            // calls only update the button's visibility and call onDataChanged.
            if (firstLoad) {
                firstLoad = false;
                loadHistory();
                reloadData();
                presenter.requestHistory();
            } else {
                reloadData();
                onDataChanged();
            }
        } else {
            // INVISIBLE rather than GONE keeps the footer's space in the layout.
            footer.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void goBack() {
        // The WebView client is cancelled before the title bar handles back navigation.
        if (!isBackBlocked()) {
            super.goBack();
            webViewClient.setCancelled(true);
            titleBar.onBack();
        }
    }

    public void setHelper(ViewController helper) {
        this.helper = helper;
    }

    public void setModel(CouponNoneModel model) {
        this.model = model;
    }

    public void setPresenter(CouponNonePresenter presenter) {
        this.presenter = presenter;
    }

    public void setTitleBar(CouponNoneTitleBar titleBar) {
        this.titleBar = titleBar;
    }

    @Override
    protected void initListeners() {
        titleBar.getBackIcon().setOnClickListener(this);
        titleBar.getRightIcon().setOnClickListener(this);
        historyButton.setOnClickListener(this);
    }

    public void onDataChanged() {

    }

    public CouponNoneTitleBar getTitleBar() {
        return titleBar;
    }

    public CouponNoneModel getModel() {
        return model;
    }

    public CouponNonePresenter getPresenter() {
        return presenter;
    }

    public ViewController getHelper() {
        return helper;
    }

    @Override
    public void onPageLoaded() {
    }

    @Override
    public void onPageFailed() {
        webView.setVisibility(View.GONE);
    }

    /**
     * The help click cancels the web client before the title bar shows help.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceUtils.getViewId(context, "icon_right")) {
            webViewClient.setCancelled(true);
            titleBar.showHelp();
        } else if (id == ResourceUtils.getViewId(context, "icon_back")) {
            goBack();
        } else if (id == ResourceUtils.getViewId(context, "tv_view_history")) {
            // The history click is ignored until the presenter's task has finished and the model
            // holds at least one entry.
            boolean hasHistory = presenter.getTask().isFinished();
            if (hasHistory) {
                if (model.getHistory().size() > 0) {
                    titleBar.showHistory();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(
                ResourceUtils.getLayoutId(context, "nox_fragment_coupon_none"),
                container,
                false
        );

        initPresenters();
        initViews(rootView);
        initListeners();
        loadData();

        return rootView;
    }

    @Override
    public void onDestroy() {
        // The field is nulled after destroy so no later call reaches a destroyed WebView through
        // it.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Stops page loading and releases the WebView when the view is torn down; a view made
        // again brings its own. onDestroyView runs before onDestroy, so webView is still set here.
        webView.stopLoading();
        webView.destroy();
        super.onDestroyView();
    }

    /**
     * Passes the fragment's pause on to the WebView's own pause handling.
     */
    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    /**
     * Passes the fragment's resume on to the WebView.
     */
    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

}
