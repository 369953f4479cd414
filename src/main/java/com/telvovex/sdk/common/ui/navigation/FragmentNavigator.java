package com.telvovex.sdk.common.ui.navigation;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

/**
 * Moves between the pages of the SDK activity. The first page fills the empty container; every
 * later page is pushed on the back stack, so back returns to the page below it, and back on the
 * first page finishes the activity.
 */
public class FragmentNavigator {

    public static void show(Activity activity, int containerId, Fragment fragment) {
        commit(activity, containerId, fragment, FragmentTransaction.TRANSIT_NONE);
    }

    /** Pushes the page with the open transit (the web pages animate on it; back plays close). */
    public static void replaceFragment(Activity activity, int containerId, Fragment fragment) {
        commit(activity, containerId, fragment, FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
    }

    public static void back(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        FragmentManager manager = activity.getFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
        } else {
            activity.finish();
        }
    }

    public static void dismiss(Activity activity, DialogFragment dialog) {
        if (dialog != null && dialog.isAdded()) {
            dialog.dismissAllowingStateLoss();
        }
    }

    private static void commit(Activity activity, int containerId, Fragment fragment, int transit) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        FragmentManager manager = activity.getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.setTransition(transit);
        boolean first = manager.findFragmentById(containerId) == null;
        transaction.replace(containerId, fragment);
        if (!first) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
    }
}
