/*
 * Shows the news tab. Cached news from NewsCache appear at once, and refresh() then asks the
 * server for page 0 and for the pinned news, both with the same requestTime. networkListener adds
 * each page and rewrites the cache on the first reply after a refresh. topNewsListener replaces
 * the pinned-news carousel. isLoading allows one list request at a time, page holds the next page
 * to ask for, and refreshNeeded lets a refresh requested while hidden run once the fragment is
 * shown. The advert carousel is built once, from the column_connwifi3 preference.
 */
package com.mellerex.freewifi.activitys.infos;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.android.volley.VolleyError;
import com.mellerex.freewifi.R;
import com.mellerex.freewifi.activitys.baseactivitys.BaseFragment;
import com.mellerex.freewifi.adapter.NewsListAdapter;
import com.mellerex.freewifi.database.NewsCache;
import com.mellerex.freewifi.models.EventModel;
import com.mellerex.freewifi.models.advert.AdvertisementModel;
import com.mellerex.freewifi.models.advert.ColumnModel;
import com.mellerex.freewifi.models.news.NewsModel;
import com.mellerex.freewifi.models.requestmodel.NewsListReq;
import com.mellerex.freewifi.models.responsemodels.ColumnResp;
import com.mellerex.freewifi.models.responsemodels.NewsListResp;
import com.mellerex.freewifi.util.NetworkUtils;
import com.mellerex.freewifi.util.ToastUtils;
import com.mellerex.freewifi.views.AdvertViewPager;
import com.mellerex.freewifi.views.NewsViewPager;
import com.mellerex.freewifi.views.ReloadListener;
import com.mellerex.freewifi.views.ViewLoading;
import com.mellerex.freewifi.views.listview.OnListViewListener;
import com.mellerex.freewifi.views.listview.XListView;
import com.mellerex.libs.cache.ESCacheUtils;
import com.mellerex.libs.inject.ContentView;
import com.mellerex.libs.inject.ViewInject;
import com.mellerex.libs.network.ESNetworkListener;
import com.mellerex.libs.network.ESWebAccess;
import com.mellerex.libs.utils.ESDateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 资讯页：资讯列表（同 NewsActivity，带缓存），列表头是广告轮播（广告栏目）和置顶资讯轮播。
 */
@ContentView(R.layout.frag_info_main)
public final class InfoMainFragment extends BaseFragment {
	public static final String TAG = "InfoMainFragment";

	@ViewInject(R.id.xlistview)
	XListView listView = null;

	@ViewInject(R.id.viewloading)
	ViewLoading loadingView = null;

	/** 广告轮播，有广告时才加到列表头 */
	AdvertViewPager advertPager = null;
	/** 置顶资讯轮播，有置顶资讯时才加到列表头 */
	NewsViewPager newsPager = null;

	List<NewsModel> newsList = new ArrayList<NewsModel>();
	NewsListAdapter adapter = null;
	/**
	 * Next page to request. It is set to currentPage + 1 after each successful reply.
	 */
	int page = 0;
	/**
	 * True until the first reply after a refresh, which replaces the list and the cache instead of
	 * adding to them.
	 */
	boolean isFirstLoad = true;
	/**
	 * Set while a list request is out; loadNews ignores calls until the reply or error clears it.
	 */
	boolean isLoading = false;
	boolean refreshNeeded = false;
	/**
	 * Fixed once in initView and sent with every list and pinned request, so all pages in one
	 * session use the same time.
	 */
	private String requestTime = null;

	public static InfoMainFragment newInstance() {
		return new InfoMainFragment();
	}

	/** 切到资讯页时调用：页面显示时从第一页重新加载 */
	public final void markRefreshNeeded() {
		refreshNeeded = true;
		// Before the view exists, contentView is null and initView's own refresh covers the
		// request. While hidden, onHiddenChanged runs the refresh once the fragment is shown.
		if (contentView != null && !isHidden()) {
			refresh();
		}
	}

