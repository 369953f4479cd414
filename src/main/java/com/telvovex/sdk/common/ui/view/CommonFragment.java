package com.telvovex.sdk.common.ui.view;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvovex.sdk.common.ui.format.KeyboardUtil;
import com.telvovex.sdk.ui.common.activity.NoxActivity;

import java.lang.ref.WeakReference;

/**
 * Base of every page shown in the SDK activity. It keeps the host activity (userSession), the
 * context used for resource look-ups and a back guard: the first back or close marks the page
 * closed, so later presses do nothing until the view is built again.
 */
public abstract class CommonFragment extends Fragment {
    protected final String TAG = getClass().getName();

    private static WeakReference<Activity> currentActivity;

    protected Context context;
    protected NoxActivity userSession;
    protected View rootView;

    private boolean closed;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        if (activity instanceof NoxActivity) {
            userSession = (NoxActivity) activity;
        }
        currentActivity = new WeakReference<Activity>(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        closed = false;
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        currentActivity = new WeakReference<Activity>(getActivity());
    }

    /** Binds the page's click listeners; pages call it once their views are bound. */
    protected void initListeners() {
    }

    /** Back pressed: hides the keyboard and closes the page once. */
    public void goBack() {
        hideKeyboard();
        close();
    }

    public void close() {
        closed = true;
    }

    /** True once back or close has been handled for the current view. */
    public boolean isBackBlocked() {
        return closed;
    }

    /** Hides the soft keyboard of the page shown last. */
    public static void hideKeyboard() {
        Activity activity = currentActivity == null ? null : currentActivity.get();
        if (activity != null && activity.getWindow() != null) {
            View focus = activity.getCurrentFocus();
            KeyboardUtil.hideSoftInput(focus != null ? focus : activity.getWindow().getDecorView());
        }
    }
}
