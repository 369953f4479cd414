package com.telvovex.sdk.common.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;

import com.telvovex.sdk.common.api.ApiCallback;
import com.telvovex.sdk.common.api.ResultCallback;
import com.telvovex.sdk.common.cache.BaseContext;
import com.telvovex.sdk.common.result.ApiResponse;
import com.telvovex.sdk.common.ui.listener.ActionListener;
import com.telvovex.sdk.common.ui.listener.DialogResultListener;
import com.telvovex.sdk.core.ContextRegistry;
import com.telvovex.sdk.noxpay.ui.nav.UserCenterPresenter;
import com.telvovex.sdk.share.callback.ShareCallback;
import com.telvovex.sdk.share.ui.session.ConfirmLauncher;
import com.telvovex.sdk.share.ui.session.NoticeSession;
import com.telvovex.sdk.share.ui.session.ShareLauncher;
import com.telvovex.sdk.share.ui.view.ConfirmChoiceDialog;
import com.telvovex.sdk.share.ui.widget.prompt.LoadPrompt;
import com.telvovex.sdk.ui.ball.controller.BallController;
import com.telvovex.sdk.ui.ball.controller.FloatWindowManager;
import com.telvovex.sdk.ui.common.activity.NoxActivity;
import com.telvovex.sdk.upgrade.callback.DialogCallback;
import com.telvovex.sdk.upgrade.ui.navigator.UpgradeIndexNavigator;
import com.telvovex.sdk.user.ui.presenter.BindPresenter;
import com.telvovex.sdk.user.ui.presenter.LoginPresenter;
import com.telvovex.sdk.utils.ResourceUtils;
import com.nox.client.entity.KSAppActiveLaunchEntity;
import com.nox.client.entity.KSAppForceUpgradeEntity;
import com.nox.client.entity.KSUserEntity;

import java.lang.ref.WeakReference;

/**
 * The core's one way into the UI: the sign-in dialogs, the exit confirm, alerts and messages, web
 * pages and notices in the SDK activity, the upgrade dialog, the loading prompt, and the float
 * ball, which follows the game's pause and resume.
 */
public class DialogManager {
    /** Cancel answer of the exit confirm; confirm answers 0. */
    public static final int CODE_EXIT_CANCELLED = 1;

    /** Set by noxResume / noxPause: whether the game is on screen. */
    public static boolean foreground;

    private static DialogManager instance;
    private static BallController ball;
    private static boolean loginCancelable;
    private static boolean configWatched;
    private static WeakReference<LoadPrompt> loading;
    private static WeakReference<DialogFragment> dialog;

    public static synchronized DialogManager getInstance() {
        if (instance == null) {
            instance = new DialogManager();
        }
        return instance;
    }

    // ---------------------- sign-in ----------------------

    public void showLoginDialog(Context context) {
        showDialog(context, null, true);
    }

    /**
     * The sign-in screens in the SDK activity; the callback gets the sign-in result once, through
     * NoxActivity.dispatchResult.
     */
    public void showDialog(Context context, ApiCallback<KSUserEntity> callback, boolean cancelable) {
        loginCancelable = cancelable;
        NoxActivity.start(context, new NoxActivity.Page() {
            @Override
            public void show(NoxActivity activity) {
                LoginPresenter.create(activity).show();
            }
        }, callback);
    }

    public void showCancelableDialog(Context context, ApiCallback<KSUserEntity> callback, boolean cancelable) {
        showDialog(context, callback, cancelable);
    }

    /** Whether the sign-in screens shown last may be left without signing in. */
    public static boolean isLoginCancelable() {
        return loginCancelable;
    }

    /** The bind-telephone guide with the given text; the callback gets the bind or skip result. */
    public void showAlert(Activity activity, String text, ApiCallback<KSUserEntity> callback) {
        BindPresenter.create(activity).show(text, callback);
    }

    // ---------------------- exit, messages ----------------------

    /** Exit confirm: confirm answers 0, cancel (or back) answers CODE_EXIT_CANCELLED. */
    public void showDialog(Context context, final ResultCallback callback) {
        Activity activity = (Activity) context;
        ConfirmChoiceDialog confirm = ConfirmChoiceDialog.create(ConfirmLauncher.create(activity));
        confirm.getModel().setTitle(getString(activity, "nox_exit_title"));
        confirm.getModel().setConfirmText(getString(activity, "nox_exit_confirm"));
        confirm.getModel().setCancelText(getString(activity, "nox_exit_cancel"));
        confirm.setCancelable(false);
        confirm.setListener(new DialogResultListener() {
            @Override
            public void onConfirmDismiss() {
                callback.finish(new ApiResponse(0));
            }

            @Override
            public void onCancelDismiss() {
                ApiResponse response = new ApiResponse(CODE_EXIT_CANCELLED);
                response.setMessage("用户取消退出");
                callback.finish(response);
            }
        });
        confirm.show(activity.getFragmentManager(), "nox_exit");
        remember(confirm);
    }

