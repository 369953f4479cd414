/*
 * Shows a list of deal-log entries in a RecyclerView and swaps in an empty-state view when the
 * list is empty. newInstance wires a delegate, model, loader and view controller. onCreateView
 * fills in any of these that are missing, builds the views, attaches listeners and then loads. On
 * the first view creation, entries read from ContextCache are shown at once, before the loader is
 * asked for the first page. appendPage merges the model's latest page into its entry list and
 * tells the adapter which rows changed, and scrolling to the row after the last entry asks the
 * loader for the next page while the model says more remain.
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

import com.telvovex.sdk.common.cache.ContextCache;
import com.telvovex.sdk.common.ui.format.ViewController;
import com.telvovex.sdk.common.ui.view.CommonFragment;
import com.telvovex.sdk.payment.ui.adapter.DealLogAdapter;
import com.telvovex.sdk.payment.ui.loader.CoinLogLoader;
import com.telvovex.sdk.payment.ui.model.CoinLogModel;
import com.telvovex.sdk.payment.ui.page.CoinLogDelegate;
import com.telvovex.sdk.utils.ResourceUtils;
import com.nox.client.entity.KSDealLogEntity;

import java.util.List;

public class NoxCoinLogFragment extends CommonFragment implements View.OnClickListener {

	private CoinLogDelegate viewDelegate;
	private CoinLogModel model;
	private CoinLogLoader loader;
	private ViewController viewController;

	private View rootView;

	/**
	 * True until the first loadOrRefresh on this instance, which uses it to read the cache and
	 * request the first page only once; later view creations only redraw from the model.
	 */
	private boolean firstLoad = true;
	private RecyclerView recyclerView;
	private View emptyView;
	private DealLogAdapter adapter;
	private LinearLayoutManager layoutManager;
	/**
	 * Set to true just before a next-page request; while it is true, the scroll listener sends no
	 * further request.
	 */
	public boolean isLoadingMore;

	/**
	 * viewDelegate must be non-null here, because its context is read to build the view controller.
	 */
	public static NoxCoinLogFragment newInstance(CoinLogDelegate viewDelegate) {
		NoxCoinLogFragment fragment = new NoxCoinLogFragment();
		
		fragment.setViewDelegate(viewDelegate);
		
		CoinLogModel model = new CoinLogModel();
		// The loader is given the fragment itself, so it can only be built once the fragment
		// exists.
		CoinLogLoader loader = new CoinLogLoader(fragment);
		
		fragment.setModel(model);
		fragment.setLoader(loader);
		fragment.setViewController(ViewController.create(viewDelegate.getContext()));

		return fragment;
	}

	private void initViews(View rootView) {
		Resources res = this.viewDelegate.getContext().getResources();

		// Strings, ids and layouts are looked up by name through ResourceUtils with the inherited
		// context, here and throughout the class.
		this.viewDelegate.getTitleView().setText(res.getString(ResourceUtils.getResources(context, "nox_coin_log")));

		this.adapter = new DealLogAdapter();
		// updateList hands the adapter the model's list again each time, because loadCachedLogs
		// may replace the model's list with another object.
		this.adapter.setEntries(this.model.getEntries());

		this.layoutManager = new LinearLayoutManager(this.viewDelegate.getContext());

		FrameLayout container = (FrameLayout) rootView.findViewById(ResourceUtils.getId(context, "recycler_root"));
		// The RecyclerView is created in code and added to the recycler_root container, so the
		// layout only has to supply that FrameLayout.
		this.recyclerView = new RecyclerView(this.viewDelegate.getContext());
		container.addView(this.recyclerView);

		this.recyclerView.setLayoutManager(this.layoutManager);
		this.recyclerView.setAdapter(this.adapter);

		this.emptyView = rootView.findViewById(ResourceUtils.getId(context, "records_none"));

		TextView tvHint = (TextView) this.emptyView.findViewById(ResourceUtils.getId(context, "tv_hint"));

		tvHint.setText(res.getString(ResourceUtils.getResources(context, "nox_now_log_none")));
	}

	/**
	 * Creates anything newInstance did not set, as when the framework recreates the fragment
	 * through its no-arg constructor. The delegate comes first because the view controller is built from
	 * its context.
	 */
	private void ensureComponents() {

		if (this.viewDelegate == null) {
			setViewDelegate(this.viewDelegate = CoinLogDelegate.create(userSession));
		}

		if (getModel() == null) {
			setModel(new CoinLogModel());
		}

		if (getLoader() == null) {
			setLoader(new CoinLogLoader(this));
		}

		if (getViewController() == null) {
			setViewController(ViewController.create(this.viewDelegate.getContext()));
		}
	}

	private void loadCachedLogs() {
		// The list read under this key, with the element class and the model's current entries as
		// arguments, becomes the model's entries.
		List<KSDealLogEntity> cache = ContextCache.getInstance().getList("CACHE_KEY_NOX_COIN_LOG",
				KSDealLogEntity.class, this.model.getEntries());

		this.model.setEntries(cache);
		// Marking everything loaded while only cached rows show makes updateList turn off the
		// adapter's loading state and keeps the scroll listener from requesting a next page;
		// appendPage recomputes the flag when a real page arrives.
		this.model.setAllLoaded(true);
	}

	private void updateList() {
		// Only the non-empty branch sends a change notification; the empty branch just hands over
		// the list and hides the RecyclerView.
		if (this.model.getEntries().size() > 0) {
			this.recyclerView.setVisibility(View.VISIBLE);
			this.emptyView.setVisibility(View.GONE);

			this.adapter.setEntries(this.model.getEntries());
			// The adapter's loading state is the inverse of allLoaded, so it stays on while more
			// pages remain.
			this.adapter.setLoading(!this.model.isAllLoaded());
			this.adapter.notifyDataSetChanged();
		} else {
			this.adapter.setEntries(this.model.getEntries());

			this.recyclerView.setVisibility(View.GONE);
			this.emptyView.setVisibility(View.VISIBLE);
		}
	}

	private void loadOrRefresh() {
		if (this.firstLoad) {
			this.firstLoad = false;

			// 读缓存，填充列表
			loadCachedLogs();

			// The cached rows are drawn before the first-page request goes out, so the list is not
			// blank while that request runs.
			updateList();

			// 加载第一页
			this.loader.loadFirstPage();
		} else {
			// A later view creation of the same instance redraws from the model it already holds,
			// without reading the cache or sending a new request.
			updateList();

			onPageLoaded();
		}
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

				// findLastVisibleItemPosition returns an adapter position, so it equals
				// getDataCount only when a row exists just past the last data entry and is on
				// screen; with 20 entries that is position 20.
				if (lastVisibleItem == totalItemCount) {
					if (!model.isAllLoaded() && !isLoadingMore) {
						// The flag is raised before the request so scroll events that arrive
						// during it do not send a second one.
						isLoadingMore = true;
						loader.loadNextPage();
					}
				}
			}
		};
	}

	@Override
	public void goBack() {
		// When back is not blocked, the base goBack runs first and the delegate is closed
		// afterwards.
		if (!isBackBlocked()) {
			super.goBack();
			this.viewDelegate.close();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		// The back icon's id is resolved by name on each click; clicks from any other view are
		// ignored.
		if (id == ResourceUtils.getId(context, "icon_back"))
			goBack();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		this.rootView = inflater.inflate(ResourceUtils.getLayout(context, "nox_fragment_recycler"), container, false);

		// ensureComponents must run before initViews, which reads viewDelegate and model;
		// initViews in turn creates recyclerView, which initListeners needs.
		ensureComponents();

		initViews(this.rootView);
		initListeners();

		loadOrRefresh();

		return this.rootView;
	}
	
	public void setViewController(ViewController viewController) {
		this.viewController = viewController;
	}

	public void setModel(CoinLogModel model) {
		this.model = model;
	}

	public void setLoader(CoinLogLoader loader) {
		this.loader = loader;
	}

	public void setViewDelegate(CoinLogDelegate viewDelegate) {
		this.viewDelegate = viewDelegate;
	}

	@Override
	protected void initListeners() {
		this.viewDelegate.getBackView().setOnClickListener(this);

		this.recyclerView.addOnScrollListener(createScrollListener());
	}

	public CoinLogDelegate getViewDelegate() {
		return viewDelegate;
	}

	public CoinLogModel getModel() {
		return model;
	}

	public CoinLogLoader getLoader() {
		return loader;
	}

	public ViewController getViewController() {
		return viewController;
	}

	public void onPageLoaded(){
		
	}

	public void appendPage() {
		Resources res = this.viewDelegate.getContext().getResources();

		this.model.prepareAppend();

		// insertStart is the entry count before the page is added; with 20 entries and a 20-entry
		// page, rows 20 to 39 are the new ones.
		this.model.setInsertStart(this.model.getEntries().size());

		this.model.getEntries().addAll(this.model.getPageEntries());

		this.model.setInsertCount(this.model.getPageEntries().size());

		// A page shorter than the nox_page_size integer resource marks the end: with a page size
		// of 20, a 7-entry page or an empty page sets allLoaded, and a full 20-entry page leaves
		// it false.
		if (this.model.getPageEntries().size() < res.getInteger(ResourceUtils.getInteger(context, "nox_page_size"))) {
			this.model.setAllLoaded(true);
		} else {
			this.model.setAllLoaded(false);
		}

		// Load type 2 redraws the whole list and picks visibility from this page's size alone; any
		// other load type sends a ranged insert instead.
		if (this.model.getLoadType() == 2) {
			if (this.model.getPageEntries().size() > 0) {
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
			// The row at position getDataCount, just past the data, is refreshed too so it
			// reflects the new loading state; in the example above that is position 40.
			this.adapter.notifyItemChanged(this.adapter.getDataCount());
		}
	}
}
