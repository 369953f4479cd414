package com.telvovex.sdk.payment.ui.page;

import com.telvovex.sdk.common.ui.navigation.FragmentNavigator;
import com.telvovex.sdk.payment.ui.model.ConsumeState;
import com.telvovex.sdk.payment.ui.view.ConsumeFragment;
import com.telvovex.sdk.payment.ui.view.SelectVoucherListFragment;
import com.telvovex.sdk.ui.common.activity.NoxActivity;

/**
 * Opener of the voucher picker of the pay screen. A tapped voucher replaces the one in use, and
 * the pay screen shows the new price when it is back.
 */
public class VoucherPage extends ToolbarPage {
    private ConsumeFragment target;
    private SelectVoucherListFragment fragment;

    public static VoucherPage create(NoxActivity activity) {
        VoucherPage page = new VoucherPage();
        page.bindToolbar(activity);
        page.fragment = SelectVoucherListFragment.newInstance(page);
        return page;
    }

    public void show(ConsumeFragment target) {
        this.target = target;
        ConsumeState state = target.getConsumeState();
        fragment.getModel().setVouchers(state.getVouchers());
        if (state.getVoucherIndex() >= 0 && state.getVouchers() != null && state.getVoucherIndex() < state.getVouchers().size()) {
            fragment.getModel().setSelectedVoucher(state.getVouchers().get(state.getVoucherIndex()));
        }
        fragment.getModel().setOrderAmount(state.getConsume().getOrderCoin());
        showPage(fragment);
    }

    public void back() {
        leavePage();
    }

    public void showHelp() {
        CouponNoneTitleBar.create(activity).show();
    }

    /** Uses the voucher at position for the order and returns to the pay screen. */
    public void selectItem(int position) {
        if (target != null) {
            target.getConsumeState().setSelectionType(ConsumeState.SelectionType.VOUCHER);
            target.getConsumeState().selectVoucher(position);
        }
        leavePage();
    }
}
