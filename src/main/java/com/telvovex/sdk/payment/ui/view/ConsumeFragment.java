/*
 * Shows the screen for paying an order with coins: the goods title and price, one chosen
 * preferential (voucher, discount coupon, exclusive coin, none or not used), the balance
 * deduction, the amount still to pay and the pay controls. All figures live in a ConsumeState that
 * this fragment shares with a ConsumeController built around it, while the presenter supplies the
 * context, the title and back views, and opens the selection pages. The lifecycle order matters:
 * onCreate marks a first load, onCreateView inflates and fills in missing collaborators, and
 * onStart binds views, wires listeners and refreshes once per newly created view. Payment goes
 * through onPayTypeSelected, which submits via the controller only when the ViewController allows
 * it.
 */
package com.telvovex.sdk.payment.ui.view;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvovex.sdk.analytics.SensorsTracker;
import com.telvovex.sdk.common.cache.ContextCache;
import com.telvovex.sdk.common.result.ActivityResultHandler;
import com.telvovex.sdk.common.ui.format.CoinFormatter;
import com.telvovex.sdk.common.ui.format.ViewController;
import com.telvovex.sdk.common.ui.view.CommonFragment;
import com.telvovex.sdk.core.ContextRegistry;
import com.telvovex.sdk.logging.LogReporter;
import com.telvovex.sdk.payment.PaymentContext;
import com.telvovex.sdk.payment.ui.controller.ConsumeController;
import com.telvovex.sdk.payment.ui.model.ConsumeState;
import com.telvovex.sdk.payment.ui.page.ConsumePresenter;
import com.telvovex.sdk.share.callback.PacketCallback;
import com.telvovex.sdk.share.ui.format.TimeFormatter;
import com.telvovex.sdk.share.ui.widget.PayBtnGroup;
import com.telvovex.sdk.utils.Logger;
import com.telvovex.sdk.utils.ResourceUtils;
import com.nox.client.entity.KSBalanceEntity;

public class ConsumeFragment extends CommonFragment implements View.OnClickListener {
    private LinearLayout voucherLayout;
    private TextView balanceText;
    private LinearLayout wayLayout;
    private LinearLayout exclusiveLayout;
    private LinearLayout couponLayout;
    private LogReporter logReporter;
    private TextView voucherDescText;
    private TextView discountText;
    private TextView exclusiveText;
    private Button payButton;
    private TextView balanceDescText;
    private TextView stillPayText;
    /**
     * Shared model that the refresh methods read and the controller fills; its computed deductions
     * are only current after the compute calls in refreshPaymentInfo and refreshPreferentialView.
     */
    private ConsumeState state;
    private View rootView;
    private View containerView;
    private ConsumeController controller;
    private TextView discountDescText;
    private PayBtnGroup payBtnGroup;
    /**
     * Set in onCreate and cleared by the first refreshOnStart, so the cached-balance load and
     * controller.reload run once per fragment creation rather than on every start.
     */
    private boolean needsInit;
    private TextView priceText;
    private TextView voucherText;
    private TextView exclusiveDescText;
    private TextView wayText;
    private ImageView payTypeArrow;
    private TextView rebateText;
    private View separatorView;
    private ConsumePresenter presenter;
    private TextView goodsText;
    private PacketCallback resultCallback;
    /**
     * When true, the next onResume clears it and calls resultCallback.finish(null) exactly once.
     */
    private boolean resultPending;
    protected SensorsTracker tracker;
    private ViewController viewController;
    /**
     * Set in onCreateView and cleared in onStart, so views are bound and listeners attached once
     * per inflated view, not on every start.
     */
    private boolean viewCreated;

    /**
     * The framework can re-create the fragment through this no-argument constructor, leaving every
     * collaborator but logReporter null; ensurePresenters fills those in.
     */
    public ConsumeFragment() {
        this.logReporter = LogReporter.getInstance(ContextRegistry.getContext());
    }

