package com.telvovex.sdk.payment.ui.view;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.telvovex.sdk.analytics.SensorsTracker;
import com.telvovex.sdk.common.ui.format.ViewController;
import com.telvovex.sdk.common.ui.view.CommonFragment;
import com.telvovex.sdk.payment.ui.adapter.CouponAdapter;
import com.telvovex.sdk.payment.ui.model.CouponModel;
import com.telvovex.sdk.payment.ui.navigator.CouponNavigator;
import com.telvovex.sdk.payment.ui.page.CouponPage;
import com.telvovex.sdk.utils.ResourceUtils;

/**
 * Coupon list page. Shows the model's coupons in a grid and passes taps on to the page.
 */
public class SelectCouponListFragment extends CommonFragment implements View.OnClickListener {

    protected SensorsTracker tracker;
    /* 基本信息 */
    private CouponPage page;
    private CouponModel model;
    private CouponNavigator navigator;
    private ViewController viewController;

    /* UI展示 */
    private View rootView;
    private RecyclerView recyclerView;
    private CouponAdapter adapter;
    private GridLayoutManager layoutManager;

    /* 状态 */
    private boolean initialized = true;

    /**
     * Wires the page, model, navigator, view controller and tracker. The view controller and tracker are built
     * from the page's context, so page must not be null here.
     */
    public static SelectCouponListFragment newInstance(CouponPage page) {
        SelectCouponListFragment fragment = new SelectCouponListFragment();
        fragment.setPage(page);
        CouponModel model = new CouponModel();
        CouponNavigator navigator = new CouponNavigator(fragment);
        fragment.setModel(model);
        fragment.setNavigator(navigator);
        fragment.setViewController(ViewController.create(page.getContext()));
        fragment.setTracker(SensorsTracker.getInstance(page.getContext()));
        return fragment;
    }

    /**
     * Requires initDependencies to have run, since it reads page, model and tracker. Uses
     * two columns when nox_is_land is true and one otherwise. A new RecyclerView is added to
     * recycler_root on every call, so call this once per inflated view.
     */
    private void initView(View containerView) {
        Resources res = page.getContext().getResources();
        page.getTitleView().setText(res.getString(ResourceUtils.getStringId(context, "nox_discount_coupon")));
        page.getRightIcon().setVisibility(View.VISIBLE);
        page.getRightIcon().setImageResource(ResourceUtils.getDrawableId(context, "nox_selector_icon_help"));
        adapter = new CouponAdapter();
        adapter.setCoupons(model.getCoupons());
        adapter.setSelectedCoupon(model.getSelectedCoupon());
        adapter.setOrderAmount(model.getOrderAmount());
        adapter.setTracker(tracker);
        // The picker holds every coupon of the order at once: the footer says there are no more.
        adapter.setFooterState(true);
        layoutManager = res.getBoolean(ResourceUtils.getBoolId(context, "nox_is_land")) ? new GridLayoutManager(page.getContext(), 2) : new GridLayoutManager(page.getContext(), 1);
        FrameLayout recyclerRoot = (FrameLayout) containerView.findViewById(ResourceUtils.getId(context, "recycler_root"));
        recyclerRoot.addView(recyclerView = new RecyclerView(page.getContext()));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Rebuilds whatever newInstance would have set, for a fragment created another way. page is
     * set first because the view controller and tracker fallbacks call page.getContext().
     */
    private void initDependencies() {
        if (page == null) {
            page = CouponPage.create(userSession);
            setPage(page);
        }
        if (getModel() == null) {
            setModel(new CouponModel());
        }
        if (getNavigator() == null) {
            setNavigator(new CouponNavigator(this));
        }
        if (getViewController() == null) {
            setViewController(ViewController.create(page.getContext()));
        }
        if (tracker == null) {
            setTracker(SensorsTracker.getInstance(page.getContext()));
        }
    }

    private void refreshAdapter() {
        adapter.notifyDataSetChanged();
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
    public void setViewController(ViewController viewController) {
        this.viewController = viewController;
    }

    public void setTracker(SensorsTracker tracker) {
        this.tracker = tracker;
    }

    public void setModel(CouponModel model) {
        this.model = model;
    }

    public void setNavigator(CouponNavigator navigator) {
        this.navigator = navigator;
    }

    public void setPage(CouponPage page) {
        this.page = page;
    }

    @Override
    protected void initListeners() {
        // The back and help icons come from the page. onClick tells them apart by the ids
        // icon_back and icon_right.
        page.getBackIcon().setOnClickListener(this);
        page.getRightIcon().setOnClickListener(this);
        // The adapter exists only after initView, which is why onCreateView calls this method
        // afterwards. The tapped position goes to the page unchanged.
        adapter.setOnItemClickListener(new CouponAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                page.selectItem(position);
            }
        });
    }

    public CouponModel getModel() {
        return this.model;
    }

    public CouponNavigator getNavigator() {
        return this.navigator;
    }

    public ViewController getViewController() {
        return viewController;
    }

    /**
     * -------------- Interface OnClickListener 的实现 ------------
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtils.getId(context, "icon_right")) {
            page.showHelp();
        } else if (v.getId() == ResourceUtils.getId(context, "icon_back")) {
            goBack();
        }
    }

    /**
     * ---------- 系统回调 ----------
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: dependencies first, then the views and adapter, then the listeners that
        // use the adapter.
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(ResourceUtils.getLayoutId(context, "nox_fragment_recycler_grid"), container, false);
        initDependencies();
        initView(rootView);
        initListeners();
        refreshAdapter();
        return rootView;
    }

}
