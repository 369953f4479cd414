/*
 * Hosts a WebView page with a two-tab bar placed in the toolbar instead of the title, switching
 * between the gift list and my-gift URLs held by GiftModel. onCreateView fills in missing
 * collaborators, builds the tab bar and WebView, syncs cookies, loads the gift list and then binds
 * listeners. Tapping a tab checks its toggle, and onCheckedChanged loads that tab's URL and clears
 * history shortly after. Back steps through WebView history before closing the page.
 */
package com.telvovex.sdk.payment.ui.view;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.telvovex.sdk.common.ui.format.KeyboardUtil;
import com.telvovex.sdk.common.ui.view.CommonFragment;
import com.telvovex.sdk.payment.ui.jsinterface.GiftInterface;
import com.telvovex.sdk.payment.ui.model.GiftModel;
import com.telvovex.sdk.payment.ui.page.GiftPage;
import com.telvovex.sdk.share.ui.view.BaseWebViewFragment;
import com.telvovex.sdk.share.ui.view.NoticeCallback;
import com.telvovex.sdk.share.ui.view.NoticeChromeClient;
import com.telvovex.sdk.share.ui.view.WebClient;
import com.telvovex.sdk.common.http.HttpClient;
import com.telvovex.sdk.utils.Logger;
import com.telvovex.sdk.utils.ResourceUtils;

public class GiftWebViewFragment extends BaseWebViewFragment implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener, NoticeCallback {
	private static final String TAG = GiftWebViewFragment.class.getName();

	// 界面角色
	private GiftPage ui;

	// 数据
	private GiftModel giftModel;

	// 视图及组件
	private View rootView;
	private LinearLayout tabBar, leftTab, rightTab;
	private ToggleButton leftToggle, rightToggle;

	private GiftInterface giftInterface;

	/**
	 * Last value passed to animateProgress, after clamping to the range 10 to 50.
	 */
	private int progress;

	public static GiftWebViewFragment newInstance(GiftPage page) {
		GiftWebViewFragment fragment = new GiftWebViewFragment();
		fragment.setUi(page);
		GiftModel model = new GiftModel();
		fragment.setGiftModel(model);
		return fragment;
	}

	/**
	 * Fallbacks for a fragment not created through newInstance; the page is built from
	 * noxActivity.
	 */
	private void initModel() {
		if (ui == null) {
			ui = GiftPage.create(noxActivity);
			setUi(ui);
		}

		if (getGiftModel() == null) {
			setGiftModel(new GiftModel());
		}
	}

