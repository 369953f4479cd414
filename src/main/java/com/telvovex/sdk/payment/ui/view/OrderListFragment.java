/*
 * Shows a list of orders in a RecyclerView with an empty-state view, and gives every row a bottom
 * margin except the last. newInstance wires a delegate, model, loader and view controller.
 * onCreateView fills in whatever is missing, builds the views, attaches listeners and calls
 * appendPage once for the first page. appendPage merges the model's current page into the order
 * list and decides from the model's total count whether all orders are loaded. It also keeps
 * itemMargins in step with the orders, one entry per row. Scrolling to the row after the last
 * order asks the loader for the next page.
 */
package com.telvovex.sdk.payment.ui.view;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telvovex.sdk.common.ui.format.ViewController;
import com.telvovex.sdk.common.ui.view.CommonFragment;
import com.telvovex.sdk.payment.ui.adapter.OrderAdapter;
import com.telvovex.sdk.payment.ui.loader.OrderListLoader;
import com.telvovex.sdk.payment.ui.model.OrderListModel;
import com.telvovex.sdk.payment.ui.page.OrderListDelegate;
import com.telvovex.sdk.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class OrderListFragment extends CommonFragment implements View.OnClickListener {

	private OrderListDelegate viewDelegate;
	private OrderListModel model;
	private OrderListLoader loader;
	private ViewController viewController;

	private View rootView;

	private boolean firstLoad = true;
	
	private RecyclerView recyclerView;
	private View emptyView;
	private OrderAdapter adapter;
	private LinearLayoutManager layoutManager;
	public boolean isLoadingMore;

	/**
	 * Bottom margin in pixels for each order row, indexed like the orders list and handed to the
	 * adapter in initViews.
	 */
	private List<Integer> itemMargins = new ArrayList<>();

	public static OrderListFragment newInstance(OrderListDelegate viewDelegate) {
		OrderListFragment fragment = new OrderListFragment();
		
		fragment.setViewDelegate(viewDelegate);
		
		OrderListModel model = new OrderListModel();
		OrderListLoader loader = new OrderListLoader(fragment);
		
		fragment.setModel(model);
		fragment.setLoader(loader);
		fragment.setViewController(ViewController.create(viewDelegate.getContext()));

		return fragment;
	}

	private void initViews(View rootView) {
		Resources res = viewDelegate.getContext().getResources();

		// 设置标题
		viewDelegate.getTitleView().setText(res.getString(ResourceUtils.getResources(context, "nox_order_list")));

		adapter = new OrderAdapter();
		adapter.setOrders(model.getOrders());
		adapter.setBottomMargins(itemMargins);

		layoutManager = new LinearLayoutManager(viewDelegate.getContext());

		// 将 recyclerView 插入到布局中
		FrameLayout container = (FrameLayout) rootView.findViewById(ResourceUtils.getId(context, "recycler_root"));
		// The RecyclerView is created in code and placed in the recycler_root container, so the
		// layout only has to supply that FrameLayout.
		recyclerView = new RecyclerView(viewDelegate.getContext());
		container.addView(recyclerView);

		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);

		emptyView = rootView.findViewById(ResourceUtils.getId(context, "records_none"));

		TextView tvHint = (TextView) emptyView.findViewById(ResourceUtils.getId(context, "tv_hint"));
		tvHint.setText(res.getString(ResourceUtils.getResources(context, "nox_now_order_none")));
	}

	/**
	 * Creates whatever newInstance did not set, such as for a fragment built through its no-arg
	 * constructor; the delegate comes first because the view controller is built from its context.
	 */
	private void ensureComponents() {

		if (viewDelegate == null) {
			setViewDelegate(viewDelegate = OrderListDelegate.create(userSession));
		}

		if (getModel() == null) {
			setModel(new OrderListModel());
		}

		if (getLoader() == null) {
			setLoader(new OrderListLoader(this));
		}

		if (getViewController() == null) {
			setViewController(ViewController.create(viewDelegate.getContext()));
		}
		
		if (itemMargins == null) {
			itemMargins = new ArrayList<>();
		}
	}

	/**
	 * The first page is merged by calling appendPage directly on the model's current page; no
	 * loader request is made in this path.
	 */
	private void loadAndRefresh() {
		// 加载第一页
		loadFirstPage();
		
		onPageLoaded();

	}

	private RecyclerView.OnScrollListener createScrollListener() {
		return new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

				int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

				int totalItemCount = adapter.getDataCount();

				// The position matches getDataCount only when a row exists just past the last
				// order and is visible; with 10 orders that is position 10.
				if (lastVisibleItem == totalItemCount) {
					if (!model.isAllLoaded() && !isLoadingMore) {
						// Here the request is sent before the flag is raised, and while the flag
						// is true, later scroll events send nothing.
						loader.loadNextPage();
						isLoadingMore = true;
					}
				}
			}
		};
	}

	private void loadFirstPage() {
		appendPage();
	}

	@Override
	public void goBack() {
		if (!isBackBlocked()) {
			super.goBack();
			viewDelegate.close();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		rootView = inflater.inflate(ResourceUtils.getLayout(context, "nox_fragment_recycler"), container, false);

		// ensureComponents has to run before initViews, which reads viewDelegate, model and
		// itemMargins; initViews creates recyclerView, which initListeners then needs.
		ensureComponents();
		initViews(rootView);
		initListeners();

		loadAndRefresh();

		return rootView;
	}

	@Override
	protected void initListeners() {
		
		recyclerView.addOnScrollListener(createScrollListener());

		viewDelegate.getBackView().setOnClickListener(this);

	}
	
	public void setViewController(ViewController viewController) {
		this.viewController = viewController;
	}

	public void setModel(OrderListModel model) {
		this.model = model;
	}

	public void setLoader(OrderListLoader loader) {
		this.loader = loader;
	}

	public void setViewDelegate(OrderListDelegate viewDelegate) {
		this.viewDelegate = viewDelegate;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == ResourceUtils.getId(context, "icon_back"))
			goBack();
	}

	public void onPageLoaded(){
		
	}
	
	public void appendPage() {
		Resources res = this.viewDelegate.getContext().getResources();

		this.model.prepareAppend();

		this.model.setInsertStart(this.model.getOrders().size());

		this.model.getOrders().addAll(this.model.getPageOrders());

		this.model.setInsertCount(this.model.getPageOrders().size());

		// The list is complete once its size equals the model's total count: with a total of 45,
		// pages of 20, 20 and 5 bring the size to 45 and set allLoaded.
		if (this.model.getOrders().size() == this.model.getTotalCount().intValue()) {
			this.model.setAllLoaded(true);
		} else {
			this.model.setAllLoaded(false);
		}
		
		// Every new row gets the nox_margin dimension except the final one, which gets 0: with
		// insertStart 10 and insertCount 5, indexes 10 to 13 get the margin and 14 gets 0. add(i,
		// ...) needs at least insertStart entries already present, and the margins line up with
		// the orders only when there are exactly that many.
		int targetMarginsSize = this.model.getInsertStart() + this.model.getInsertCount();

		for (int i = this.model.getInsertStart(); i < targetMarginsSize; i++) {
			if (i < targetMarginsSize - 1) {
				this.itemMargins.add(i, (int) res.getDimension(ResourceUtils.getDimen(context, "nox_margin")));
			} else {
				this.itemMargins.add(i, 0);
			}
		}

		// Load type 2 redraws the whole list and picks visibility from this page's size alone;
		// other load types send a ranged insert.
		if (this.model.getLoadType() == 2) {
			if (this.model.getPageOrders().size() > 0) {
				this.recyclerView.setVisibility(View.VISIBLE);
				this.emptyView.setVisibility(View.GONE);

				this.adapter.setLoading(!this.model.isAllLoaded());
				this.adapter.notifyDataSetChanged();
			} else {
				this.recyclerView.setVisibility(View.GONE);
				this.emptyView.setVisibility(View.VISIBLE);
			}
		} else {
			this.adapter.setLoading(!this.model.isAllLoaded());

			this.adapter.notifyItemRangeInserted(this.model.getInsertStart(), this.model.getInsertCount());
			this.adapter.notifyItemChanged(this.adapter.getDataCount());

			// The row that was last before this page had margin 0; it now gets nox_margin and is
			// redrawn, which is row 9 when insertStart is 10.
			if (this.model.getInsertCount() > 0) {
				int p = this.model.getInsertStart() - 1;
				this.itemMargins.set(p, (int) res.getDimension(ResourceUtils.getDimen(context, "nox_margin")));

				this.adapter.notifyItemChanged(p);
			}
		}
	}

	public OrderListDelegate getViewDelegate() {
		return viewDelegate;
	}

	public OrderListModel getModel() {
		return model;
	}

	public OrderListLoader getLoader() {
		return loader;
	}

	public ViewController getViewController() {
		return viewController;
	}
}