    /** A message the player only acknowledges. */
    public void showMessage(Activity activity, String message) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    // ---------------------- SDK activity pages ----------------------

    /** Opens the url in the SDK activity; back walks the page history, close closes. */
    public void showWebPage(Context context, final String url, final String title, final KSUserEntity user,
                            final ActionListener listener) {
        NoxActivity.start(context, new NoxActivity.Page() {
            @Override
            public void show(NoxActivity activity) {
                ShareLauncher.create(activity).showWithListener(url, title, user, listener);
            }
        });
    }

    /** The after-login activity notice in the SDK activity; the callback gets 0 once it closes. */
    public void showActivityDialog(Context context, final KSAppActiveLaunchEntity notice, final ShareCallback callback) {
        NoxActivity.start(context, new NoxActivity.Page() {
            @Override
            public void show(NoxActivity activity) {
                NoticeSession.create(activity).show(notice, callback);
            }
        });
    }

    /** The user centre in the SDK activity (a tap on the float ball). */
    public void onBallClicked(Context context) {
        NoxActivity.start(context, new NoxActivity.Page() {
            @Override
            public void show(NoxActivity activity) {
                UserCenterPresenter.create(activity).attachFragment();
            }
        });
    }

    public void showUpgradeDialog(Context context, KSAppForceUpgradeEntity entity, DialogCallback callback) {
        remember(UpgradeIndexNavigator.create(context).show(entity, callback));
    }

    // ---------------------- loading, dismiss ----------------------

    /** Shows the loading prompt, or with hide set dismisses it. */
    public static void showLoading(Context context, boolean hide) {
        LoadPrompt prompt = loading == null ? null : loading.get();
        if (prompt != null && prompt.isAdded()) {
            prompt.dismissAllowingStateLoss();
        }
        loading = null;
        if (hide || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        prompt = LoadPrompt.newInstance((Activity) context);
        prompt.show(((Activity) context).getFragmentManager(), "nox_loading");
        loading = new WeakReference<LoadPrompt>(prompt);
    }

    /** Closes what the SDK shows: the loading prompt, the last dialog and the SDK activity. */
    public static void dismiss(Context context) {
        showLoading(context, true);
        DialogFragment shown = dialog == null ? null : dialog.get();
        if (shown != null && shown.isAdded()) {
            shown.dismissAllowingStateLoss();
        }
        dialog = null;
        NoxActivity activity = NoxActivity.getCurrent();
        if (activity != null) {
            activity.finish();
        }
    }

    /** dismiss, and the float ball is removed for good (noxDestroy). */
    public static void dismissAll(Context context) {
        dismiss(context);
        if (ball != null) {
            ball.updateUI(12);
            ball.onDestroy();
            ball = null;
        }
    }

    // ---------------------- float ball ----------------------

    /**
     * Hands the game's state to the float ball: 1 (resume) shows it at the edge, 12 (pause) hides
     * it. The ball is made on the first show, once the SDK is initialised.
     */
    public static void dispatchState(int state) {
        if (ball == null) {
            BaseContext sdkContext = ContextRegistry.getContext();
            if (state == 12 || sdkContext == null) {
                return;
            }
            ball = FloatWindowManager.getInstance();
            ball.init(sdkContext.getHostContext());
            watchConfiguration(sdkContext.getHostContext());
        }
        ball.updateUI(state);
    }

    /** A rotation moves the ball to the same side of the new screen. */
    private static void watchConfiguration(Context context) {
        if (configWatched) {
            return;
        }
        configWatched = true;
        context.getApplicationContext().registerComponentCallbacks(new ComponentCallbacks() {
            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                if (ball != null) {
                    ball.onConfigurationChanged();
                }
            }

            @Override
            public void onLowMemory() {
            }
        });
    }

    public static BallController getBall() {
        return ball;
    }

    private static void remember(DialogFragment shown) {
        if (shown != null) {
            dialog = new WeakReference<DialogFragment>(shown);
        }
    }

    private static String getString(Context context, String name) {
        return context.getResources().getString(ResourceUtils.getStringId(context, name));
    }
}
