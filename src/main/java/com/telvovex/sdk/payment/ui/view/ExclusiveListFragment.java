/*
 * Shows the user's exclusive-currency entries in a RecyclerView grid, with two columns when the
 * landscape boolean resource is true and one otherwise. onCreateView fills in missing
 * collaborators, builds the views, wires clicks and then loads data. When the model is not yet
 * loaded on the first pass, the cached list is shown and the presenter is asked for the list.
 * Otherwise the list is only redrawn from the model. Tapping an item hands that entry to the title
 * bar's detail view.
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
import com.telvovex.sdk.payment.ui.adapter.ExclusiveAdapter;
import com.telvovex.sdk.payment.ui.model.ExclusiveListModel;
import com.telvovex.sdk.payment.ui.page.ExclusiveListTitleBar;
import com.telvovex.sdk.payment.ui.presenter.ExclusiveListPresenter;
import com.telvovex.sdk.utils.ResourceUtils;
import com.nox.client.entity.KSAppUserExclusiveEntity;

import java.util.List;

/**
 * 专属币列表
 */
public class ExclusiveListFragment extends CommonFragment implements View.OnClickListener {

    private ExclusiveListTitleBar titleBar;
    private ExclusiveListModel model;
    private ExclusiveListPresenter presenter;
    private ViewController helper;
    private View rootView;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private View emptyView;
    private ExclusiveAdapter adapter;
    /**
     * This lives on the fragment instance, so a view built again does not read the cache or
     * request the list a second time.
     */
    private boolean firstLoad = true;

    /**
     * Sets up the title bar, a new model, a presenter bound to this fragment and a ViewController
     * from the title bar's context.
     */
    public static ExclusiveListFragment newInstance(ExclusiveListTitleBar titleBar) {
        ExclusiveListFragment fragment = new ExclusiveListFragment();

        fragment.setTitleBar(titleBar);

        ExclusiveListModel model = new ExclusiveListModel();
        ExclusiveListPresenter presenter = new ExclusiveListPresenter(fragment);

        fragment.setModel(model);
        fragment.setPresenter(presenter);
        fragment.setHelper(ViewController.create(titleBar.getContext()));

        return fragment;
    }

    private void initViews(View rootView) {
        Resources resources = titleBar.getContext().getResources();

        titleBar.getTitleView().setText(resources.getString(ResourceUtils.getStringId(context, "nox_exclusive_currency")));
        titleBar.getRightIcon().setVisibility(View.VISIBLE);
        titleBar.getRightIcon().setImageResource(ResourceUtils.getDrawableId(context, "nox_selector_icon_help"));

        adapter = new ExclusiveAdapter();
        adapter.setItems(model.getItems());

        // No span-size lookup is set, so every row takes one span: two per line in landscape and
        // one otherwise.
        boolean isLand = resources.getBoolean(ResourceUtils.getBoolId(context, "nox_is_land"));

        if (isLand) {
            layoutManager = new GridLayoutManager(titleBar.getContext(), 2);
        } else {
            layoutManager = new GridLayoutManager(titleBar.getContext(), 1);
        }

        FrameLayout recyclerRoot = (FrameLayout) rootView.findViewById(ResourceUtils.getViewId(context, "recycler_root"));
        // The RecyclerView is made in code and placed into the layout's recycler_root frame.
        this.recyclerView = new RecyclerView(titleBar.getContext());
        recyclerRoot.addView(recyclerView);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        emptyView = rootView.findViewById(ResourceUtils.getViewId(context, "records_none"));
        TextView emptyText = (TextView) emptyView.findViewById(ResourceUtils.getViewId(context, "tv_hint"));
        emptyText.setText(resources.getString(ResourceUtils.getStringId(context, "nox_now_exclusive_list_none")));
    }

    /**
     * Builds from userSession whatever newInstance did not set, starting with the title bar that
     * the helper's context comes from.
     */
    private void initPresenters() {
        if (titleBar == null) {
            ExclusiveListTitleBar titleBar = ExclusiveListTitleBar.create(userSession);
            setTitleBar(titleBar);
        }
        if (this.getModel() == null) {
            ExclusiveListModel model = new ExclusiveListModel();
            setModel(model);
        }
        if (this.getPresenter() == null) {
            ExclusiveListPresenter presenter = new ExclusiveListPresenter(this);
            setPresenter(presenter);
        }
        if (this.getHelper() == null) {
            ViewController helper = ViewController.create(titleBar.getContext());
            setHelper(helper);
        }
    }

    /**
     * Replaces the model's items with the cached list under the exclusive-list key, passing the
     * current items as the third argument.
     */
    private void loadCache() {
        List<KSAppUserExclusiveEntity> cache =
                ContextCache.getInstance().getList(
                        "CACHE_KEY_EXCLUSIVE_LIST",
                        KSAppUserExclusiveEntity.class,
                        model.getItems());
        model.setItems(cache);
    }

    private void reloadList() {
        updateList();
    }

    /**
     * A non-empty list is pushed to the adapter and fully refreshed. An empty list is handed to
     * the adapter without a notify, and the empty view takes the RecyclerView's place.
     */
    public void updateList() {
        if (model.getItems().size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);

            adapter.setItems(model.getItems());
            adapter.notifyDataSetChanged();
        } else {
            adapter.setItems(model.getItems());
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the first call with an unloaded model reads the cache and starts a request, then
     * returns. A first call with an already loaded model, and every later call, falls through to a
     * plain redraw and onDataChanged.
     */
    private void loadData() {
        if (firstLoad) {
            firstLoad = false;
            if (!model.isLoaded()) {
                loadCache();
                reloadList();
                presenter.loadList();
                return;
            }
        }

        reloadList();
        onDataChanged();
    }

    @Override
    public void goBack() {
        // The title bar handles back navigation only when back is not blocked.
        if (!isBackBlocked()) {
            super.goBack();
            titleBar.onBack();
        }
    }

    public void setHelper(ViewController helper) {
        this.helper = helper;
    }

    public void setModel(ExclusiveListModel model) {
        this.model = model;
    }

    public void setPresenter(ExclusiveListPresenter presenter) {
        this.presenter = presenter;
    }

    public void setTitleBar(ExclusiveListTitleBar titleBar) {
        this.titleBar = titleBar;
    }

    @Override
    protected void initListeners() {
        titleBar.getBackIcon().setOnClickListener(this);
        titleBar.getRightIcon().setOnClickListener(this);
        // The adapter is created in initViews, so this must run after it. A tapped entry goes
        // straight to the title bar's detail view.
        adapter.setItemListener(new ExclusiveAdapter.ItemListener() {
            @Override
            public void onItemClick(KSAppUserExclusiveEntity exclusive) {
                titleBar.showDetail(exclusive);
            }
        });
    }

    public void onDataChanged() {

    }

    public ExclusiveListTitleBar getTitleBar() {
        return titleBar;
    }

    public ExclusiveListModel getModel() {
        return model;
    }

    public ExclusiveListPresenter getPresenter() {
        return presenter;
    }

    public ViewController getHelper() {
        return helper;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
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

        // Collaborators come first, then the views and adapter that use them, then listeners on
        // those, and data last.
        initPresenters();
        initViews(rootView);
        initListeners();
        loadData();
        return rootView;
    }

}
