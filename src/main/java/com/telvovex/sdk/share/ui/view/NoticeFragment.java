/*
 * Shows a notice page, loaded from the notice's action URL, in a WebView that stays hidden behind
 * a loading view until it is ready, and closes through the NoticeSession. onCreateView inflates
 * the layout, builds missing dependencies, sets up the WebView with a JavaScript bridge and client
 * callbacks, and then starts the load. The content fades in only after both onShow and
 * onContentReady have arrived. A timeout closes the fragment if the web client has not been
 * stopped by then. The flags contentReady, pageShown, promptShown and closed are shared by these
 * callbacks, the delayed runnables and close, so the fade-in and the session close each happen at
 * most once.
 */
package com.telvovex.sdk.share.ui.view;

import android.animation.ObjectAnimator;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telvovex.sdk.common.ui.handler.WeakHandler;
import com.telvovex.sdk.common.http.HttpClient;
import com.telvovex.sdk.common.ui.format.DensityUtils;
import com.telvovex.sdk.common.ui.format.KeyboardUtil;
import com.telvovex.sdk.common.ui.format.ScreenInfo;
import com.telvovex.sdk.common.ui.view.CommonFragment;
import com.telvovex.sdk.share.ui.listener.NoticeListener;
import com.telvovex.sdk.share.ui.model.NoticePresenter;
import com.telvovex.sdk.share.ui.format.TimeFormatter;
import com.telvovex.sdk.share.ui.session.NoticeSession;
import com.telvovex.sdk.utils.Logger;
import com.telvovex.sdk.utils.ResourceUtils;

public class NoticeFragment extends CommonFragment implements NoticeListener, NoticeCallback{
    /**
     * Holds the fragment weakly and posts both the timeout and the delayed fade-in.
     */
    private WeakHandler<NoticeFragment> handler = new WeakHandler<NoticeFragment>(this);
    private NoticePresenter presenter;
    private NoticeSession session;
    private NoticeWebViewClient webClient;
    private View rootView;
    private WebView webView;
    /**
     * Created lazily by getTimeoutTask and kept so that onDestroyView can remove the same
     * instance.
     */
    private Runnable timeoutTask;
    private RelativeLayout loadingLayout;
    private LinearLayout contentLayout;
    private RelativeLayout noticeLayout;

    /**
     * contentReady and pageShown are reset on each load; both must be true before the fade-in is
     * scheduled.
     */
    private boolean contentReady;
    private boolean pageShown;
    /**
     * Set when the fade-in runs, so a repeated ready signal cannot run it a second time.
     */
    private boolean promptShown;
    /**
     * Guards close so the client, the page load and the session are shut down once; it also
     * cancels a fade-in that is still pending.
     */
    private boolean closed;

    @Override
    protected void initListeners() {

    }

    public static NoticeFragment newInstance(NoticeSession session) {
        NoticeFragment fragment = new NoticeFragment();
        fragment.setSession(session);
        NoticePresenter noticePresenter = new NoticePresenter();
        fragment.setPresenter(noticePresenter);
        return fragment;
    }

    private void bindViews(View rootView) {
        noticeLayout = (RelativeLayout) rootView.findViewById(ResourceUtils.getId(context,"rl_notice"));
        contentLayout = (LinearLayout) rootView.findViewById(ResourceUtils.getId(context,"ll_content"));
        loadingLayout = (RelativeLayout) rootView.findViewById(ResourceUtils.getId(context,"rl_loading"));
        webView = (WebView) rootView.findViewById(ResourceUtils.getId(context,"webview"));

        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.setHorizontalScrollBarEnabled(false);
        KeyboardUtil.setupWebView(webView);
        Resources res = session.getActivity().getResources();
        // Exposes a WebAppInterface, with this fragment as its callback, to page scripts under the
        // name held in the nox_sdk string resource.
        webView.addJavascriptInterface(new WebAppInterface(session.getActivity(), this),res.getString(ResourceUtils.getStringId(context,"nox_sdk")));

        // The client reports page events back through setCallback(this) and carries the stopped
        // flag that the timeout checks.
        webClient = new NoticeWebViewClient();
        webClient.setCallback(this);
        webView.setWebViewClient(webClient);
        webView.setWebChromeClient(new NoticeChromeClient());
    }

    private void initDependencies() {
        if (session == null) {
            setSession(session = NoticeSession.create(userSession));
        }

        if (getPresenter() == null) {
            setPresenter(new NoticePresenter());
        }

        if (handler == null) {
            handler = new WeakHandler<NoticeFragment>(this);
        }
    }

