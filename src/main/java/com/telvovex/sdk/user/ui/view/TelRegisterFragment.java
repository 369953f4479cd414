/*
 * Shows the telephone registration form as a child fragment. The first onCreateView inflates its
 * layout and hands it to the adapter given through setController. Later calls return the same
 * cached view, so the form's contents and bindings carry over between tab switches.
 */
package com.telvovex.sdk.user.ui.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvovex.sdk.common.ui.view.CommonFragment;
import com.telvovex.sdk.utils.ResourceUtils;

public class TelRegisterFragment extends CommonFragment {

    private View view;
    private TelRegisterViewAdapter controller;

    public static TelRegisterFragment newInstance() {
        return new TelRegisterFragment();
    }

    public void setController(TelRegisterViewAdapter controller) {
        this.controller = controller;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflation and attach happen only when there is no saved state, and setController must
        // have been called first.
        if (savedInstanceState == null) {
            if (view == null) {
                view = inflater.inflate(ResourceUtils.getLayoutId(context,
                        "nox_fragment_tel_register"), container, false);
                controller.attach(view);
            }
            view.requestFocus();
        }
        return view;
    }

}