    /**
     * Preferred entry point: wires the presenter, a fresh state, a controller that holds this
     * fragment, and a view controller and tracker bound to the presenter's context.
     */
    public static ConsumeFragment newInstance(ConsumePresenter presenter) {
        ConsumeFragment fragment = new ConsumeFragment();
        fragment.setPresenter(presenter);
        fragment.setState(new ConsumeState());
        fragment.setController(new ConsumeController(fragment));
        fragment.setViewController(ViewController.create(presenter.getContext()));
        fragment.setTracker(SensorsTracker.getInstance(presenter.getContext()));
        return fragment;
    }

    /**
     * Views and strings are looked up by name through ResourceUtils at runtime. Both pay controls
     * and the rebate line start hidden; refreshPaymentInfo later decides which pay control to show
     * and whether the rebate line appears.
     */
    private void bindViews(View root) {
        Resources res = presenter.getContext().getResources();
        presenter.getTitleView().setText(res.getString(ResourceUtils.getStringId(context, "nox_yeshen_pay")));
        containerView = root.findViewById(ResourceUtils.getId(context, "container"));
        goodsText = (TextView) root.findViewById(ResourceUtils.getId(context, "tv_goods"));
        priceText = (TextView) root.findViewById(ResourceUtils.getId(context, "tv_price"));
        wayLayout = (LinearLayout) root.findViewById(ResourceUtils.getId(context, "ll_select_way"));
        wayText = (TextView) root.findViewById(ResourceUtils.getId(context, "tv_way"));
        payTypeArrow = (ImageView) root.findViewById(ResourceUtils.getId(context, "iv_select_way_angle"));

        separatorView = root.findViewById(ResourceUtils.getId(context, "v_sep"));
        voucherLayout = (LinearLayout) root.findViewById(ResourceUtils.getId(context, "ll_select_voucher"));
        voucherDescText = (TextView) root.findViewById(ResourceUtils.getId(context, "tv_voucher_desc"));
        voucherText = (TextView) root.findViewById(ResourceUtils.getId(context, "tv_voucher"));
        couponLayout = (LinearLayout) root.findViewById(ResourceUtils.getId(context, "ll_select_coupon"));
        discountDescText = (TextView) root.findViewById(ResourceUtils.getId(context, "tv_discount_desc"));
        discountText = (TextView) root.findViewById(ResourceUtils.getId(context, "tv_discount"));
        exclusiveLayout = (LinearLayout) root.findViewById(ResourceUtils.getId(context, "ll_exclusive"));
        exclusiveDescText = (TextView) root.findViewById(ResourceUtils.getId(context, "tv_exclusive_desc"));
        exclusiveText = (TextView) root.findViewById(ResourceUtils.getId(context, "tv_exclusive"));
        balanceDescText = (TextView) root.findViewById(ResourceUtils.getId(context, "tv_balance_desc"));
        balanceText = (TextView) root.findViewById(ResourceUtils.getId(context, "tv_balance"));
        stillPayText = (TextView) root.findViewById(ResourceUtils.getId(context, "tv_still_pay"));
        couponLayout = (LinearLayout) root.findViewById(ResourceUtils.getId(context, "ll_select_coupon"));
        rebateText = (TextView) root.findViewById(ResourceUtils.getId(context, "tv_rebate"));
        rebateText.setVisibility(View.GONE);

        payButton = (Button) root.findViewById(ResourceUtils.getId(context, "btn_pay"));
        payBtnGroup = (PayBtnGroup)root.findViewById(ResourceUtils.getId(context, "pay_btn_group"));

        payButton.setVisibility(View.GONE);
        payBtnGroup.setVisibility(View.GONE);
    }

    /**
     * Only null members are replaced. The presenter must be created first because the
     * ViewController and tracker are built from presenter.getContext().
     */
    private void ensurePresenters() {
        if (presenter == null) {
            setPresenter(ConsumePresenter.create(userSession));
        }
        if (this.getConsumeState() == null) {
            this.setState(new ConsumeState());
        }
        if (this.getConsumeController() == null) {
            this.setController(new ConsumeController(this));
        }
        if (this.getViewController() == null) {
            this.setViewController(ViewController.create(presenter.getContext()));
        }
        if (tracker == null) {
            tracker = SensorsTracker.getInstance(presenter.getContext());
        }
        if (logReporter == null) {
            logReporter = LogReporter.getInstance(ContextRegistry.getContext());
        }
    }