	@Override
	public final void initView() {
		requestTime = ESDateUtils.getInstance().timemap2StrDate(
				Calendar.getInstance().getTimeInMillis(), "yyyy-MM-dd HH:mm:ss");
		// The list is filled from the cache before any network reply, so cached news show without
		// waiting.
		newsList.addAll(NewsCache.getInstance().queryNews(0));
		adapter = new NewsListAdapter(activity, newsList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnListViewListener(refreshListener);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		loadingView.setReloadListener(reloadListener);
		// With cached news the loading view gets state -1. With none and no network it gets state
		// 2. Otherwise the state is left until a reply arrives.
		if (newsList.size() > 0) {
			loadingView.setState(-1);
		} else if (!NetworkUtils.isNetworkAvailable(activity)) {
			loadingView.setState(2);
		}

		NewsModel top = NewsCache.getInstance().queryTopNews();
		if (top != null) {
			// The cached pinned item is shown until a server reply replaces it.
			showTopNews(Collections.singletonList(top));
		}
		showAdverts();
		// onDestroy undoes this registration. Until then, event 1017 builds the advert carousel if
		// it was missing here.
		EventBus.getDefault().register(this);
		// The fragment always refreshes from the server when created, even when the cache had
		// news.
		refresh();
	}

	@Override
	public final void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden && refreshNeeded) {
			refresh();
		}
	}

	@Override
	public final void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/** 1017：广告栏目已更新（WIFIService 缓存在 column_connwifi3） */
	public final void onEventMainThread(EventModel eventModel) {
		if (1017 == eventModel.optType) {
			showAdverts();
		}
	}

	final void refresh() {
		// Resetting page and isFirstLoad makes the next list reply replace the list and its cache.
		refreshNeeded = false;
		page = 0;
		isFirstLoad = true;
		loadNews();
		// 置顶资讯
		NewsListReq topRequest = new NewsListReq();
		topRequest.isTop = 1;
		topRequest.requestTime = this.requestTime;
		ESWebAccess.post("http://api.example:8080/freewifiapi/discover/getNewsList", topRequest.toString(),
				topNewsListener, NewsListResp.class);
	}

	final void loadNews() {
		// Load-more and refresh both come here, so a second call while a request is out sends
		// nothing.
		if (isLoading) {
			return;
		}
		isLoading = true;
		NewsListReq request = new NewsListReq();
		request.requestTime = this.requestTime;
		request.page = page;
		ESWebAccess.post("http://api.example:8080/freewifiapi/discover/getNewsList", request.toString(),
				networkListener, NewsListResp.class);
	}

	/** 广告栏目的图片做成广告轮播，只设置一次 */
	private void showAdverts() {
		// Once built, the carousel is never rebuilt, so later column updates do not replace it.
		if (advertPager != null) {
			return;
		}
		ColumnResp columns = ESCacheUtils.getInstance().getSharePreference(activity, "column_connwifi3",
				ColumnResp.class);
		// With no cached columns there is no carousel yet, and event 1017 tries again.
		if (columns == null || columns.data == null || columns.data.isEmpty()) {
			return;
		}
		List<AdvertisementModel> adverts = new ArrayList<AdvertisementModel>();
		// Each column becomes one advert, with adShowUrl as its picture and clickUrl as its path.
		for (ColumnModel column : columns.data) {
			AdvertisementModel advert = new AdvertisementModel();
			advert.setAdvertPicURL(column.adShowUrl);
			advert.path = column.clickUrl;
			adverts.add(advert);
		}
		advertPager = new AdvertViewPager(activity);
		addBanner(advertPager, 120);
		advertPager.setAdverts(adverts);
	}

	/** 置顶资讯做成轮播；服务器的置顶资讯到达时换下缓存的那一个 */
	private void showTopNews(List<NewsModel> topNews) {
		if (topNews.isEmpty()) {
			return;
		}
		if (newsPager != null) {
			// Removing and adding again puts the new pinned carousel after any header added since,
			// such as the advert carousel.
			listView.removeHeaderView(newsPager);
		}
		newsPager = new NewsViewPager(activity);
		addBanner(newsPager, 160);
		newsPager.setNewsList(topNews);
	}

	private void addBanner(View banner, int heightDp) {
		// The cast truncates. Example: 160 dp at density 1.5 is 240 px, and 120 dp at density 1.33
		// gives 159.6, which becomes 159 px.
		int height = (int) (heightDp * getResources().getDisplayMetrics().density);
		banner.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
		// The header is added as not selectable, and itemClickListener also skips header positions
		// by index.
		listView.addHeaderView(banner, null, false);
	}

	private ESNetworkListener networkListener = new ESNetworkListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			// Clearing isLoading lets a pull or load-more try again. The state then depends on
			// whether news are already shown and whether the network is up.
			isLoading = false;
			listView.stopRefresh();
			listView.stopLoadMore();
			if (newsList.size() > 0) {
				loadingView.setState(-1);
			} else if (!NetworkUtils.isNetworkAvailable(activity)) {
				loadingView.setState(2);
			} else {
				loadingView.setState(1);
			}
		}

		@Override
		public void onResponse(Object response) {
			NewsListResp resp = (NewsListResp) response;
			isLoading = false;
			listView.stopRefresh();
			listView.stopLoadMore();
			// Load-more is turned on for every reply and turned off again below once the last page
			// has arrived.
			listView.setPullLoadEnable(true);
			if (resp != null && resp.code == 0) {
				if (resp.data != null) {
					if (isFirstLoad) {
						// Both the shown list and the cached normal news are cleared, so this page
						// replaces them.
						newsList.clear();
						NewsCache.getInstance().clearNormalNews();
					}
					NewsCache.getInstance().removeNews(resp.data);
					NewsCache.getInstance().saveNormalNews(resp.data);
					newsList.addAll(resp.data);
				}
				// Example: currentPage 0 with totalPage 3 gives page 1, so load-more stays on.
				// currentPage 2 gives page 3, which is at least 3, so load-more is turned off.
				page = resp.currentPage + 1;
				if (page >= resp.totalPage) {
					listView.setPullLoadEnable(false);
				}
			}
			// This also runs for a non-zero code, so an empty list then shows state 1.
			loadingView.setState(newsList.size() > 0 ? -1 : 1);
			isFirstLoad = false;
			adapter.notifyDataSetChanged();
		}
	};

	private ESNetworkListener topNewsListener = new ESNetworkListener() {

		// An error leaves the pinned carousel that is already showing.
		@Override
		public void onErrorResponse(VolleyError error) {
		}

		@Override
		public void onResponse(Object response) {
			NewsListResp resp = (NewsListResp) response;
			// Only a successful, non-empty reply replaces the cached pinned news and the carousel.
			if (resp != null && resp.code == 0 && resp.data != null && !resp.data.isEmpty()) {
				NewsCache.getInstance().clearTopNews();
				NewsCache.getInstance().saveTopNews(resp.data);
				showTopNews(resp.data);
			}
		}
	};

	private OnListViewListener refreshListener = new OnListViewListener() {
		@Override
		public void onLoadMore() {
			loadNews();
		}

		@Override
		public void onRefresh() {
			refresh();
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 列表头（下拉头和轮播）之后才是资讯
			int index = position - listView.getHeaderViewsCount();
			if (index >= 0 && index < newsList.size()) {
				Intent intent = new Intent(activity, NewsDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("newsdetail", newsList.get(index));
				intent.putExtras(bundle);
				startActivity(intent);
				activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		}
	};

	private ReloadListener reloadListener = new ReloadListener() {
		@Override
		public void reload() {
			// Without network the retry sends nothing; it shows a toast and state 2 instead.
			if (!NetworkUtils.isNetworkAvailable(activity)) {
				ToastUtils.showToastText(activity, "网络异常,请检测网络");
				loadingView.setState(2);
				return;
			}
			refresh();
		}
	};
}
