/*
 * Shows a pageable news list. Cached news appears at once, then pages from the server are appended
 * and also written to NewsCache. Pull-to-refresh resets page and isFirstLoad, so the next success
 * replaces both the list and the cache; load-more asks for the page after the last one received.
 * isLoading keeps at most one request in flight, and both network callbacks clear it and stop the
 * list's indicators. Tapping an item opens NewsDetailActivity with that NewsModel.
 */
package com.mellerex.freewifi.activitys.infos;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.mellerex.freewifi.R;
import com.mellerex.freewifi.adapter.NewsListAdapter;
import com.mellerex.freewifi.activitys.baseactivitys.BaseActivity;
import com.mellerex.freewifi.database.NewsCache;
import com.mellerex.freewifi.models.news.NewsModel;
import com.mellerex.freewifi.models.requestmodel.NewsListReq;
import com.mellerex.freewifi.models.responsemodels.NewsListResp;
import com.mellerex.freewifi.util.NetworkUtils;
import com.mellerex.freewifi.util.ToastUtils;
import com.mellerex.freewifi.views.ReloadListener;
import com.mellerex.freewifi.views.ViewLoading;
import com.mellerex.freewifi.views.listview.OnListViewListener;
import com.mellerex.freewifi.views.listview.XListView;
import com.mellerex.libs.inject.ContentView;
import com.mellerex.libs.inject.OnClick;
import com.mellerex.libs.inject.ViewInject;
import com.mellerex.libs.network.ESNetworkListener;
import com.mellerex.libs.network.ESWebAccess;
import com.mellerex.libs.utils.ESDateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@ContentView(R.layout.activity_news_list)
public class NewsActivity extends BaseActivity {

	private static String TAG = NewsActivity.class.getSimpleName();

	@ViewInject(R.id.title_bar_left)
	private TextView titleBackView = null;// 标题栏返回

	@ViewInject(R.id.xlistview)
	XListView listView = null;

	@ViewInject(R.id.viewloading)
	ViewLoading loadingView = null;

	List<NewsModel> newsList = new ArrayList<NewsModel>();

	NewsListAdapter adapter = null;

	/**
	 * Next page to request, starting at 0 and then set to the response's currentPage + 1.
	 */
	int page = 0;

	/**
	 * While true, a successful page replaces the list and the cached normal news instead of being
	 * appended.
	 */
	boolean isFirstLoad = true;

	/**
	 * Fixed once in init, so every page, even after a refresh, is requested against the time the
	 * screen opened.
	 */
	private String requestTime = null;

	boolean isLoading = false;

	private Drawable backDrawable;// 设置返回图形标志

	private ESNetworkListener networkListener = new ESNetworkListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			isLoading = false;
			listView.stopRefresh();
			listView.stopLoadMore();
			// The loading view goes to -1 when items are showing. With an empty list it goes to 2
			// when offline and 1 otherwise.
			if (newsList.size() > 0) {
				loadingView.setState(-1);
			} else {
				if (!NetworkUtils.isNetworkAvailable(mActivity)&&newsList.size()<=0) {
					loadingView.setState(2);
				} else {
					loadingView.setState(1);
				}
			}
		}

		@Override
		public void onResponse(Object response) {
			NewsListResp resp = (NewsListResp) response;
			isLoading = false;
			listView.stopRefresh();
			listView.stopLoadMore();
			// Load-more is turned back on for every response, and turned off again below only when
			// the last page is reached.
			listView.setPullLoadEnable(true);
			if (resp != null) {
				if (resp.code == 0) {
					if (resp!=null&&resp.data != null) {
						if (isFirstLoad) {
							newsList.clear();
							NewsCache.getInstance().clearNormalNews();
						}
						NewsCache.getInstance().removeNews(resp.data);
						NewsCache.getInstance().saveNormalNews(resp.data);
						
						newsList.addAll(resp.data);
						if (newsList.size() > 0) {
							loadingView.setState(-1);
						} else {
							loadingView.setState(1);
						}

					}
					// Example: currentPage 2 with totalPage 3 gives page 3, which is not below 3,
					// so load-more is switched off.
					page = resp.currentPage + 1;
					if (page >= resp.totalPage) {
						listView.setPullLoadEnable(false);
					}
				}
			}

			// Recomputed here so the loading view matches the list even when the response was null
			// or carried a non-zero code.
			if (newsList.size() > 0) {
				loadingView.setState(-1);
			} else {
				loadingView.setState(1);
			}
			// Cleared after any response, so after a failed first reply the next page is appended.
			isFirstLoad = false;
			adapter.notifyDataSetChanged();
		}
	};

	private OnListViewListener refreshListener = new OnListViewListener() {
		@Override
		public void onLoadMore() {
			loadNews();
		}

		@Override
		public void onRefresh() {
			page = 0;
			isFirstLoad = true;
			loadNews();
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			//加载新闻详情
			if (position > 0) {

				Intent intent = new Intent(mActivity, NewsDetailActivity.class);
				Bundle bundle = new Bundle();
				// List positions are one ahead of newsList indexes: position 0 opens nothing, and
				// position n opens newsList.get(n - 1).
				bundle.putSerializable("newsdetail", newsList.get(position - 1));
				intent.putExtras(bundle);
				startActivity(intent);
				mActivity.overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		}
	};

	private ReloadListener reloadListener = new ReloadListener() {

		@Override
		public void reload() {
			// When offline, the reload shows a toast and sets state 2 instead of sending a
			// request.
			if (!NetworkUtils.isNetworkAvailable(mActivity)) {
				ToastUtils.showToastText(mActivity, "网络异常,请检测网络");
				loadingView.setState(2);
				return;
			}
			loadNews();
		}
	};

	@Override
	public void init() {
		requestTime = ESDateUtils.getInstance().timemap2StrDate(
				Calendar.getInstance().getTimeInMillis(),
				"yyyy-MM-dd HH:mm:ss");
		newsList.clear();
		// Cached news is shown before the server answers. An empty cache while offline puts the
		// loading view in state 2.
		newsList.addAll(NewsCache.getInstance().queryNews(0));
		if (newsList == null || newsList.size() <= 0) {
			if (!NetworkUtils.isNetworkAvailable(mActivity)) {
				loadingView.setState(2);
			}
		}
		backDrawable = getResources().getDrawable(R.drawable.bg_back_click_gray_and_write);
		// setCompoundDrawables draws using the drawable's bounds, so they are set to its minimum
		// size first.
		backDrawable.setBounds(0, 0, backDrawable.getMinimumWidth(),
				backDrawable.getMinimumHeight());

		titleBackView.setText(R.string.str_news_title);// 设置标题
		titleBackView.setCompoundDrawablePadding(12);
		titleBackView.setCompoundDrawables(backDrawable, null, null, null);

		adapter = new NewsListAdapter(mActivity, newsList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnListViewListener(refreshListener);
		// Load-more stays off until a response shows whether more pages exist.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);

		loadingView.setReloadListener(reloadListener);
		
		loadNews();
	}

	@OnClick({ R.id.title_bar_left })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_left:

			onBackPressed();
			break;
		}
	}

	public final void loadNews() {
		// While a request is in flight a further call does nothing, so a refresh made then sends
		// no request of its own.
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

}