    /**
     * The current state balance is passed as the third argument of the cache lookup, and whatever
     * comes back replaces the state's balance.
     */
    private void loadBalanceFromCache() {
        KSBalanceEntity balance = ContextCache.getInstance().getObject("CACHE_KEY_BALANCE", KSBalanceEntity.class, this.state.getBalance());
        this.state.setBalance(balance);
    }

    private void refreshConfigAndBalance() {
        showPayButtons();
        refreshBalanceText();
    }

    /**
     * Header fields are filled only when the order is present; the price is formatted from the
     * order coin as a long.
     */
    private void refreshOnStart() {
        if (state.getConsume() != null) {
            goodsText.setText(state.getConsume().getGoodsTitle());
            CharSequence price = TimeFormatter.formatCoin(context, state.getConsume().getOrderCoin().longValue());
            priceText.setText(price);
        }
        // First start: the cached balance is shown at once and the controller is asked to reload.
        // Later starts redraw from the existing state instead of reloading.
        if (needsInit) {
            needsInit = false;
            loadBalanceFromCache();
            refreshBalanceText();
            controller.reload();
        } else {
            refreshConfigAndBalance();
            refreshState();
        }
    }

    /**
     * Nothing happens unless canSubmit is true; the loading indicator is shown before the submit
     * so it covers the whole request.
     */
    private void onPayTypeSelected() {
        Logger.debug(TAG, "SelectedPayType=" + state.getConsume().getPayedType());
        if (viewController.canSubmit()) {
            viewController.showLoading();
            controller.submitPay();
        }
    }

    /**
     * The state computes exclusive deduction, then balance deduction, then remaining pay, and the
     * remaining value decides which pay control is visible.
     */
    private void refreshPaymentInfo() {
        Resources res = presenter.getContext().getResources();
        state.computeExclusiveDeduct();
        state.computeBalanceDeduct();
        // A positive balance shows the deduction in the danger colour. A null balance, or a
        // balance of zero or less, shows the "none" text in the weak colour.
        if (state.getBalance() != null && state.getBalance().getBalanceCoin() > 0) {
            balanceText.setTextColor(res.getColor(ResourceUtils.getColorId(context, "nox_colorDanger")));
            balanceText.setText(TimeFormatter.formatAmount(context, state.getBalanceDeduct()));
        } else {
            balanceText.setTextColor(res.getColor(ResourceUtils.getColorId(context, "nox_fontColorWeak")));
            balanceText.setText(res.getString(ResourceUtils.getStringId(context, "nox_yeshen_currency_none")));
        }
        state.computeRemainingPay();
        long remaining = state.getRemainingPay();
        // When the remaining amount is above zero, the config-driven button group is shown;
        // otherwise only the single btn_pay appears. For example, remaining 0 shows btn_pay and
        // hides the group.
        if (remaining > 0) {
            payButton.setVisibility(View.GONE);
            payBtnGroup.setVisibility(View.VISIBLE);
        } else {
            payButton.setVisibility(View.VISIBLE);
            payBtnGroup.setVisibility(View.GONE);
        }
        stillPayText.setText(res.getString(ResourceUtils.getStringId(context, "nox_money_of"), CoinFormatter.formatCoin(state.getRemainingPay())));
        // With a rebate rule, the voucher and discount selections show the consume discount note,
        // or an empty string when that note is null or empty. Any other selection computes the
        // exclusive amount from the remaining pay and the rule, puts it into the consume note
        // format and renders it as HTML.
        if (!state.hasRebateRule()) {
            rebateText.setVisibility(View.GONE);
        } else {
            rebateText.setVisibility(View.VISIBLE);
            if (state.getSelectionType() == ConsumeState.SelectionType.VOUCHER || state.getSelectionType() == ConsumeState.SelectionType.DISCOUNT) {
                String note = "";
                if (state.getRebate().getConsumeDiscountNote() != null && state.getRebate().getConsumeDiscountNote().length() > 0) {
                    note = state.getRebate().getConsumeDiscountNote();
                }
                rebateText.setText(note);
            } else {
                long exclusiveDeduct = ((PaymentContext) ContextRegistry.get("payment_context")).computeExclusive(state.getRemainingPay(), state.getRebate().getRule());
                String text = String.format(state.getRebate().getConsumeNote(), res.getString(ResourceUtils.getStringId(context, "nox_exclusive_of"), CoinFormatter.formatCoin(exclusiveDeduct)));
                rebateText.setText(Html.fromHtml(text));
            }
        }
    }

