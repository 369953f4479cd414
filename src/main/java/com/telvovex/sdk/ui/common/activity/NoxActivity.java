package com.telvovex.sdk.ui.common.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvovex.sdk.common.api.ApiCallback;
import com.telvovex.sdk.common.result.ApiResponse;
import com.telvovex.sdk.common.ui.view.CommonFragment;
import com.telvovex.sdk.payment.ui.page.ConsumePresenter;
import com.telvovex.sdk.utils.ResourceUtils;

import java.lang.ref.WeakReference;

/**
 * The SDK's own activity. It hosts every full-screen SDK page (user centre, web pages, notices, the
 * pay screen) in fragment_root under a toolbar (icon_back, title, icon_close, icon_right) and a
 * progress bar. The page to open is handed over by start(Context, Page), or by the "nox_page"
 * extra "consume" for the pay screen.
 */
public class NoxActivity extends Activity {
    public static final String EXTRA_PAGE = "nox_page";
    public static final String PAGE_CONSUME = "consume";

    /** Opens the first page of a new SDK activity. */
    public interface Page {
        void show(NoxActivity activity);
    }

    private static Page pendingPage;
    private static ApiCallback pendingResult;
    private static WeakReference<NoxActivity> current;

    private RelativeLayout rootLayout;
    private RelativeLayout toolbar;
    private ProgressBar progressBar;
    private ImageView iconBack;
    private ImageView iconClose;
    private ImageView iconRight;
    private TextView titleView;
    private ApiCallback resultCallback;

    public static void start(Context context, Page page) {
        start(context, page, null);
    }

    /** Like start(Context, Page); the page answers the callback once with dispatchResult. */
    public static void start(Context context, Page page, ApiCallback resultCallback) {
        pendingPage = page;
        pendingResult = resultCallback;
        Intent intent = new Intent(context, NoxActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The SDK activity on screen, or null. */
    public static NoxActivity getCurrent() {
        return current == null ? null : current.get();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId(this, "nox_activity_main"));
        current = new WeakReference<NoxActivity>(this);
        rootLayout = (RelativeLayout) findViewById(ResourceUtils.getId(this, "rl_root"));
        toolbar = (RelativeLayout) findViewById(ResourceUtils.getId(this, "rl_toolbar"));
        progressBar = (ProgressBar) findViewById(ResourceUtils.getId(this, "progress_bar"));
        iconBack = (ImageView) findViewById(ResourceUtils.getId(this, "icon_back"));
        iconClose = (ImageView) findViewById(ResourceUtils.getId(this, "icon_close"));
        iconRight = (ImageView) findViewById(ResourceUtils.getId(this, "icon_right"));
        titleView = (TextView) findViewById(ResourceUtils.getId(this, "title"));

        // A recreated activity gets its pages back from the fragment manager.
        if (savedInstanceState != null) {
            return;
        }
        if (PAGE_CONSUME.equals(getIntent().getStringExtra(EXTRA_PAGE))) {
            ConsumePresenter.create(this).show();
            return;
        }
        Page page = pendingPage;
        pendingPage = null;
        resultCallback = pendingResult;
        pendingResult = null;
        if (page != null) {
            page.show(this);
        } else {
            finish();
        }
    }

    /**
     * Back goes to the page shown: an SDK page handles it in goBack(); any other page (the web
     * pages) through the toolbar's back icon it listens to.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getFragmentManager().findFragmentById(ResourceUtils.getId(this, "fragment_root"));
        if (fragment instanceof CommonFragment) {
            ((CommonFragment) fragment).goBack();
        } else if (fragment != null && iconBack.hasOnClickListeners()) {
            iconBack.performClick();
        } else {
            super.onBackPressed();
        }
    }

    /** Delivers the page's result to the callback given to start, once. */
    @SuppressWarnings("unchecked")
    public void dispatchResult(ApiResponse response) {
        ApiCallback callback = resultCallback;
        resultCallback = null;
        if (callback != null) {
            callback.finish(response);
        }
    }

    @Override
    protected void onDestroy() {
        if (current != null && current.get() == this) {
            current = null;
        }
        super.onDestroy();
    }

    public RelativeLayout getRootLayout() {
        return rootLayout;
    }

    public RelativeLayout getToolbar() {
        return toolbar;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public ImageView getIconBack() {
        return iconBack;
    }

    public ImageView getIconClose() {
        return iconClose;
    }

    public ImageView getIconRight() {
        return iconRight;
    }

    public TextView getTitleView() {
        return titleView;
    }
}
