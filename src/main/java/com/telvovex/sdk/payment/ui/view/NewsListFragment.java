/*
 * Shows a paged RecyclerView of news messages under a title bar, with an empty-state view.
 * newInstance supplies the title bar, a NewsListModel, a NewsLoader built around this fragment and
 * a ViewController. onCreateView fills in any that are missing, builds the views, binds listeners
 * and calls refreshData. The model's news list is the shared state: it is seeded from ContextCache
 * and grown by appendPage, and tapping an item can mark it read through the loader before its
 * detail opens.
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
import com.telvovex.sdk.payment.ui.adapter.NewsAdapter;
import com.telvovex.sdk.payment.ui.loader.NewsLoader;
import com.telvovex.sdk.payment.ui.model.NewsListModel;
import com.telvovex.sdk.payment.ui.page.NewsTitleBar;
import com.telvovex.sdk.utils.ResourceUtils;
import com.nox.client.entity.KSAppMsgEntity;

import java.util.List;

public class NewsListFragment extends CommonFragment implements View.OnClickListener {
	// 界面导航器件
	private NewsTitleBar toolbar;
	// 通用工具
	private ViewController helper;
	// 数据及加载器
	private NewsListModel model;
	private NewsLoader loader;
	// 视图及组件
	private View rootView, emptyView;
	private RecyclerView recyclerView;
	private NewsAdapter newsAdapter;
	private LinearLayoutManager layoutManager;
	// 加载标记
	private boolean firstLoad = true;
	/**
	 * Public guard against repeated loadNextPage calls; the scroll listener sets it after each
	 * call.
	 */
	public boolean isLoadingMore;

	public static NewsListFragment newInstance(NewsTitleBar toolbar) {
		NewsListFragment fragment = new NewsListFragment();
		fragment.setToolbar(toolbar);
		// 数据对象
		NewsListModel model = new NewsListModel();
		NewsLoader loader = new NewsLoader(fragment);
		fragment.setModel(model);
		fragment.setLoader(loader);
		fragment.setHelper(ViewController.create(toolbar.getActivity()));
		return fragment;
	}

	private void setupViews(View parent) {
		Resources res = toolbar.getActivity().getResources();
		
		// 标题栏
		String title = res.getString(ResourceUtils.getStringId(context, "nox_news_center"));
		toolbar.getTitleView().setText(title);

		// 新建列表
		newsAdapter = new NewsAdapter();
		newsAdapter.setNews(model.getNewsList());
		layoutManager = new LinearLayoutManager(toolbar.getActivity());
		FrameLayout root = (FrameLayout) parent.findViewById(ResourceUtils.getViewId(context, "recycler_root"));
		// The RecyclerView is created in code inside the recycler_root frame.
		recyclerView = new RecyclerView(toolbar.getActivity());
		root.addView(recyclerView);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(newsAdapter);

		emptyView = parent.findViewById(ResourceUtils.getViewId(context, "records_none"));
		TextView tv_hint = (TextView) emptyView.findViewById(ResourceUtils.getViewId(context, "tv_hint"));
		tv_hint.setText(res.getString(ResourceUtils.getStringId(context, "nox_now_news_none")));
	}
	
	/**
	 * Supplies collaborators missing when newInstance was not used. The helper is created last
	 * since it needs the toolbar's activity.
	 */
	private void ensureComponents() {
		if (toolbar == null) {
			toolbar = NewsTitleBar.create(userSession);
			setToolbar(toolbar);
		}
		if (getModel() == null) {
			setModel(new NewsListModel());
		}
		if (getLoader() == null) {
			setLoader(new NewsLoader(this));
		}
		if (getHelper() == null) {
			setHelper(ViewController.create(toolbar.getActivity()));
		}
	}

	/**
	 * The first call shows cached news and starts the first-page load. Later calls redisplay the
	 * model and invoke onDataLoaded.
	 */
	private void refreshData() {
		if (firstLoad) {
			firstLoad = false;
			loadCachedNews();
			updateListState();
			loader.loadFirstPage();
		} else {
			updateListState();
			onDataLoaded();
		}
	}

	/**
	 * Takes the list cached under CACHE_KEY_NEWS_LIST and sets noMore, so no next page is
	 * requested until appendPage judges a real page.
	 */
	private void loadCachedNews() {
		List<KSAppMsgEntity> list = ContextCache.getInstance().getList("CACHE_KEY_NEWS_LIST", KSAppMsgEntity.class,
				model.getNewsList());
		model.setNewsList(list);
		model.setNoMore(true);
	}

	/**
	 * An empty list leaves the adapter un-notified and shows the empty view instead of the list.
	 */
	private void updateListState() {
		if (model.getNewsList().size() > 0) {
			recyclerView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			newsAdapter.setNews(model.getNewsList());
			newsAdapter.setFooterState(model.isNoMore());
			newsAdapter.notifyDataSetChanged();
		} else {
			newsAdapter.setNews(model.getNewsList());
			recyclerView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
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
				// Fires when the last visible row is at position getSize(), just past the news
				// items, and more pages remain; 15 items trigger at position 15.
				if (layoutManager.findLastVisibleItemPosition() == newsAdapter.getSize() && !model.isNoMore()) {
					if (!isLoadingMore) {
						loader.loadNextPage();
						isLoadingMore = true;
					}
				}
			}
		};
	}

	@Override
	public void goBack() {
		if (isBackBlocked()) {
			return;
		}
		super.goBack();
		toolbar.close();
	}

	public void setHelper(ViewController helper) {
		this.helper = helper;
	}

	public ViewController getHelper() {
		return helper;
	}

	public void onDataLoaded() {
	}

	public NewsTitleBar getToolbar() {
		return toolbar;
	}

	public void setToolbar(NewsTitleBar toolbar) {
		this.toolbar = toolbar;
	}

	public NewsListModel getModel() {
		return model;
	}

	public void setModel(NewsListModel model) {
		this.model = model;
	}

	public NewsLoader getLoader() {
		return loader;
	}

	public void setLoader(NewsLoader loader) {
		this.loader = loader;
	}

	/**
	 * The old list size becomes rangeStart before the page is appended, so 15 items plus a page of
	 * 10 notify an insert of 10 at position 15.
	 */
	public void appendPage() {
		Resources res = toolbar.getActivity().getResources();
		model.nextPage();
		model.setRangeStart(model.getNewsList().size());
		model.getNewsList().addAll(model.getPageList());
		int newSize = model.getPageList().size();
		model.setRangeCount(newSize);
		// A page smaller than the nox_page_size integer, such as 4 when it is 10, marks the list
		// complete.
		if (model.getPageList().size() < res.getInteger(ResourceUtils.getIntegerId(context, "nox_page_size"))) {
			model.setNoMore(true);
		} else {
			model.setNoMore(false);
		}

		// Load type 2 redraws everything and shows the empty view when the fetched page is empty.
		// Other types notify an insert and a footer change.
		if (model.getLoadType() == 2) {
			if (model.getPageList().size() > 0) {
				recyclerView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
				newsAdapter.setFooterState(model.isNoMore());
				newsAdapter.notifyDataSetChanged();
			} else {
				recyclerView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}
		} else {
			newsAdapter.setFooterState(model.isNoMore());
			newsAdapter.notifyItemRangeInserted(model.getRangeStart(), model.getRangeCount());
			newsAdapter.notifyItemChanged(newsAdapter.getSize());
		}
	}

	@Override
	protected void initListeners() {
		recyclerView.addOnScrollListener(createScrollListener());
		toolbar.getBackIcon().setOnClickListener(this);
		// A tap stores the item as selected. When its isRead value is 1, it is set to 2 before
		// loader.markRead runs; the detail is then opened either way.
		newsAdapter.setListener(new NewsAdapter.OnNewsClickListener() {
			@Override
			public void onNewsClick(KSAppMsgEntity data) {
				model.setSelected(data);
				if (model.getSelected().getIsRead() == 1) {
					model.getSelected().setIsRead(2);
					loader.markRead();
				}
				toolbar.showNewsDetail(data);
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == ResourceUtils.getViewId(context, "icon_back")) {
			goBack();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(ResourceUtils.getLayoutId(context, "nox_fragment_recycler"), container, false);
		// Components come first because setupViews reads toolbar and model. initListeners needs
		// newsAdapter and recyclerView from setupViews.
		ensureComponents();
		setupViews(rootView);
		initListeners();
		refreshData();
		return rootView;
	}

}
