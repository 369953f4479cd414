package com.telvovex.sdk.payment.ui.page;

import com.telvovex.sdk.common.ui.navigation.FragmentNavigator;
import com.telvovex.sdk.payment.ui.model.ConsumeState;
import com.telvovex.sdk.payment.ui.view.ConsumeFragment;
import com.telvovex.sdk.payment.ui.view.SelectPreferentialWayFragment;
import com.telvovex.sdk.ui.common.activity.NoxActivity;

/**
 * Opener of the preferential way picker. The chosen way goes back to the pay screen, which redraws
 * its price when it is shown again.
 */
public class PreferentialWayPage extends ToolbarPage {
    private ConsumeFragment target;
    private SelectPreferentialWayFragment fragment;

    public static PreferentialWayPage create(NoxActivity activity) {
        PreferentialWayPage page = new PreferentialWayPage();
        page.bindToolbar(activity);
        page.fragment = SelectPreferentialWayFragment.newInstance(page);
        return page;
    }

    public void show(ConsumeFragment target) {
        this.target = target;
        ConsumeState state = target.getConsumeState();
        fragment.getModel().setSelectionType(state.getSelectionType());
        fragment.getModel().setEnabledTypes(state);
        showPage(fragment);
    }

    public void back() {
        FragmentNavigator.back(activity);
    }

    /** Applies the way chosen in the picker to the pay screen and returns to it. */
    public void finishSelection() {
        if (target != null && fragment.getModel().getSelectionType() != target.getConsumeState().getSelectionType()) {
            target.setSelectionType(fragment.getModel().getSelectionType());
        }
        FragmentNavigator.back(activity);
    }
}
