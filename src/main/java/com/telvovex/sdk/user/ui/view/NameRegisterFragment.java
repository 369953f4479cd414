/*
 * Hosts the name-based registration form. It inflates the layout once, hands it to the controller,
 * and puts focus on the name field. setController must be called before the view is created.
 */
package com.telvovex.sdk.user.ui.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvovex.sdk.common.ui.view.CommonFragment;
import com.telvovex.sdk.utils.ResourceUtils;

public class NameRegisterFragment extends CommonFragment {

    private NameRegisterViewAdapter controller;

    private View rootView;

    public static NameRegisterFragment create() {
        return new NameRegisterFragment();
    }

    public void setController(NameRegisterViewAdapter controller) {
        this.controller = controller;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // When restoring from saved state, nothing is inflated or focused here, and the cached
        // rootView is returned as it stands.
        if (savedInstanceState == null) {
            // The inflated view is cached, so a later call on the same instance reuses it without
            // attaching the controller again.
            if (rootView == null) {
                rootView = inflater.inflate(ResourceUtils.getLayoutId(context, "nox_fragment_name_register"), container, false);
                controller.attach(rootView);
            }
            rootView.requestFocus();
            controller.focusName();
        }
        return rootView;
    }
}
