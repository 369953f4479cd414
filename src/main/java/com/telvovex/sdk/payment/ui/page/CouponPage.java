package com.telvovex.sdk.payment.ui.page;

import com.telvovex.sdk.payment.ui.model.ConsumeState;
import com.telvovex.sdk.payment.ui.view.ConsumeFragment;
import com.telvovex.sdk.payment.ui.view.SelectCouponListFragment;
import com.telvovex.sdk.ui.common.activity.NoxActivity;

/**
 * Opener of the coupon (discount) picker of the pay screen. A tapped coupon replaces the one in
 * use, and the pay screen shows the discounted price when it is back.
 */
public class CouponPage extends ToolbarPage {
    private ConsumeFragment target;
    private SelectCouponListFragment fragment;

    public static CouponPage create(NoxActivity activity) {
        CouponPage page = new CouponPage();
        page.bindToolbar(activity);
        page.fragment = SelectCouponListFragment.newInstance(page);
        return page;
    }

    public void show(ConsumeFragment target) {
        this.target = target;
        ConsumeState state = target.getConsumeState();
        fragment.getModel().setCoupons(state.getDiscounts());
        if (state.getDiscountIndex() >= 0 && state.getDiscounts() != null && state.getDiscountIndex() < state.getDiscounts().size()) {
            fragment.getModel().setSelectedCoupon(state.getDiscounts().get(state.getDiscountIndex()));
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

    /** Uses the coupon at position for the order and returns to the pay screen. */
    public void selectItem(int position) {
        if (target != null) {
            target.getConsumeState().setSelectionType(ConsumeState.SelectionType.DISCOUNT);
            target.getConsumeState().selectDiscount(position);
        }
        fragment.getNavigator().finish();
    }
}