    /**
     * Back navigation is skipped entirely while blocked; otherwise the base handling runs before
     * the presenter's.
     */
    @Override
    public void goBack() {
        if (!this.isBackBlocked()) {
            super.goBack();
            presenter.goBack();
        }
    }

    public void setViewController(ViewController ctrl) {
        this.viewController = ctrl;
    }

    public void setTracker(SensorsTracker tracker) {
        this.tracker = tracker;
    }

    /**
     * Choosing voucher or discount selects the first entry (index 0), and choosing exclusive turns
     * exclusive on. Every other type, including NONE and NOT_USED, clears all three with -1, -1
     * and false.
     */
    public void setSelectionType(ConsumeState.SelectionType selectionType) {
        state.setSelectionType(selectionType);
        if (selectionType == ConsumeState.SelectionType.VOUCHER) {
            state.selectVoucher(0);
        } else if (selectionType == ConsumeState.SelectionType.DISCOUNT) {
            state.selectDiscount(0);
        } else if (selectionType == ConsumeState.SelectionType.EXCLUSIVE) {
            state.selectExclusive(true);
        } else {
            state.selectVoucher(-1);
            state.selectDiscount(-1);
            state.selectExclusive(false);
        }
    }

    public void setState(ConsumeState state) {
        this.state = state;
    }

    public void setController(ConsumeController controller) {
        this.controller = controller;
    }

    public void setResultCallback(PacketCallback callback) {
        this.resultCallback = callback;
    }

    public void setResultPending(boolean pending) {
        this.resultPending = pending;
    }

    public void setPresenter(ConsumePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        presenter.getBackView().setOnClickListener(this);
        wayLayout.setOnClickListener(this);
        couponLayout.setOnClickListener(this);
        voucherLayout.setOnClickListener(this);
        payButton.setOnClickListener(this);
    }

    /**
     * Does nothing until the controller is ready. From INITIAL it picks the first available type
     * in the order voucher, discount, exclusive, falling back to NONE. It then redraws the
     * preferential row before the payment figures.
     */
    public void refreshState() {
        if (controller.isReady()) {
            if (state.getSelectionType() == ConsumeState.SelectionType.INITIAL) {
                ConsumeState.SelectionType selectionType;
                if (state.isAvailable(ConsumeState.SelectionType.VOUCHER)) {
                    selectionType = ConsumeState.SelectionType.VOUCHER;
                } else if (state.isAvailable(ConsumeState.SelectionType.DISCOUNT)) {
                    selectionType = ConsumeState.SelectionType.DISCOUNT;
                } else if (state.isAvailable(ConsumeState.SelectionType.EXCLUSIVE)) {
                    selectionType = ConsumeState.SelectionType.EXCLUSIVE;
                } else {
                    selectionType = ConsumeState.SelectionType.NONE;
                }
                setSelectionType(selectionType);
            }
            refreshPreferentialView();
            refreshPaymentInfo();
        }
    }

    public ConsumePresenter getPresenter() {
        return this.presenter;
    }

    public ConsumeState getConsumeState() {
        return this.state;
    }

    public ConsumeController getConsumeController() {
        return this.controller;
    }

    public ViewController getViewController() {
        return this.viewController;
    }

