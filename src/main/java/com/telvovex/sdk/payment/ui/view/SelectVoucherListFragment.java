/*
 * Shows the model's vouchers in a grid and forwards taps. A voucher tap sends its position to the
 * page's selectItem, the help icon calls showHelp, and the back icon goes back through the base
 * fragment and then the page. onCreateView fills in a missing page or model and builds the adapter
 * from the model's vouchers, selected voucher and order amount. It then attaches listeners and
 * refreshes the adapter. The title, help icon and back icon belong to the page, so this fragment
 * only configures them.
 */
package com.telvovex.sdk.payment.ui.view;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.telvovex.sdk.common.ui.view.CommonFragment;
import com.telvovex.sdk.payment.ui.adapter.VoucherAdapter;
import com.telvovex.sdk.payment.ui.model.VoucherModel;
import com.telvovex.sdk.payment.ui.page.VoucherPage;
import com.telvovex.sdk.utils.ResourceUtils;

public class SelectVoucherListFragment extends CommonFragment implements View.OnClickListener {

    /* 基本信息 */
    private VoucherPage page;
    private VoucherModel model;

    /* UI渲染 */
    private View rootView;
    private RecyclerView recyclerView;
    private VoucherAdapter adapter;
    private GridLayoutManager layoutManager;

    /* 状态 */
    private boolean initialized = true;

    /**
     * Sets the page and a fresh model. initDependencies fills in either one when it is null.
     */
    public static SelectVoucherListFragment newInstance(VoucherPage page) {
        SelectVoucherListFragment fragment = new SelectVoucherListFragment();
        fragment.setPage(page);
        VoucherModel model = new VoucherModel();
        fragment.setModel(model);
        return fragment;
    }

    /**
     * Needs page and model set. Uses two grid columns when nox_is_land is true and one
     * otherwise. A new RecyclerView is added to recycler_root on every call.
     */
    private void initView(View containerView) {
        Resources resources = page.getContext().getResources();
        page.getTitleView().setText(resources.getString(ResourceUtils.getStringId(context, "nox_voucher")));
        page.getRightIcon().setVisibility(View.VISIBLE);
        page.getRightIcon().setImageResource(ResourceUtils.getDrawableId(context, "nox_selector_icon_help"));
        // A new adapter is made on each call. initListeners must run after this, because it
        // attaches the item listener to this adapter.
        adapter = new VoucherAdapter();
        adapter.setVouchers(model.getVouchers());
        adapter.setSelectedVoucher(model.getSelectedVoucher());
        adapter.setOrderAmount(model.getOrderAmount());
        // Example: with nox_is_land true the grid has 2 columns, so 5 vouchers fill three rows and
        // the last row holds one.
        layoutManager = resources.getBoolean(ResourceUtils.getBoolId(context, "nox_is_land")) ? new GridLayoutManager(page.getContext(), 2) : new GridLayoutManager(page.getContext(), 1);
        FrameLayout recyclerRoot = (FrameLayout) containerView.findViewById(ResourceUtils.getId(context, "recycler_root"));
        recyclerRoot.addView(recyclerView = new RecyclerView(page.getContext()));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Fallback for a fragment not made by newInstance. It must run before initView, which reads
     * page.getContext() and the model's vouchers.
     */
    private void initDependencies() {
        if (page == null) {
            page = VoucherPage.create(userSession);
            setPage(page);
        }
        if (getModel() == null) {
            setModel(new VoucherModel());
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
    public void setModel(VoucherModel model) {
        this.model = model;
    }

    public void setPage(VoucherPage page) {
        this.page = page;
    }

    @Override
    protected void initListeners() {
        page.getBackIcon().setOnClickListener(this);
        page.getRightIcon().setOnClickListener(this);
        adapter.setOnItemClickListener(new VoucherAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int positon) {
                // The adapter position is passed to the page unchanged, and the page decides what
                // selecting it means.
                page.selectItem(positon);
            }
        });
    }

    public VoucherModel getModel() {
        return model;
    }

    /**
     * -------------- Interface OnClickListener 的实现 ------------
     */
    @Override
    public void onClick(View v) {
        // The help and back icons are the page's views, so they are matched by the ids icon_right
        // and icon_back; any other view is ignored.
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
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(ResourceUtils.getLayoutId(context, "nox_fragment_recycler_grid"), container, false);
        // Runs after inflation but before initView, so a page and model exist before either is
        // read.
        initDependencies();
        initView(rootView);
        initListeners();
        // notifyDataSetChanged redraws every row from the adapter's current data.
        refreshAdapter();
        return rootView;
    }

}