    private void loadContent() {
        Resources res = session.getActivity().getResources();
        // With auto height, the content and the web view wrap the page, and the notice layout is
        // padded by orientation. Landscape uses 72 dp at the sides and 16 dp at top and bottom;
        // portrait uses 16 dp all round.
        if (presenter.isAutoHeight()) {
            contentLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            webView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

            ScreenInfo screenInfo = ScreenInfo.getInstance(session.getActivity());
            if (screenInfo.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                int paddingTopAndBottom = DensityUtils.dip2px(16.0f, screenInfo.density);
                int paddingLeftAndRight = DensityUtils.dip2px(72.0f, screenInfo.density);
                noticeLayout.setPadding(paddingLeftAndRight, paddingTopAndBottom, paddingLeftAndRight,
                        paddingTopAndBottom);
            } else {
                int paddingTopAndBottom = DensityUtils.dip2px(16.0f, screenInfo.density);
                int paddingLeftAndRight = DensityUtils.dip2px(16.0f, screenInfo.density);
                noticeLayout.setPadding(paddingLeftAndRight, paddingTopAndBottom, paddingLeftAndRight,
                        paddingTopAndBottom);
            }
            noticeLayout.requestLayout();
        }
        // Reset before loading so that ready signals from an earlier load do not count.
        contentReady = false;
        pageShown = false;
        // An empty action URL closes the notice without loading anything or starting the timeout.
        if (!TimeFormatter.isNotEmpty(presenter.getNotice().getActUrl())) {
            close();
        } else {
            // 加载公告，并开启延时关闭
            webView.loadUrl(HttpClient.toServer(presenter.getNotice().getActUrl()));
            // The delay comes from the nox_webview_timeout integer resource and is taken in
            // milliseconds, as postDelayed expects.
            handler.postDelayed(getTimeoutTask(), res.getInteger(ResourceUtils.getIntegerId(context,"nox_webview_timeout")));
        }
    }

    @Override
    public void onLoadError(String msg, String Url) {
        // Marking the client stopped makes the pending timeout skip its close, and the session
        // handles the error instead.
        webClient.setStopped(true);
        session.onLoadError(msg, Url);
    }

    @Override
    public void onRedirect(String msg, String Url) {
        Logger.debug(TAG, "onRedirectView");
        webClient.setStopped(true);
        session.onRedirect(msg, Url);
    }

    @Override
    public void close() {
        // super.close runs on every call; only the teardown below is guarded by closed.
        super.close();
        if (!closed) {
            webClient.setStopped(true);
            webView.stopLoading();
            session.close();
            closed = true;
        }
    }

    /**
     * 页面和内容都就绪后延迟显示
     */
    private void showWhenReady() {
        Logger.debug(TAG, "onShow");
        // Called from both onShow and onContentReady, so only the later of the two schedules the
        // fade-in.
        if (pageShown && contentReady) {
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Checked again when the delay ends, because the notice may have closed or
                    // already been shown in the meantime.
                    if (!closed && !promptShown) {
                        Logger.debug(TAG, "onShow now!");
                        promptShown = true;
                        loadingLayout.setVisibility(View.GONE);
                        // Switches the WebView to a software layer, then fades the content layout
                        // from alpha 0 to 1 over 1000 ms.
                        webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
                        ObjectAnimator.ofFloat(contentLayout, "alpha", 0f, 1f)
                                .setDuration(1000).start();
                    }
                }
            }, session.getActivity().getResources().getInteger(ResourceUtils.getIntegerId(context,"nox_prompt_delay_time_loading")));
        }
    }

    @Override
    public void onDismiss() {
        close();
    }

    @Override
    public void onDismissRequest() {
        close();
    }

    @Override
    public void onPageStarted() {}

    @Override
    public void onShow() {
        pageShown = true;
        showWhenReady();
    }

    @Override
    public void onFinish() {
        onClose();
    }
    /**
     * Returns the same Runnable on every call, so the instance that was posted is the one
     * removeCallbacks can find.
     */
    public Runnable getTimeoutTask() {
        if (timeoutTask == null) {
            timeoutTask = new Runnable() {

                @Override
                public void run() {
                    // If the client was already stopped, for example by onLoadError, onRedirect or
                    // close, the timeout does nothing.
                    if (!webClient.isStopped()) {
                        Logger.debug(TAG, "超时关闭！");
                        close();
                    }
                }
            };
        }
        return timeoutTask;
    }

    @Override
    public void onContentReady() {
        contentReady = true;
        showWhenReady();
    }

    @Override
    public void onClose() {
        close();
    }
    public NoticePresenter getPresenter() {
        return presenter;
    }
    public void setPresenter(NoticePresenter presenter) {
        this.presenter = presenter;
    }
    public void setSession(NoticeSession session) {
        this.session = session;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(ResourceUtils.getLayoutId(context,"nox_fragment_notice"), container, false);
        initDependencies();
        bindViews(rootView);
        initListeners();
        // Reset for each new view before loadContent, which may call close straight away when the
        // URL is empty.
        closed = false;
        loadContent();

        return rootView;
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed and released here, after onDestroyView has removed the handler
        // callbacks that touch it.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
        }
        // the delayed show too: it would run on the web view released at onDestroy
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }
    @Override
    public void onPause() {
        super.onPause();
        // Forwards the fragment's pause and resume to the WebView so it pauses and resumes along
        // with the fragment.
        webView.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

}
