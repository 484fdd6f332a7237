/*
 * Records one ad click on a background thread. It inserts a stattb row with the ad id, the app id
 * from AdView, the current local time, the request key and the owner's location and phone fields.
 */
package com.mellerex.ad;

/**
 * 点击统计
 * 
 */
final class ClickStatThread extends Thread {
	   final AdInfo owner;//点击统计
	   /**
	    * Fixed at 1, so only the first branch runs and each row is stored as a click.
	    */
	   private final int statType=1;
	   private final String requestKey;
	   ClickStatThread(final AdInfo adInfo,String requestKey) {
		   super();
		   owner = adInfo;
		   this.requestKey=requestKey;
		}

		@Override
		public void run() {
			// StatDatabase serialises every write on its singleton, so several of these threads
			// can run at once.
			final StatDatabase sdb = StatDatabase.getInstance(owner.context);
			final String useTime = SystemInfo.getCurrentDateTime();
			final int adId = owner.adId;
			final String appId=AdView.initAppId;
			if (statType==1) {
				// Uses the stattb order as impressions do, with the request key in the adPlaceId
				// column.
				sdb.execStatement(ClickStatThread.SLog.INSERT_CLICK_LOG_SQL, new Object[]{adId,1, appId,useTime,owner.testFlag,owner.dynContent,requestKey,owner.provinceName,owner.cityName,owner.phoneNum});//点击统计
			}else if(statType==2){//展现统计
				try {
					sdb.execStatement(ClickStatThread.SLog.INSERT_CLICK_LOG_SQL, new Object[]{adId,2, appId,useTime,owner.testFlag,owner.dynContent,requestKey,owner.provinceName,owner.cityName,owner.phoneNum});//展现统计
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		static class SLog {
		    /** 点击日志SQL */
		    private static final String INSERT_CLICK_LOG_SQL
		        = "insert into stattb values(?,?,?,?,?,?,?,?,?,?)";
		}
	}