	private void initViews() {
		Resources res = ui.getActivity().getResources();
		ui.getTitleView().setVisibility(View.GONE);
		// 封装TAB
		tabBar = (LinearLayout) View.inflate(getActivity(), ResourceUtils.getLayoutId(context, "nox_toolbar_tab"), null);
		// 将TAB加入工具栏并居中
		ui.getToolbar().addView(tabBar, 3);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tabBar.getLayoutParams();
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		// TAB定位
		leftToggle = (ToggleButton) tabBar.findViewById(ResourceUtils.getViewId(context, "tb_left"));
		rightToggle = (ToggleButton) tabBar.findViewById(ResourceUtils.getViewId(context, "tb_right"));
		leftTab = (LinearLayout) tabBar.findViewById(ResourceUtils.getViewId(context, "ll_tab_left"));
		rightTab = (LinearLayout) tabBar.findViewById(ResourceUtils.getViewId(context, "ll_tab_right"));
		setTabTitles(res.getString(ResourceUtils.getStringId(context, "nox_gift_list")),
				res.getString(ResourceUtils.getStringId(context, "nox_my_gift")));
		// 加载WebView
		webView = (WebView) rootView.findViewById(ResourceUtils.getViewId(context, "webview"));
		KeyboardUtil.setupWebView(webView);
		// The interface is exposed to page scripts under the name held in the nox_gift string.
		webView.addJavascriptInterface(getGiftInterface(), res.getString(ResourceUtils.getStringId(context, "nox_gift")));
		webView.setWebViewClient(new WebClient());
		webView.setWebChromeClient(new NoticeChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				Logger.debug(TAG, "newProgress=" + newProgress);
				progress = newProgress;
				// Clamps to the range 10 to 50 before animating: 5 gives 10, 30 stays 30 and 80
				// gives 50.
				if (newProgress <= 10) {
					progress = 10;
				}
				if (newProgress > 50) {
					progress = 50;
				}
				animateProgress(ui.getProgressBar(), progress);
			}
		});
		// Cookies are synced for the same server URL before the first load requests it.
		KeyboardUtil.syncCookies(HttpClient.toServer(giftModel.getGiftListUrl()), giftModel.getCookieKey(), giftModel.getCookieValue());
		webView.loadUrl(HttpClient.toServer(giftModel.getGiftListUrl()));
	}

	private void bindListeners() {
		ui.getBackIcon().setOnClickListener(this);
		leftTab.setClickable(true);
		rightTab.setClickable(true);
		leftTab.setOnClickListener(this);
		rightTab.setOnClickListener(this);
		leftToggle.setOnCheckedChangeListener(this);
		rightToggle.setOnCheckedChangeListener(this);
	}
	
	/**
	 * Clears WebView history 200 ms after being posted, which follows each tab's loadUrl. This way
	 * handleBack's canGoBack check does not lead back into the other tab's pages.
	 */
	private void clearHistoryDelayed() {
		// 执行清除历史记录任务
		webView.postDelayed(new Runnable() {
			@Override
			public void run() {
				webView.clearHistory();
			}
		}, 200);
	}

	public GiftPage getUi() {
		return ui;
	}

	public void setUi(GiftPage ui) {
		this.ui = ui;
	}

	public GiftModel getGiftModel() {
		return giftModel;
	}

	public void setGiftModel(GiftModel giftModel) {
		this.giftModel = giftModel;
	}

	/**
	 * The same text is set as label, on-text and off-text, so a toggle keeps its title in either
	 * state.
	 */
	public void setTabTitles(String left, String right) {
		ui.getTitleView().setVisibility(View.GONE);
		tabBar.setVisibility(View.VISIBLE);
		
		leftToggle.setText(left);
		leftToggle.setTextOn(left);
		leftToggle.setTextOff(left);

		rightToggle.setText(right);
		rightToggle.setTextOn(right);
		rightToggle.setTextOff(right);
	}

	/**
	 * Created once and reused, and bound back to this fragment through setView.
	 */
	public GiftInterface getGiftInterface() {
		if (giftInterface == null) {
			giftInterface = new GiftInterface(ui.getActivity());
			giftInterface.setView(this);
		}
		return giftInterface;
	}

	public void showTitle(String title) {
		ui.getTitleView().setVisibility(View.VISIBLE);
		ui.getTitleView().setText(title);
		tabBar.setVisibility(View.GONE);
	}
	
	/**
	 * Detaches the tab bar from the toolbar, whereas showTitle only hides it.
	 */
	public void removeTabs() {
		ui.getTitleView().setVisibility(View.VISIBLE);
		ui.getToolbar().removeView(tabBar);
	}

	@Override
	public void onNoticeSuccess(String json, String msg) {

	}

	@Override
	public void onNoticeFail(String json, String msg) {

	}

	/**
	 * Steps back in WebView history while any exists; otherwise closes the page.
	 */
	@Override
	public void handleBack() {
		CommonFragment.hideKeyboard();
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			closePage();
		}
	}

	@Override
	public void closePage() {
		if (progressAnimator != null) {
			progressAnimator.cancel();
		}
		ui.close();
	}

	@Override
	public void onWebStart() {

	}

	@Override
	public void onWebFinish() {

	}

	@Override
	public void onWebError() {

	}

	/**
	 * Only a toggle becoming checked acts. It is disabled so tapping cannot uncheck it, and the
	 * other toggle is re-enabled and unchecked. That unchecking fires this method again with
	 * isChecked false, which both branches ignore.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int id = buttonView.getId();
		if (id == ResourceUtils.getViewId(context, "tb_left") && isChecked) {
			leftToggle.setEnabled(false);
			rightToggle.setEnabled(true);
			rightToggle.setChecked(false);
			webView.loadUrl(HttpClient.toServer(giftModel.getGiftListUrl()));
			clearHistoryDelayed();
		}
		if (id == ResourceUtils.getViewId(context, "tb_right") && isChecked) {
			rightToggle.setEnabled(false);
			leftToggle.setEnabled(true);
			leftToggle.setChecked(false);
			webView.loadUrl(HttpClient.toServer(giftModel.getMyGiftUrl()));
			clearHistoryDelayed();
		}
	}

	/**
	 * Tab containers forward taps to their toggles. Checking a toggle that is already checked
	 * triggers no change callback, so the page is not reloaded.
	 */
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == ResourceUtils.getViewId(context, "ll_tab_left")) {
			leftToggle.setChecked(true);
		} else if (id == ResourceUtils.getViewId(context, "ll_tab_right")) {
			rightToggle.setChecked(true);
		} else if (id == ResourceUtils.getViewId(context, "icon_back")) {
			handleBack();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(
				ResourceUtils.getLayoutId(context, "nox_fragment_webview"), container,
				false);
		// initModel comes before initViews, which reads ui and giftModel and needs rootView.
		// bindListeners uses the tabs that initViews finds.
		initModel();
		initViews();
		bindListeners();
		return rootView;
	}

}
