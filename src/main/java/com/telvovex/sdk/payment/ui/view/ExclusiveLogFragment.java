/*
 * Shows one app's exclusive log entries as a paged RecyclerView with an empty-state view.
 * newInstance wires in a toolbar, a LogListModel, a LogLoader built around this fragment and a
 * ViewController. onCreateView fills in any of these still missing, builds the views, attaches
 * listeners and calls refreshData. The model's log list is the shared state: refreshData seeds it
 * from ContextCache and requests the first page, appendPage folds each fetched page into it, and
 * scrolling to the end requests the next page.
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
import com.telvovex.sdk.payment.ui.adapter.ExclusiveLogAdapter;
import com.telvovex.sdk.payment.ui.loader.LogLoader;
import com.telvovex.sdk.payment.ui.model.LogListModel;
import com.telvovex.sdk.payment.ui.page.ExclusiveEntityLauncher;
import com.telvovex.sdk.share.ui.format.TimeFormatter;
import com.telvovex.sdk.utils.ResourceUtils;
import com.nox.client.entity.KSAppUserExclusiveLogEntity;

import java.util.List;

public class ExclusiveLogFragment extends CommonFragment implements
		View.OnClickListener {
	// 界面角色
	private ExclusiveEntityLauncher toolbar;

	// 便捷工具
	private ViewController helper;

	// 数据及数据加载器
	private LogListModel logModel;
	private LogLoader logLoader;

	// 视图及组件
	private View rootView, emptyView;
	private RecyclerView recyclerView;
	private ExclusiveLogAdapter logAdapter;
	private LinearLayoutManager layoutManager;

	// 加载标记
	private boolean firstLoad = true;
	/**
	 * Public flag that stops the scroll listener from calling loadNextPage again; the listener
	 * sets it after each call.
	 */
	public boolean isLoadingMore;

	public static ExclusiveLogFragment newInstance(ExclusiveEntityLauncher toolbar) {
		ExclusiveLogFragment fragment = new ExclusiveLogFragment();
		fragment.setToolbar(toolbar);
		LogListModel model = new LogListModel();
		LogLoader loader = new LogLoader(fragment);
		fragment.setLogModel(model);
		fragment.setLogLoader(loader);
		fragment.setHelper(ViewController.create(toolbar.getActivity()));
		return fragment;
	}

	private void setupViews(View parent) {
		Resources res = toolbar.getActivity().getResources();
		
		// 标题栏
		int maxLen = res.getInteger(ResourceUtils.getIntegerId(context, "nox_title_len_max"))-3;
		String name = TimeFormatter.truncate(logModel.getApp().getAppName(), maxLen);
		String title = res.getString(ResourceUtils.getStringId(context, "nox_exclusive_of"), name);
		toolbar.getTitleView().setText(title);
		toolbar.getRightIcon().setVisibility(View.VISIBLE);
		toolbar.getRightIcon().setImageResource(ResourceUtils.getDrawableId(context, "nox_selector_icon_help"));

		// 新建列表
		logAdapter = new ExclusiveLogAdapter();
		logAdapter.setLogs(logModel.getLogs());
		layoutManager = new LinearLayoutManager(toolbar.getActivity());
		// The RecyclerView is built in code and added into the recycler_root frame of each newly
		// inflated layout.
		FrameLayout root = (FrameLayout) parent.findViewById(ResourceUtils.getViewId(context, "recycler_root"));
		recyclerView = new RecyclerView(toolbar.getActivity());
		root.addView(recyclerView);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(logAdapter);
		
		emptyView = parent.findViewById(ResourceUtils.getViewId(context, "records_none"));
		TextView tv_hint = (TextView) emptyView.findViewById(ResourceUtils.getViewId(context, "tv_hint"));
		tv_hint.setText(res.getString(ResourceUtils.getStringId(context, "nox_now_log_none")));
	}

	/**
	 * Fills in collaborators left null when newInstance was not used. The toolbar comes first
	 * because the ViewController is built from its activity.
	 */
	private void ensureComponents() {
		// 补全缺失的组件
		if (toolbar == null) {
			toolbar = ExclusiveEntityLauncher.create(userSession);
			setToolbar(toolbar);
		}
		if (getLogModel() == null) {
			setLogModel(new LogListModel());
		}
		if (getLogLoader() == null) {
			setLogLoader(new LogLoader(this));
		}
		if (getHelper() == null) {
			setHelper(ViewController.create(toolbar.getActivity()));
		}
	}

	/**
	 * Replaces the model's list with the one cached under CACHE_KEY_EXCLUSIVE_LOG. noMore is
	 * forced to true so scrolling requests no further page until appendPage sets it from a real
	 * page size.
	 */
	private void loadCachedLogs() {
		List<KSAppUserExclusiveLogEntity> list = ContextCache
				.getInstance().getList("CACHE_KEY_EXCLUSIVE_LOG", KSAppUserExclusiveLogEntity.class,
						logModel.getLogs());
		logModel.setLogs(list);
		logModel.setNoMore(true);
	}

	/**
	 * A non-empty list is shown with its footer updated from noMore. An empty one is still handed
	 * to the adapter, but the empty view is shown instead.
	 */
	private void updateListState() {
		if (logModel.getLogs().size() > 0) {
			recyclerView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			logAdapter.setLogs(logModel.getLogs());
			logAdapter.setFooterState(logModel.isNoMore());
			logAdapter.notifyDataSetChanged();
		} else {
			logAdapter.setLogs(logModel.getLogs());
			recyclerView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Only the first call reads the cache and starts the first-page load. Later calls, made when
	 * the view is rebuilt, only redisplay the model and call onDataLoaded.
	 */
	private void refreshData() {
		if (firstLoad) {
			firstLoad = false;
			loadCachedLogs();
			updateListState();
			logLoader.loadFirstPage();
		} else {
			updateListState();
			onDataLoaded();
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
				// Triggers when the last visible position equals getSize(), the row after the
				// entries, and the model still has pages; with getSize() of 20 that is position
				// 20.
				if (layoutManager.findLastVisibleItemPosition() == logAdapter.getSize() && !logModel.isNoMore()) {
					if (!isLoadingMore) {
						logLoader.loadNextPage();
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

	public void onDataLoaded() {
	}

	public ExclusiveEntityLauncher getToolbar() {
		return toolbar;
	}

	public void setToolbar(ExclusiveEntityLauncher toolbar) {
		this.toolbar = toolbar;
	}

	public LogListModel getLogModel() {
		return logModel;
	}

	public void setLogModel(LogListModel model) {
		this.logModel = model;
	}

	public LogLoader getLogLoader() {
		return logLoader;
	}

	public void setLogLoader(LogLoader loader) {
		this.logLoader = loader;
	}

	public ViewController getHelper() {
		return helper;
	}

	public void setHelper(ViewController helper) {
		this.helper = helper;
	}

	@Override
	protected void initListeners() {
		recyclerView.addOnScrollListener(createScrollListener());
		toolbar.getBackIcon().setOnClickListener(this);
		toolbar.getRightIcon().setOnClickListener(this);
	}

	/**
	 * rangeStart is read before addAll, so it holds the old size: 20 entries plus a page of 10
	 * give an inserted range starting at 20 with count 10.
	 */
	public void appendPage() {
		Resources res = toolbar.getActivity().getResources();
		logModel.nextPage();
		logModel.setRangeStart(logModel.getLogs().size());
		logModel.getLogs().addAll(logModel.getPageList());
		int newSize = logModel.getPageList().size();
		logModel.setRangeCount(newSize);
		// A page shorter than the nox_page_size integer ends paging. With a size of 10, a page of
		// 7 sets noMore and a page of 10 clears it.
		if (logModel.getPageList().size() < res.getInteger(ResourceUtils.getIntegerId(context, "nox_page_size"))) {
			logModel.setNoMore(true);
		} else {
			logModel.setNoMore(false);
		}

		// For load type 2 the adapter is redrawn in full, and the choice of list or empty view
		// follows the fetched page alone. Other types insert only the new range.
		if (logModel.getLoadType() == 2) {
			if (logModel.getPageList().size() > 0) {
				recyclerView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
				logAdapter.setFooterState(logModel.isNoMore());
				logAdapter.notifyDataSetChanged();
			} else {
				recyclerView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}
		} else {
			logAdapter.setFooterState(logModel.isNoMore());
			logAdapter.notifyItemRangeInserted(logModel.getRangeStart(), logModel.getRangeCount());
			// Redraws the row at getSize() so the footer reflects the new noMore value.
			logAdapter.notifyItemChanged(logAdapter.getSize());
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == ResourceUtils.getViewId(context, "icon_back")) {
			goBack();
		} else if (id == ResourceUtils.getViewId(context, "icon_right")) {
			toolbar.showHelp();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(ResourceUtils.getLayoutId(context, "nox_fragment_recycler"), container, false);
		// ensureComponents comes before setupViews, which reads toolbar and logModel.
		// initListeners needs the RecyclerView that setupViews creates, and refreshData runs last
		// because it toggles view visibility.
		ensureComponents();
		setupViews(rootView);
		initListeners();
		refreshData();
		return rootView;
	}

}