    public SensorsTracker getTracker() {
        return tracker;
    }

    /**
     * Every row is hidden and the arrow margin reset first, so nothing from an earlier selection
     * stays visible. Once a selection is made, the separator and arrow show, with an extra right
     * margin in landscape.
     */
    public void refreshPreferentialView() {
        Resources res = presenter.getContext().getResources();
        long remaining = 0;
        separatorView.setVisibility(View.GONE);
        voucherLayout.setVisibility(View.GONE);
        couponLayout.setVisibility(View.GONE);
        exclusiveLayout.setVisibility(View.GONE);
        payTypeArrow.setVisibility(View.GONE);
        ((LinearLayout.LayoutParams) payTypeArrow.getLayoutParams()).rightMargin = 0;
        if (state.isSelectionMade()) {
            separatorView.setVisibility(View.VISIBLE);
            payTypeArrow.setVisibility(View.VISIBLE);
            if (res.getBoolean(ResourceUtils.getBoolId(context, "nox_is_land"))) {
                ((LinearLayout.LayoutParams) payTypeArrow.getLayoutParams()).rightMargin = (int) res.getDimension(ResourceUtils.getDimenId(context, "nox_margin"));
            }
        }

        // Each case shows at most one row. For voucher and discount, the amount shown is order
        // coin minus payed money, so 100 and 30 display 70. Exclusive recomputes its deduction
        // first. NOT_USED shows the arrow so the choice can be reopened, and INITIAL matches no
        // case.
        switch(state.getSelectionType()) {
            case VOUCHER:
                remaining = state.getConsume().getOrderCoin() - state.getConsume().getPayedMoney();
                wayText.setText(ResourceUtils.getStringId(context, "nox_voucher"));
                voucherLayout.setVisibility(View.VISIBLE);
                // The description uses the price of the voucher at the selected index, so a valid
                // voucher index must already be set, as setSelectionType does with 0.
                voucherDescText.setText(res.getString(ResourceUtils.getStringId(context, "nox_money_of2"), CoinFormatter.formatCoin(state.getVouchers().get(state.getVoucherIndex()).getVcPrice())));
                voucherText.setText(TimeFormatter.formatAmount(context, remaining));
                break;
            case DISCOUNT:
                remaining = state.getConsume().getOrderCoin() - state.getConsume().getPayedMoney();
                wayText.setText(ResourceUtils.getStringId(context, "nox_discount_coupon"));
                couponLayout.setVisibility(View.VISIBLE);
                discountDescText.setText(TimeFormatter.formatCoin(context, state.getDiscounts().get(state.getDiscountIndex()).getDiscountRate()));
                discountText.setText(TimeFormatter.formatAmount(context, remaining));
                break;
            case EXCLUSIVE:
                state.computeExclusiveDeduct();
                remaining = state.getExclusiveDeduct();
                wayText.setText(ResourceUtils.getStringId(context, "nox_exclusive_currency"));
                exclusiveLayout.setVisibility(View.VISIBLE);
                exclusiveDescText.setText(res.getString(ResourceUtils.getStringId(context, "nox_a_of"), CoinFormatter.formatCoin(state.getExclusive().getExCoin())));
                exclusiveText.setText(TimeFormatter.formatAmount(context, remaining));
                break;
            case NONE:
                wayText.setText(ResourceUtils.getStringId(context, "nox_now_none"));
                break;
            case NOT_USED:
                payTypeArrow.setVisibility(View.VISIBLE);
                wayText.setText(ResourceUtils.getStringId(context, "nox_not_use_preferential"));
                break;
        }
    }

    /**
     * A zero balance hides the description, and any other value shows it formatted. A null balance
     * clears both balance texts instead.
     */
    public void refreshBalanceText() {
        if (state.getBalance() != null) {
            long balance = state.getBalance().getBalanceCoin();
            if (balance == 0) {
                balanceDescText.setVisibility(View.GONE);
            } else {
                balanceDescText.setVisibility(View.VISIBLE);
                balanceDescText.setText(TimeFormatter.formatBalance(context, state.getBalance().getBalanceCoin().longValue()));
            }
        } else {
            balanceText.setText("");
            balanceDescText.setText("");
        }
    }

