/*
 * Shows a read-only history of discount coupons in a RecyclerView grid, with two columns in
 * landscape and one in portrait. The items live in a CouponDescriptionFormatter state that a
 * CouponHistoryController fills; appendCoupons merges the newest page into the item list and tells
 * the adapter what changed. Scrolling to the end asks the controller for another page unless the
 * list is finished or a load is in progress. All setup runs inside onCreateView: fill in
 * collaborators, bind views, attach listeners, then do the first refresh.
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

import com.telvovex.sdk.common.ui.format.ViewController;
import com.telvovex.sdk.common.ui.view.CommonFragment;
import com.telvovex.sdk.payment.ui.adapter.CouponAdapter;
import com.telvovex.sdk.payment.ui.controller.CouponHistoryController;
import com.telvovex.sdk.payment.ui.model.CouponDescriptionFormatter;
import com.telvovex.sdk.payment.ui.page.CouponHistoryPresenter;
import com.telvovex.sdk.utils.ResourceUtils;

public class CouponHistoryListFragment extends CommonFragment implements View.OnClickListener{
    private View rootView;
    private CouponHistoryPresenter presenter;
    private CouponDescriptionFormatter state;
    private CouponHistoryController controller;
    private ViewController viewController;

    /**
     * Wires the presenter, a fresh state, a controller holding this fragment, and a view
     * controller built from the presenter's context.
     */
    public static CouponHistoryListFragment newInstance(CouponHistoryPresenter presenter) {
        CouponHistoryListFragment fragment = new CouponHistoryListFragment();
        fragment.setPresenter(presenter);
        fragment.setState(new CouponDescriptionFormatter());
        fragment.setController(new CouponHistoryController(fragment));
        fragment.setViewController(ViewController.create(presenter.getContext()));
        return fragment;
    }

    public ViewController getViewController() {
        return viewController;
    }

    public void setViewController(ViewController viewController) {
        this.viewController = viewController;
    }

    public CouponDescriptionFormatter getState() {
        return state;
    }

    public void setState(CouponDescriptionFormatter state) {
        this.state = state;
    }

    public CouponHistoryController getController() {
        return controller;
    }

    public void setController(CouponHistoryController controller) {
        this.controller = controller;
    }

    public CouponHistoryPresenter getPresenter() {
        return presenter;
    }

    public void setPresenter(CouponHistoryPresenter presenter) {
        this.presenter = presenter;
    }

    private CouponAdapter adapter;

    /**
     * The adapter shares the state's item and expanded-position lists and runs in Disable mode
     * without a load-more flag. The RecyclerView is created in code and added to the recycler_root
     * frame.
     */
    private void bindViews(View rootView) {
        Resources res = this.presenter.getContext().getResources();
        this.presenter.getTitleView().setText(res.getString(ResourceUtils.getStringId(this.context, "nox_history_discount_coupon")));
        this.adapter = new CouponAdapter(CouponAdapter.DisplayMode.Disable);
        this.adapter.setItems(this.state.getItems());
        this.adapter.setExpandedPositions(this.state.getExpandedPositions());
        this.adapter.setHasMore(false);
        int spanCount;
        if(res.getBoolean(ResourceUtils.getBoolId(this.context, "nox_is_land"))){
            spanCount = 2;
            this.layoutManager = new GridLayoutManager(this.presenter.getContext(), spanCount);
        } else {
            spanCount = 1;
            this.layoutManager = new GridLayoutManager(this.presenter.getContext(), 1);
        }

        // The span count is passed on so that non-item rows can stretch across the whole grid.
        this.layoutManager.setSpanSizeLookup(this.createSpanSizeLookup(spanCount));
        FrameLayout recyclerRoot = (FrameLayout) rootView.findViewById(ResourceUtils.getId(this.context, "recycler_root"));
        this.recyclerView = new RecyclerView(this.presenter.getContext());
        recyclerRoot.addView(this.recyclerView);
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.setAdapter(this.adapter);
    }

    /**
     * Only null members are replaced; the presenter comes first because the view controller is
     * built from its context.
     */
    private void ensurePresenters() {
        if (presenter == null) {
            setPresenter(CouponHistoryPresenter.create(this.userSession));
        }
        if (this.getState() == null) {
            this.setState(new CouponDescriptionFormatter());
        }
        if (this.getController() == null) {
            this.setController(new CouponHistoryController(this));
        }
        if (this.getViewController() == null) {
            this.setViewController(ViewController.create(presenter.getContext()));
        }
    }

    private boolean firstLoad = true;

    /**
     * The first call appends whatever page the state already holds. Later calls rebind the whole
     * lists, force the footer state to true and redraw everything.
     */
    private void refreshList() {
        if (this.firstLoad) {
            this.firstLoad = false;
            appendCoupons();
        } else {
            this.adapter.setExpandedPositions(this.state.getExpandedPositions());
            this.adapter.setItems(this.state.getItems());
            this.adapter.setFooterState(true);
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Valid item positions take one column, and any other position spans the full row; in
     * landscape with spanCount 2, a non-item row takes both columns.
     */
    public GridLayoutManager.SpanSizeLookup createSpanSizeLookup(final int spanCount) {
        return new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.isValidPosition(position) ? 1 : spanCount;
            }
        };
    }

    @Override
    public void goBack() {
        if (!this.isBackBlocked()) {
            super.goBack();
            this.presenter.goBack();
        }
    }

    @Override
    protected void initListeners() {
        this.recyclerView.addOnScrollListener(this.createScrollListener());
        this.presenter.getBackView().setOnClickListener(this);
    }

    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;

    public RecyclerView.OnScrollListener createScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Fires when the last visible position equals adapter.getSize(); for example, with
                // getSize 20, reaching position 20 loads more. isLoading is set after the request
                // to block repeated loads while scrolling.
                if (CouponHistoryListFragment.this.layoutManager.findLastVisibleItemPosition() == CouponHistoryListFragment.this.adapter.getSize() && !CouponHistoryListFragment.this.state.isFinished() && !CouponHistoryListFragment.this.isLoading) {
                    CouponHistoryListFragment.this.controller.loadMore();
                    CouponHistoryListFragment.this.isLoading = true;
                }

            }
        };
    }

    public boolean isLoading;

    /**
     * The new page is appended after the existing items: with 20 items and 7 new ones, newStart is
     * 20 and newCount is 7. A page smaller than the nox_page_size resource marks the list
     * finished.
     */
    public void appendCoupons() {
        Resources res = this.presenter.getContext().getResources();
        this.state.prepareLoad();
        boolean isFinished = false;
        this.state.setNewStart(this.state.getItems().size());
        this.state.getItems().addAll(this.state.getNewItems());
        this.state.setNewCount(this.state.getNewItems().size());
        if (this.state.getNewItems().size() < res.getInteger(ResourceUtils.getIntegerId(this.context, "nox_page_size"))) {
            isFinished = true;
        }

        this.state.setFinished(isFinished);
        // Load type 2 redraws the whole list. Otherwise only the inserted range is announced, and
        // the row at getSize() is refreshed so the footer reflects the finished state.
        if (this.state.getLoadType() == 2) {
            this.adapter.setFooterState(this.state.isFinished());
            this.adapter.notifyDataSetChanged();
        } else {
            this.adapter.setFooterState(this.state.isFinished());
            this.adapter.notifyItemRangeInserted(this.state.getNewStart(), this.state.getNewCount());
            this.adapter.notifyItemChanged(this.adapter.getSize());
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtils.getId(this.context, "icon_back")) {
            this.goBack();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Everything, including the first list fill, happens here before the view is returned, so
        // each inflation rebuilds the RecyclerView and adapter.
        this.rootView = inflater.inflate(ResourceUtils.getLayoutId(this.context, "nox_fragment_recycler_grid"), container, false);
        this.ensurePresenters();
        this.bindViews(this.rootView);
        this.initListeners();
        this.refreshList();
        return this.rootView;
    }
}
