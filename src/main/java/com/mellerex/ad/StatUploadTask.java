/*
 * Background upload of recorded stats: reads all stattb rows, sends them through buildStatJson and
 * postGzip to mobileStatNew.htm, and clears the table only when the reply is the empty string.
 */
package com.mellerex.ad;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

final class StatUploadTask extends AsyncTask
{
	final AdView adView;

	private Context context ;
	public StatUploadTask(AdView adView, Context context) {
		super();
		this.adView = adView;
		this.context = context;
	}

	/**
	 * 上报数据
	 * @return
	 */
	private String sendStats() {
		
		// Locking the shared StatDatabase instance keeps two uploads from reading and clearing the
		// table at once.
		synchronized (StatDatabase.getInstance(context)) {
			StatDatabase statDatabase = StatDatabase.getInstance(context);
			ArrayList<StatBean> stats = statDatabase
					.queryStats("select * from stattb");
			if (stats == null || stats.size() < 0)
				return null;

			String response = AdApi
					.postGzip(AdApi.baseUrl + "/adservice/mobileStatNew.htm", AdApi.buildStatJson(context, stats, adView.appId, adView.appSecret));
			// A null reply, which postGzip returns on failure, keeps the rows for a later upload.
			if ("".equals(response)) {
				statDatabase.clearStats();
			}
		}
		return null;
	}

	protected final Object doInBackground(Object[] params)
	{
		return sendStats();
	}
}
