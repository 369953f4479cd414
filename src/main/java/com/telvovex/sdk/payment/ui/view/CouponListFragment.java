/*
 * Shows the user's discount list in a RecyclerView laid out as a one- or two-column grid, under a
 * two-tab title whose right tab is selected at start. onCreateView fills in any collaborators
 * newInstance did not set, builds the views, wires listeners and then loads data. On the first
 * load the cached list is shown at once and the presenter is asked for the first page. Later pages
 * are requested from the scroll listener and merged into the model's items by appendPage, which
 * then notifies the adapter. The model, adapter and scroll listener all read and change the same
 * item list and last-page flag.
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
import android.widget.TextView;

import com.telvovex.sdk.common.cache.ContextCache;
import com.telvovex.sdk.common.ui.format.ViewController;
import com.telvovex.sdk.common.ui.view.CommonFragment;
import com.telvovex.sdk.payment.ui.adapter.CouponAdapter;
import com.telvovex.sdk.payment.ui.model.CouponListModel;
import com.telvovex.sdk.payment.ui.page.CouponListTitleBar;
import com.telvovex.sdk.payment.ui.presenter.CouponListPresenter;
import com.telvovex.sdk.utils.ResourceUtils;
import com.nox.client.entity.KSAppActiveDiscountUserEntity;

import java.util.List;

public class CouponListFragment extends CommonFragment implements View.OnClickListener, ToolbarTabs.TabSelectionListener {

    private CouponListTitleBar titleBar;
    private CouponListModel model;
    private CouponListPresenter presenter;
    private ViewController helper;
    private View rootView;
    private ToolbarTabs titleView;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private View emptyView;
    private CouponAdapter adapter;

    /**
     * Guards the scroll listener against asking for the next page more than once. It is set to
     * true when a request goes out, and nothing in this class sets it back to false.
     */
    public boolean loadingMore;
    /**
     * This is kept on the fragment instance rather than the view, so a view that is built again
     * skips the cache read and the first-page request.
     */
    private boolean firstLoad = true;

    /**
     * Wires the title bar, a new model, a presenter bound to this fragment and a ViewController
     * built from the title bar's context. initPresenters only fills in those fields that are still
     * null.
     */
    public static CouponListFragment newInstance(CouponListTitleBar titleBar) {
        CouponListFragment fragment = new CouponListFragment();

        fragment.setTitleBar(titleBar);

        CouponListModel model = new CouponListModel();
        CouponListPresenter presenter = new CouponListPresenter(fragment);

        fragment.setModel(model);
        fragment.setPresenter(presenter);
        fragment.setHelper(ViewController.create(titleBar.getContext()));

        return fragment;
    }

    /**
     * Needs titleBar, titleView and model to be set already, which initPresenters guarantees.
     */
    private void initViews(View rootView) {
        Resources resources = titleBar.getContext().getResources();

        // The tab view is attached before its titles are set and a tab is selected.
        titleView.attach();
        titleView.setTabTitles(
                resources.getString(ResourceUtils.getStringId(context, "nox_voucher")),
                resources.getString(ResourceUtils.getStringId(context, "nox_discount_coupon")));
        // The right tab, titled from the discount-coupon string, is the one this list belongs to.
        // Choosing the left tab hands off to the title bar in onLeftSelected.
        titleView.selectRight();

        titleBar.getRightIcon().setVisibility(View.VISIBLE);
        titleBar.getRightIcon().setImageResource(ResourceUtils.getDrawableId(context, "nox_selector_icon_help"));

        adapter = new CouponAdapter();
        adapter.setItems(model.getItems());
        // The adapter gets the model's expanded-positions object, so expand state kept in the
        // model survives a rebuilt view.
        adapter.setExpandedPositions(model.getExpandedPositions());

        // A boolean resource picks the layout: two columns when it is true and one column
        // otherwise.
        boolean isLand = resources.getBoolean(ResourceUtils.getBoolId(context, "nox_is_land"));
        int spanCount;
        if (isLand) {
            spanCount = 2;
            layoutManager = new GridLayoutManager(titleBar.getContext(), spanCount);
        } else {
            spanCount = 1;
            layoutManager = new GridLayoutManager(titleBar.getContext(), 1);
        }

        // The span count is passed in so rows the adapter rejects can fill the whole width.
        layoutManager.setSpanSizeLookup(createSpanSizeLookup(spanCount));

        FrameLayout recyclerRoot = (FrameLayout) rootView.findViewById(ResourceUtils.getViewId(context, "recycler_root"));
        // The RecyclerView is made in code and added into the layout's recycler_root frame instead
        // of being inflated.
        this.recyclerView = new RecyclerView(titleBar.getContext());
        recyclerRoot.addView(recyclerView);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        emptyView = rootView.findViewById(ResourceUtils.getViewId(context, "records_none"));
        TextView emptyText = (TextView) emptyView.findViewById(ResourceUtils.getViewId(context, "tv_hint"));
        emptyText.setText(resources.getString(ResourceUtils.getStringId(context, "nox_now_coupon_none")));
    }

    /**
     * A position for which adapter.isValidPosition is true takes 1 span, and any other position
     * takes all spanCount spans. In landscape with spanCount 2, item rows share a line two by two,
     * while any other row fills the line by itself.
     */
    public GridLayoutManager.SpanSizeLookup createSpanSizeLookup(final int spanCount) {
        return new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.isValidPosition(position) ? 1 : spanCount;
            }
        };
    }

    /**
     * Fields are still null when the fragment was not made through newInstance, so each missing
     * one is built here from userSession. The title bar must come first because the helper is
     * built from its context.
     */
    private void initPresenters() {
        if (titleBar == null) {
            CouponListTitleBar titleBar = CouponListTitleBar.create(userSession);
            setTitleBar(titleBar);
        }
        if (this.getModel() == null) {
            CouponListModel model = new CouponListModel();
            setModel(model);
        }
        if (this.getPresenter() == null) {
            CouponListPresenter presenter = new CouponListPresenter(this);
            setPresenter(presenter);
        }
        if (this.getHelper() == null) {
            ViewController helper = ViewController.create(titleBar.getContext());
            setHelper(helper);
        }
        if (titleView == null) {
            titleView = ToolbarTabs.create(userSession);
        }
    }

    /**
     * Reads the cached list under the coupon cache key, passing the model's current items as the
     * third argument.
     */
    private void loadCache() {
        List<KSAppActiveDiscountUserEntity> cache =
                ContextCache.getInstance().getList(
                        "CACHE_KEY_COUPON",
                        KSAppActiveDiscountUserEntity.class,
                        model.getItems());
        model.setItems(cache);
        // Marking the cached list as the last page stops the scroll listener from calling
        // loadNextPage until a fetched page changes the flag.
        model.setLastPage(true);
    }

    /**
     * With items it shows the list, hides the empty view, pushes items and expand state to the
     * adapter and refreshes everything. With no items it hands the adapter the empty list and
     * swaps in the empty view, but does not notify the adapter.
     */
    private void refreshList() {
        if (model.getItems().size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);

            adapter.setExpandedPositions(model.getExpandedPositions());
            adapter.setItems(model.getItems());
            adapter.setFooterState(true);
            adapter.notifyDataSetChanged();
        } else {
            // No notifyDataSetChanged here, because the RecyclerView is hidden.
            adapter.setItems(model.getItems());
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    public void updateList() {
    }

    /**
     * On the first call it shows the cache and then starts the network request. On later calls,
     * such as a rebuilt view on the same instance, it only redraws from the model the fragment
     * already holds.
     */
    private void loadData() {
        if (firstLoad) {
            firstLoad = false;
            loadCache();
            refreshList();
            presenter.loadFirstPage();
        } else {
            refreshList();
            updateList();
        }
    }

    @Override
    public void goBack() {
        // Tabs are detached from the title bar only when back navigation is not blocked.
        if (!isBackBlocked()) {
            super.goBack();
            titleBar.detachTabs(titleView);
        }
    }

    public void setHelper(ViewController helper) {
        this.helper = helper;
    }

    public void setModel(CouponListModel model) {
        this.model = model;
    }

    public void setPresenter(CouponListPresenter presenter) {
        this.presenter = presenter;
    }

    public void setTitleBar(CouponListTitleBar titleBar) {
        this.titleBar = titleBar;
    }

    @Override
    protected void initListeners() {
        // Must run after initViews, because recyclerView and titleView are created there.
        recyclerView.addOnScrollListener(createScrollListener());
        titleBar.getBackIcon().setOnClickListener(this);
        titleBar.getRightIcon().setOnClickListener(this);
        titleView.setListener(this);
    }

    /**
     * Merges the model's current page into its item list and updates the last-page flag and
     * adapter. A page with fewer items than the nox_page_size resource marks the end of the list.
     */
    public void appendPage() {
        Resources resources = titleBar.getContext().getResources();
        int pageSize = resources.getInteger(ResourceUtils.getIntegerId(context, "nox_page_size"));

        model.updatePage();
        // The insert start is the item count before appending. With 20 items and a 10-item page,
        // insertStart is 20, insertCount is 10 and the list grows to 30.
        model.setInsertStart(model.getItems().size());
        model.getItems().addAll(model.getPageItems());
        model.setInsertCount(model.getPageItems().size());

        // If pageSize is 10, a page of 7 makes this the last page, and a full page of 10 leaves
        // more to load.
        if (model.getPageItems().size() < pageSize) {
            model.setLastPage(true);
        } else {
            model.setLastPage(false);
        }

        // Load type 2 redraws the whole list and shows the empty view when the page has no items.
        // Any other type notifies only the inserted range.
        if (model.getLoadType() == 2) {
            if (model.getPageItems().size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);

                adapter.setFooterState(model.isLastPage());
                adapter.notifyDataSetChanged();
            } else {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            adapter.setFooterState(model.isLastPage());
            // After the ranged insert, the row at adapter.getSize() is rebound as well, so it
            // reflects the new footer state.
            adapter.notifyItemRangeInserted(model.getInsertStart(), model.getInsertCount());
            adapter.notifyItemChanged(adapter.getSize());
        }
    }

    public CouponListTitleBar getTitleBar() {
        return titleBar;
    }

    public CouponListModel getModel() {
        return model;
    }

    public CouponListPresenter getPresenter() {
        return presenter;
    }

    public ViewController getHelper() {
        return helper;
    }

    public RecyclerView.OnScrollListener createScrollListener() {
        return new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // A next page is requested only when the last visible position equals
                // adapter.getSize(), the model is not on its last page and no request is in
                // flight. For example, with a size of 20, position 20 must be visible.
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                int totalItemCount = adapter.getSize();

                if (lastVisibleItem == totalItemCount && !model.isLastPage() && !loadingMore) {
                    presenter.loadNextPage();
                    loadingMore = true;
                }
            }
        };
    }

    /**
     * The left tab is handled by the title bar. Selecting the right tab does nothing, since this
     * list already belongs to it.
     */
    @Override
    public void onLeftSelected() {
        titleBar.showLeftTab();
    }

    @Override
    public void onRightSelected() {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // View ids are looked up by name at run time, so they are compared in an if-chain rather
        // than a switch.
        if (id == ResourceUtils.getViewId(context, "icon_right")) {
            titleBar.showHelp();
        } else if (id == ResourceUtils.getViewId(context, "icon_back")) {
            goBack();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(
                ResourceUtils.getLayoutId(context, "nox_fragment_recycler_grid"),
                container,
                false
        );

        // Order matters: collaborators first, then views that use them, then listeners on those
        // views, and data last.
        initPresenters();
        initViews(rootView);
        initListeners();
        loadData();
        return rootView;
    }
}
