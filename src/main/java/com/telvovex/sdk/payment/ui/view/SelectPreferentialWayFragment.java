/*
 * Lets the user pick one discount type (voucher, coupon, exclusive or none) from four rows, each
 * with its own check mark. onCreateView fills in a missing page, model or handler, binds the rows
 * and attaches listeners. It then marks the model's current type and greys out any type that the
 * model's enabled map turns off. A row tap writes the type into the model and moves the check
 * mark, and 250 ms later it asks the page to finish the selection through the handler. The back
 * icon goes back through the base fragment and then the page.
 */
package com.telvovex.sdk.payment.ui.view;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvovex.sdk.common.ui.handler.WeakHandler;
import com.telvovex.sdk.common.ui.view.CommonFragment;
import com.telvovex.sdk.payment.ui.model.ConsumeState;
import com.telvovex.sdk.payment.ui.model.PreferentialWayModel;
import com.telvovex.sdk.payment.ui.page.PreferentialWayPage;
import com.telvovex.sdk.utils.ResourceUtils;

import org.json.JSONException;

/**
 * 优惠方式选择页面(View层)
 */
public class SelectPreferentialWayFragment extends CommonFragment implements View.OnClickListener {

    /* 基本信息 */
    private PreferentialWayPage page;
    private PreferentialWayModel model;
    /**
     * Runs the delayed finishSelection call from onClick. It is created when the field is
     * initialised, and initDependencies rebuilds it only if it is null.
     */
    private WeakHandler<SelectPreferentialWayFragment> handler = new WeakHandler<>(this);

    /* UI 渲染 */
    private View contentView;
    private LinearLayout voucherLayout;
    private LinearLayout couponLayout;
    private LinearLayout exclusiveLayout;
    private LinearLayout clearLayout;
    private ImageView voucherCheck;
    private ImageView couponCheck;
    private ImageView exclusiveCheck;
    private ImageView clearCheck;
    private ImageView voucherIcon;
    private ImageView couponIcon;
    private ImageView exclusiveIcon;
    private TextView voucherText;
    private TextView couponText;
    private TextView exclusiveText;

    public static SelectPreferentialWayFragment newInstance(PreferentialWayPage page) {
        SelectPreferentialWayFragment fragment = new SelectPreferentialWayFragment();
        fragment.setPage(page);
        PreferentialWayModel model = new PreferentialWayModel();
        fragment.setModel(model);
        return fragment;
    }

    /**
     * Must run after initDependencies, because it reads page for the title. Apart from the title
     * it only binds views, and leaves visibility and clickability to refreshSelection and onClick.
     */
    private void initView(View rootView) {
        Resources resources = page.getContext().getResources();
        page.getTitleView().setText(resources.getString(ResourceUtils.getStringId(context, "nox_preferential_way")));
        this.rootView = rootView;
        this.voucherLayout = (LinearLayout) rootView.findViewById(ResourceUtils.getId(context, "ll_voucher"));
        this.couponLayout = (LinearLayout) rootView.findViewById(ResourceUtils.getId(context, "ll_coupon"));
        this.exclusiveLayout = (LinearLayout) rootView.findViewById(ResourceUtils.getId(context, "ll_exclusive"));
        this.clearLayout = (LinearLayout) rootView.findViewById(ResourceUtils.getId(context, "ll_clear"));
        this.voucherCheck = (ImageView) rootView.findViewById(ResourceUtils.getId(context, "iv_voucher"));
        this.couponCheck = (ImageView) rootView.findViewById(ResourceUtils.getId(context, "iv_coupon"));
        this.exclusiveCheck = (ImageView) rootView.findViewById(ResourceUtils.getId(context, "iv_exclusive"));
        this.clearCheck = (ImageView) rootView.findViewById(ResourceUtils.getId(context, "iv_clear"));
        this.voucherIcon = (ImageView) rootView.findViewById(ResourceUtils.getId(context, "iv_icon_voucher"));
        this.couponIcon = (ImageView) rootView.findViewById(ResourceUtils.getId(context, "iv_icon_coupon"));
        this.exclusiveIcon = (ImageView) rootView.findViewById(ResourceUtils.getId(context, "iv_icon_exclusive"));
        this.voucherText = (TextView) rootView.findViewById(ResourceUtils.getId(context, "tv_voucher"));
        this.couponText = (TextView) rootView.findViewById(ResourceUtils.getId(context, "tv_coupon"));
        this.exclusiveText = (TextView) rootView.findViewById(ResourceUtils.getId(context, "tv_exclusive"));
    }

    /**
     * Rebuilds the page, model and handler when the fragment was not made by newInstance.
     */
    private void initDependencies() {
        if (page == null) {
            // The page comes first because initView and refreshSelection both call
            // page.getContext().
            page = PreferentialWayPage.create(userSession);
            setPage(page);
        }
        if (getModel() == null) {
            setModel(new PreferentialWayModel());
        }
        if (handler == null) {
            handler = new WeakHandler<>(this);
        }
    }