    /**
     * Buttons are built only once a config is loaded. Each button's tag is taken as an Integer pay
     * type and stored on the order before logging and submitting; clicks are ignored until the
     * controller is ready.
     */
    public void showPayButtons() {
        Logger.debug(TAG, " updateByConfig");
        if(state.getConfig()!=null){
            payBtnGroup.onShow(payBtnGroup.createPayBtnDatasByConfig(state.getConfig()), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ConsumeFragment.this.controller.isReady()) {
                        ConsumeFragment.this.state.getConsume().setPayedType((Integer) v.getTag());
                        ConsumeFragment.this.logReporter.logUiClick("90", "consume", "ConsumeFragment", "btn_pay_" + ConsumeFragment.this.state.getConsume().getPayedType());
                        ConsumeFragment.this.tracker.trackView("consume", "click", "ConsumeFragment", "btn_pay_" + ConsumeFragment.this.state.getConsume().getPayedType());
                        ConsumeFragment.this.onPayTypeSelected();
                    }

                }
            });
        }

    }


    public void onPayCancelled() {
    }

    /**
     * Results are forwarded to the payment context's handler, when one is registered.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ActivityResultHandler handler = ((PaymentContext) ContextRegistry.get("payment_context")).getResultHandler();
        if (handler != null) {
            handler.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Clicked view ids are compared against ids resolved by name at runtime.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceUtils.getId(context, "icon_back")) {
            goBack();
        } else if (id == ResourceUtils.getId(context, "ll_select_way")) {
            // The pay-way picker opens only when ready and a preferential exists, meaning the
            // selection is not NONE.
            if (controller.isReady() && state.getSelectionType() != ConsumeState.SelectionType.NONE) {
                presenter.openPayWay();
            }
        } else if (id == ResourceUtils.getId(context, "ll_select_voucher")) {
            // The voucher list opens only while a voucher is the current selection.
            if (controller.isReady() && state.getSelectionType() == ConsumeState.SelectionType.VOUCHER) {
                presenter.openVoucherList();
            }
        } else if (id == ResourceUtils.getId(context, "ll_select_coupon")) {
            // The click is logged and tracked before the readiness check, so it is recorded even
            // when ignored.
            logReporter.logUiClick("90", "consume", "ConsumeFragment", "select_coupon");
            tracker.trackView("consume", "click", "ConsumeFragment", "select_coupon");
            if (controller.isReady()) {
                presenter.openCouponList();
            }
        } else if (id == ResourceUtils.getId(context, "btn_pay")) {
            // The single pay button uses pay type 99, both in the logs and on the order.
            this.logReporter.logUiClick("90", "consume", "ConsumeFragment", "btn_pay_" + 99);
            tracker.trackView("consume", "click", "ConsumeFragment", "btn_pay_" + 99);
            if (controller.isReady()) {
                state.getConsume().setPayedType(99);
                onPayTypeSelected();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Triggers the one-time cached load and reload in the next refreshOnStart.
        needsInit = true;
    }

    /**
     * Only inflation and collaborator setup happen here; binding waits for onStart, guarded by
     * viewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        viewCreated = true;
        rootView = inflater.inflate(ResourceUtils.getLayoutId(context, "nox_fragment_consume"), container, false);
        this.ensurePresenters();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared and the callback copied before the call, so it runs once even if
        // resumed again.
        if (resultPending) {
            resultPending = false;
            PacketCallback callback = resultCallback;
            if (callback != null) {
                callback.finish(null);
            }
        }
    }

    @Override
    public void onStart() {
        // Views are bound and refreshed before the base onStart runs, and only for a freshly
        // inflated view.
        if (viewCreated) {
            bindViews(rootView);
            initListeners();
            refreshOnStart();
            viewCreated = false;
        }
        super.onStart();
    }

    public LogReporter getLogReporter() {
        return this.logReporter;
    }
}
