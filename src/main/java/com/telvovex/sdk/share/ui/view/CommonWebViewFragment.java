/*
 * Shows a page in a web view for a ShareLauncher and routes the toolbar's back and close icons to
 * page history or to closing. When its view is created it fills in a missing launcher or model,
 * checks the model's URL and loads it with a JavaScript bridge bound to that same URL. It also
 * feeds load progress to the launcher's progress bar and takes the icon clicks. closeFragment and
 * cancelFragment differ only in which listener hooks they call around finishing the activity (full
 * screen) or hiding the launcher.
 */
package com.telvovex.sdk.share.ui.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.FragmentTransaction;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.telvovex.sdk.common.ui.format.KeyboardUtil;
import com.telvovex.sdk.common.ui.listener.ActionListener;
import com.telvovex.sdk.common.ui.view.CommonFragment;
import com.telvovex.sdk.share.ui.model.Response;
import com.telvovex.sdk.share.ui.format.TimeFormatter;
import com.telvovex.sdk.share.ui.session.ShareLauncher;
import com.telvovex.sdk.common.http.HttpClient;
import com.telvovex.sdk.utils.ActivityHelper;
import com.telvovex.sdk.utils.Logger;
import com.telvovex.sdk.utils.ResourceUtils;

public class CommonWebViewFragment extends BaseWebViewFragment implements View.OnClickListener, NoticeCallback {
    private static final String TAG = CommonWebViewFragment.class.getName();
    private ShareLauncher launcher;
    private Response shareModel;
    private View rootView;
    private ActionListener listener;
    public ObjectAnimator openEnterAnimator2;
    public ObjectAnimator openExitAnimator2;
    public ObjectAnimator closeEnterAnimator2;
    public ObjectAnimator closeExitAnimator2;

    /**
     * The normal entry point; a fragment rebuilt by the framework through the no-arg constructor
     * has neither field and relies on ensureInitialized.
     */
    public static CommonWebViewFragment create(ShareLauncher launcher) {
        CommonWebViewFragment commonWebViewFragment = new CommonWebViewFragment();
        commonWebViewFragment.setLauncher(launcher);
        commonWebViewFragment.setShareModel(new Response());
        return commonWebViewFragment;
    }

    /**
     * Uses the activity saved in onAttach to build a new launcher; that launcher makes a fragment
     * of its own, but here only its activity, views and flag are used.
     */
    private void ensureInitialized() {
        if (launcher == null) {
            ShareLauncher launcher = ShareLauncher.create(noxActivity);
            setLauncher(launcher);
        }
        if (this.getShareModel() == null) {
            setShareModel(new Response());
        }
    }

    private void initWebView() {
        webView = (WebView) rootView.findViewById(ResourceUtils.getId(context, "webview"));
        KeyboardUtil.setupWebView(webView);
        final Resources resources = launcher.getActivity().getResources();
        // the bridge answers only pages of the origin of the page loaded below, not pages linked from it
        String pageUrl = HttpClient.toServer(TimeFormatter.isValidUrl(shareModel.getUrl()) ? shareModel.getUrl() : "https://events.sdkportal.example/404");
        // The bridge gets the same pageUrl that is loaded at the end, so an invalid model URL is
        // replaced by the fallback page for both; the bridge's JavaScript name comes from the
        // "nox_sdk" string resource.
        webView.addJavascriptInterface(new WebAppInterface(launcher.getActivity(), this, webView, pageUrl), resources.getString(ResourceUtils.getStringId(context, "nox_sdk")));
        webView.setWebViewClient(new WebClient());
        webView.setWebChromeClient(new NoticeChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // show at least 20% so the bar is visible right away
                if (newProgress <= 20) {
                    animateProgress(launcher.getProgressBar(), 20);
                } else {
                    animateProgress(launcher.getProgressBar(), newProgress);
                }
            }

        });
        KeyboardUtil.setupUser(shareModel.getUser());
        webView.loadUrl(pageUrl);
    }

    /**
     * The icons belong to the shared toolbar, so each view creation points them at this fragment.
     */
    private void bindClickListeners() {
        launcher.getBackIcon().setOnClickListener(this);
        launcher.getCloseIcon().setOnClickListener(this);
    }

    public Response getShareModel() {
        return shareModel;
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public void setShareModel(Response shareModel) {
        this.shareModel = shareModel;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == ResourceUtils.getId(context, "icon_back")) {
            handleBack();
        } else if (viewId == ResourceUtils.getId(context, "icon_close")) {
            closeFragment();
        }
    }

    public void setLauncher(ShareLauncher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach has already stored noxActivity by the time onCreate runs.
        ActivityHelper.prepare(noxActivity);
    }

    @Override
    public Animator onCreateAnimator(int tranist, boolean enter, int nextAnim) {
        Logger.debug(TAG, "transit=" + tranist + ",enter=" + enter + ",nextAnim=" + nextAnim);
        if (tranist == FragmentTransaction.TRANSIT_FRAGMENT_OPEN) {
            if (enter) {
                return openEnterAnimator2;
            } else {
                return this.openExitAnimator2;
            }
        } else if (tranist == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE) {
            if (enter) {
                return closeEnterAnimator2;
            } else {
                return closeExitAnimator2;
            }
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(ResourceUtils.getLayoutId(context, "nox_fragment_webview"), container, false);
        // The launcher and model must exist before initWebView reads them, and the web view must
        // exist before the icons can act on it.
        ensureInitialized();
        initWebView();
        bindClickListeners();
        return rootView;
    }

    @Override
    public void onShare(String url, String feedId) {

    }

    @Override
    public void onOpen(String url, String feedId) {

    }

    @Override
    public void handleBack() {
        Logger.debug(TAG, "handleWebViewBack");
        CommonFragment.hideKeyboard();
        if (webView.canGoBack()) {
            webView.goBack();
            if (webView.canGoBack() && launcher.getCloseIcon().getVisibility() != View.VISIBLE) {
                launcher.getCloseIcon().setVisibility(View.VISIBLE);
            }
        } else {
            closeFragment();
        }
    }

    @Override
    public void closeFragment() {
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        if (listener != null) {
            listener.onBeforeClose();
        }
        if (launcher.isFullScreen()) {
            launcher.getActivity().finish();
        } else {
            launcher.hide();
        }
        if (listener != null) {
            listener.onAfterClose();
        }
    }

    @Override
    public void cancelFragment() {
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        if (listener != null) {
            listener.onBeforeCancel();
        }
        if (launcher.isFullScreen()) {
            launcher.getActivity().finish();
        } else {
            launcher.hide();
        }
        if (listener != null) {
            listener.onAfterCancel();
        }
    }

    @Override
    public void clearAnimators() {
        openEnterAnimator2 = null;
        openExitAnimator2 = null;
        closeEnterAnimator2 = null;
        closeExitAnimator2 = null;
    }

    @Override
    public void onViewShown() {

    }

    @Override
    public void onViewHidden() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