    /**
     * getSelectionType must not return null, because a switch on a null enum throws
     * NullPointerException. Only the mark for the current type is made visible here; the other
     * marks keep whatever visibility the layout gave them.
     */
    private void refreshSelection() {
        Resources resources = page.getContext().getResources();
        switch (model.getSelectionType()) {
            case VOUCHER:
                voucherCheck.setVisibility(View.VISIBLE);
                break;
            case DISCOUNT:
                couponCheck.setVisibility(View.VISIBLE);
                break;
            case EXCLUSIVE:
                exclusiveCheck.setVisibility(View.VISIBLE);
                break;
            case NOT_USED:
                clearCheck.setVisibility(View.VISIBLE);
                break;
        }
        try {
            // Each key is the string form of a selection type. A false value makes the row
            // unclickable and swaps in the greyed icon and the disabled text color. This works
            // only because it runs after initListeners, since setOnClickListener makes a view
            // clickable again.
            if (!model.getEnabledTypes().getBoolean(String.valueOf(ConsumeState.SelectionType.VOUCHER))) {
                voucherLayout.setClickable(false);
                voucherIcon.setImageResource(ResourceUtils.getDrawableId(context, "nox_form_vouchers_none"));
                voucherText.setTextColor(resources.getColor(ResourceUtils.getColorId(context, "nox_fontColorDisable")));
            }
            if (!model.getEnabledTypes().getBoolean(String.valueOf(ConsumeState.SelectionType.DISCOUNT))) {
                couponLayout.setClickable(false);
                couponIcon.setImageResource(ResourceUtils.getDrawableId(context, "nox_form_coupons_none"));
                couponText.setTextColor(resources.getColor(ResourceUtils.getColorId(context, "nox_fontColorDisable")));
            }
            if (!model.getEnabledTypes().getBoolean(String.valueOf(ConsumeState.SelectionType.EXCLUSIVE))) {
                exclusiveLayout.setClickable(false);
                exclusiveIcon.setImageResource(ResourceUtils.getDrawableId(context, "nox_form_coin_none"));
                exclusiveText.setTextColor(resources.getColor(ResourceUtils.getColorId(context, "nox_fontColorDisable")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void goBack() {
        // Does nothing while back is disabled. Otherwise the base fragment goes back first, and
        // then the page is told.
        if (!isBackBlocked()) {
            super.goBack();
            page.back();
        }
    }

    /**
     * -------------- 外部辅助方法 ------------
     */
    public void setModel(PreferentialWayModel model) {
        this.model = model;
    }

    public void setPage(PreferentialWayPage page) {
        this.page = page;
    }

    @Override
    protected void initListeners() {
        // Base listeners are attached first, then the back icon and the four rows, all of which
        // are handled by onClick.
        super.initListeners();
        page.getBackIcon().setOnClickListener(this);
        voucherLayout.setOnClickListener(this);
        couponLayout.setOnClickListener(this);
        exclusiveLayout.setOnClickListener(this);
        clearLayout.setOnClickListener(this);
    }

    public PreferentialWayModel getModel() {
        return model;
    }

    /**
     * -------------- Interface OnClickListener 的实现 ------------
     */
    @Override
    public void onClick(View v) {
        // Each row tap stores its type in the model and moves the check mark to that row.
        // Clearing hides the other marks with GONE, while the other rows use INVISIBLE.
        if (v.getId() == ResourceUtils.getId(context, "icon_back")) {
            goBack();
        } else if (v.getId() == ResourceUtils.getId(context, "ll_voucher")) {
            // Rows that refreshSelection disabled are not clickable, so a disabled type is never
            // written here by a tap.
            model.setSelectionType(ConsumeState.SelectionType.VOUCHER);
            voucherCheck.setVisibility(View.VISIBLE);
            couponCheck.setVisibility(View.INVISIBLE);
            exclusiveCheck.setVisibility(View.INVISIBLE);
            clearCheck.setVisibility(View.INVISIBLE);
        } else if (v.getId() == ResourceUtils.getId(context, "ll_coupon")) {
            model.setSelectionType(ConsumeState.SelectionType.DISCOUNT);
            voucherCheck.setVisibility(View.INVISIBLE);
            couponCheck.setVisibility(View.VISIBLE);
            exclusiveCheck.setVisibility(View.INVISIBLE);
            clearCheck.setVisibility(View.INVISIBLE);
        } else if (v.getId() == ResourceUtils.getId(context, "ll_exclusive")) {
            model.setSelectionType(ConsumeState.SelectionType.EXCLUSIVE);
            voucherCheck.setVisibility(View.INVISIBLE);
            couponCheck.setVisibility(View.INVISIBLE);
            exclusiveCheck.setVisibility(View.VISIBLE);
            clearCheck.setVisibility(View.INVISIBLE);
        } else if (v.getId() == ResourceUtils.getId(context, "ll_clear")) {
            model.setSelectionType(ConsumeState.SelectionType.NOT_USED);
            voucherCheck.setVisibility(View.GONE);
            couponCheck.setVisibility(View.GONE);
            exclusiveCheck.setVisibility(View.GONE);
            clearCheck.setVisibility(View.VISIBLE);
        }
        // Repeats the four row ids so that only row taps, and not the back icon, schedule
        // finishSelection.
        if (v.getId() == ResourceUtils.getId(context, "ll_voucher") || v.getId() == ResourceUtils.getId(context, "ll_coupon") || v.getId() == ResourceUtils.getId(context, "ll_exclusive") || v.getId() == ResourceUtils.getId(context, "ll_clear")) {
            // The check mark changes at once, and finishSelection follows 250 ms later on the
            // handler. Each tap posts its own runnable, so two row taps inside that window lead to
            // two finishSelection calls.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    page.finishSelection();
                }
            }, 250);
        }
    }

    /**
     * ---------- 系统回调 ----------
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated into contentView; initView also stores the same view as rootView.
        contentView = inflater.inflate(ResourceUtils.getLayoutId(context, "nox_fragment_preferential_way_select"), container, false);
        initDependencies();
        initView(contentView);
        initListeners();
        // Comes last because it needs the bound views, and because it must follow initListeners so
        // that the rows it disables stay unclickable.
        refreshSelection();
        return contentView;
    }
}
