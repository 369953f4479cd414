/*
 * Shows the user's vouchers in a grid under a two-tab toolbar and pages more in as the list is
 * scrolled. onCreateView fills any missing collaborators, attaches the shared ToolbarTabs and
 * builds the RecyclerView, then loadData shows cached vouchers before the loader fetches fresh
 * ones. The loader reports back through onPageLoaded, which appends the new items to pageData and
 * tells the adapter what changed, and the scroll listener asks for the next page when the end of
 * the data is reached. The shared tabs are released in onDestroy.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.telvovex.sdk.common.cache.ContextCache;
import com.telvovex.sdk.common.ui.format.ViewController;
import com.telvovex.sdk.common.ui.view.CommonFragment;
import com.telvovex.sdk.payment.ui.adapter.VoucherAdapter;
import com.telvovex.sdk.payment.ui.model.VoucherFormatter;
import com.telvovex.sdk.payment.ui.page.VoucherListPage;
import com.telvovex.sdk.payment.ui.presenter.VoucherLoader;
import com.telvovex.sdk.share.ui.format.TimeFormatter;
import com.telvovex.sdk.utils.ResourceUtils;
import com.nox.client.entity.KSAppActiveVoucherUserEntity;
import com.nox.client.entity.KSAppMsgUcEntity;

import java.util.List;

public class VoucherListFragment extends CommonFragment implements
		View.OnClickListener, ToolbarTabs.TabSelectionListener
{
	private VoucherListPage toolbar;

	private ViewController viewController;
	private VoucherLoader loader;
	private VoucherFormatter pageData;

	private VoucherAdapter adapter;

	private View rootView;
	private RecyclerView recyclerView;
	private View emptyView;

	private ToolbarTabs tabs;
	private GridLayoutManager layoutManager;
	private ImageView couponDot;

	private boolean firstLoad = true;
	public boolean loadingMore;

	/**
	 * Builds the fragment with a page, its data holder, a loader holding this fragment and a view
	 * controller from the page's activity; initComponents only fills in what is still null.
	 */
	public static VoucherListFragment newInstance(VoucherListPage page)
	{
		VoucherListFragment fragment = new VoucherListFragment();
		fragment.setToolbar(page);

		VoucherFormatter formatter = new VoucherFormatter();
		VoucherLoader loader = new VoucherLoader(fragment);

		fragment.setPageData(formatter);
		fragment.setLoader(loader);
		fragment.setViewController(ViewController.create(page.getActivity()));

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle state)
	{
		super.onCreateView(inflater, container, state);

		rootView = inflater.inflate(
				ResourceUtils.getLayout(context, "nox_fragment_recycler_grid"),
				container, false);

		initComponents();
		initViews(rootView);
		initListeners();
		loadData();

		return rootView;
	}

	private void initViews(View parent)
	{
		Resources res = toolbar.getActivity().getResources();

		// attach must come before setTabTitles and getRightTab, which use the views it looks up.
		tabs.attach();
		tabs.setTabTitles(
				res.getString(ResourceUtils.getString(context, "nox_voucher")),
				res.getString(ResourceUtils.getString(context, "nox_discount_coupon")));
		// selectLeft runs before initListeners registers this fragment, so this fragment's
		// onLeftSelected is not called for this first selection.
		tabs.selectLeft();

		couponDot = tabs.getRightTab().findViewById(ResourceUtils.getId(context,
				"iv_coupon_dot"));

		toolbar.getRightIcon().setVisibility(View.VISIBLE);
		toolbar.getRightIcon().setImageResource(
				ResourceUtils.getDrawable(context, "nox_selector_icon_help"));
		toolbar.getProgressBar().setVisibility(View.GONE);

		adapter = new VoucherAdapter();
		adapter.setVouchers(pageData.getVouchers());
		adapter.setExpandedPositions(pageData.getExpandedPositions());

		// Landscape (nox_is_land true) gets two columns, otherwise one; spanCount goes to the span
		// lookup so that non-voucher rows fill a whole row.
		int spanCount = 2;
		if (res.getBoolean(ResourceUtils.getBool(context, "nox_is_land")))
		{
			layoutManager = new GridLayoutManager(toolbar.getActivity(), 2);
		}
		else
		{
			layoutManager = new GridLayoutManager(toolbar.getActivity(), 1);
			spanCount = 1;
		}

		layoutManager.setSpanSizeLookup(createSpanSizeLookup(spanCount));

		FrameLayout viewGroup = parent.findViewById(ResourceUtils.getId(this.context,
						"recycler_root"));
		recyclerView = new RecyclerView(toolbar.getActivity());
		viewGroup.addView(recyclerView);

		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);

		emptyView = parent.findViewById(ResourceUtils.getId(context, "records_none"));
		TextView subView = emptyView.findViewById(ResourceUtils.getId(context, "tv_hint"));
		subView.setText(res.getString(ResourceUtils.getString(context, "nox_now_voucher_none")));
	}

	/**
	 * Fills in whatever was left null, for example when the fragment was built without
	 * newInstance. The toolbar comes first because the view controller is created from
	 * toolbar.getActivity().
	 */
	private void initComponents()
	{
		if (toolbar == null)
		{
			setToolbar(VoucherListPage.create(userSession));
		}

		if (getPageData() == null)
		{
			setPageData(new VoucherFormatter());
		}
		if (getLoader() == null)
		{
			setLoader(new VoucherLoader(this));
		}
		if (getViewController() == null)
		{
			setViewController(ViewController.create(toolbar.getActivity()));
		}
		if (tabs == null)
		{
			tabs = ToolbarTabs.getInstance(userSession);
		}
	}

	private void loadCachedData()
	{
		List<KSAppActiveVoucherUserEntity> vouchers = ContextCache
				.getInstance().getList("CACHE_KEY_VOUCHER",
						KSAppActiveVoucherUserEntity.class,
						pageData.getVouchers());
		pageData.setVouchers(vouchers);
		// The cached list is treated as one complete page, so updateViews sets the adapter's
		// loading flag to false until the loader's own result arrives.
		pageData.setLastPage(true);

		List<KSAppMsgUcEntity> dots = ContextCache.getInstance().getList(
				"CACHE_KEY_DOT", KSAppMsgUcEntity.class, pageData.getDots());
		pageData.setDots(dots);
	}

	private void updateViews()
	{
		if (pageData.getVouchers().size() > 0)
		{
			recyclerView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);

			adapter.setExpandedPositions(pageData.getExpandedPositions());
			adapter.setVouchers(pageData.getVouchers());
			adapter.setLoading(!pageData.isLastPage());
			adapter.notifyDataSetChanged();
		}
		else
		{
			adapter.setVouchers(pageData.getVouchers());

			recyclerView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}

		// The coupon dot shows when countUnread over the cached dots with argument 1 is above
		// zero; INVISIBLE rather than GONE keeps the tab's layout from shifting.
		if (TimeFormatter.countUnread(pageData.getDots(), 1) > 0)
		{
			couponDot.setVisibility(View.VISIBLE);
		}
		else
		{
			couponDot.setVisibility(View.INVISIBLE);
		}
	}

	private void loadData()
	{
		// Only the first view creation shows the cache and starts a network load; a later
		// onCreateView on the same fragment keeps the loaded vouchers and only rereads the dot
		// cache.
		if (firstLoad)
		{
			firstLoad = false;
			loadCachedData();
			updateViews();
			loader.load();
		}
		else
		{
			List<KSAppMsgUcEntity> dots = ContextCache.getInstance().getList
					("CACHE_KEY_DOT",
							KSAppMsgUcEntity.class, pageData.getDots());

			pageData.setDots(dots);
			updateViews();
			onDotRefreshed();
		}
	}

	/**
	 * Example: in landscape spanCount is 2, so two voucher cards share a row, while a position the
	 * adapter reports as not a valid voucher position takes both columns.
	 */
	public GridLayoutManager.SpanSizeLookup createSpanSizeLookup(int spanCount)
	{
		return new GridLayoutManager.SpanSizeLookup()
		{
			@Override
			public int getSpanSize(int position)
			{
				// Voucher items take one column, any other row spans the whole grid
				return adapter.isValidPosition(position) ? 1 : spanCount;
			}
		};
	}

	@Override
	public void goBack()
	{
		// Leaves only when back is not blocked, then hands the tabs to the page after the
		// fragment's own back handling.
		if (!isBackBlocked())
		{
			super.goBack();
			toolbar.onVoucherChosen(tabs);
		}
	}

	@Override
	public void onDestroy()
	{
		// The shared tabs hold this fragment (as listener) and the activity; they go with it.
		ToolbarTabs.release(tabs);
		super.onDestroy();
	}

	public void setViewController(ViewController viewController)
	{
		this.viewController = viewController;
	}

	public void setPageData(VoucherFormatter pageData)
	{
		this.pageData = pageData;
	}

	public void setLoader(VoucherLoader loader)
	{
		this.loader = loader;
	}

	public void setToolbar(VoucherListPage toolbar)
	{
		this.toolbar = toolbar;
	}

	@Override
	protected void initListeners()
	{
		toolbar.getBackIcon().setOnClickListener(this);
		toolbar.getRightIcon().setOnClickListener(this);
		recyclerView.addOnScrollListener(createScrollListener());
		tabs.setListener(this);
	}

	public void onDotRefreshed()
	{

	}

	public void onPageLoaded()
	{
		Resources res = toolbar.getActivity().getResources();

		pageData.reset();
		// The start position is the old list size, taken before appending, so it is the index of
		// the first new item for notifyItemRangeInserted.
		pageData.setStartPosition(pageData.getVouchers().size());
		pageData.getVouchers().addAll(pageData.getNewItems());
		pageData.setNewCount(pageData.getNewItems().size());
		// Example: with nox_page_size 10, 7 new items mark the last page, while 10 leave more to
		// load.
		pageData.setLastPage(pageData.getNewItems().size() < res
				.getInteger(ResourceUtils.getInteger(context, "nox_page_size")));

		// Mode 2 redraws the whole list and switches to the empty view when the page brought
		// nothing; any other mode announces only the inserted range and redraws the row at
		// getDataCount, so that row picks up the new loading flag.
		if (pageData.getMode() == 2)
		{
			if (pageData.getNewItems().size() > 0)
			{
				recyclerView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
				adapter.setLoading(!pageData.isLastPage());
				adapter.notifyDataSetChanged();
			}
			else
			{
				recyclerView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			adapter.setLoading(!pageData.isLastPage());
			adapter.notifyItemRangeInserted(pageData.getStartPosition(), pageData
					.getNewCount());
			adapter.notifyItemChanged(adapter.getDataCount());
		}
	}

	public VoucherListPage getToolbar()
	{
		return toolbar;
	}

	public VoucherFormatter getPageData()
	{
		return pageData;
	}

	public VoucherLoader getLoader()
	{
		return loader;
	}

	public ViewController getViewController()
	{
		return viewController;
	}

	public RecyclerView.OnScrollListener createScrollListener()
	{
		return new RecyclerView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,
			                                 int newState)
			{
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx,
			                       int dy)
			{
				super.onScrolled(recyclerView, dx, dy);

				// A page is requested when the last visible position equals the adapter's data
				// count; loadingMore is set so later scroll events don't request again until it is
				// cleared, and nothing is asked for once the last page is known.
				int pos = layoutManager.findLastVisibleItemPosition();
				if (pos == adapter.getDataCount() &&
						!pageData.isLastPage() && !loadingMore)
				{
					loader.loadMore();
					loadingMore = true;
				}
			}
		};
	}

	@Override
	public void onLeftSelected()
	{
	}

	@Override
	public void onRightSelected()
	{
		// The dot is cleared only while it is showing: the start position is then set from
		// countAll over the dots and, if a message entity exists, its count is zeroed and the
		// loader refreshes. applyVoucher runs on every selection of this tab.
		if (couponDot.getVisibility() == View.VISIBLE)
		{
			couponDot.setVisibility(View.INVISIBLE);
			pageData.setStartPosition(TimeFormatter.countAll(pageData.getDots(),
					1));

			if (pageData.getMsgEntity() != null)
			{
				pageData.getMsgEntity().setMsgCount(0);
				loader.refresh();
			}
		}

		toolbar.applyVoucher();
	}

	@Override
	public void onClick(View v)
	{
		// The right icon refreshes the page; back goes through goBack so the back-blocked check
		// applies.
		if (v.getId() == ResourceUtils.getId(context, "icon_right"))
		{
			toolbar.onRefresh();
		}
		else if (v.getId() == ResourceUtils.getId(context, "icon_back"))
		{
			goBack();
		}
	}
}
