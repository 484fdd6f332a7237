/*
 * Records one ad impression on a background thread. It inserts a stattb row with the current local
 * time, the app id and the ad's referer in the adPlaceId column.
 */
package com.mellerex.ad;

/**
 * 进行统计的线程
 */
final class ImpressionStatThread extends Thread {
	   final AdInfo owner;//展现统计
	   /**
	    * Fixed at 2, so only the impression branch runs. Errors there are printed and dropped, and
	    * the thread simply ends.
	    */
	   private final int statType=2;
	   ImpressionStatThread(final AdInfo adInfo) {
			super();
			owner = adInfo;
		}

		@Override
		public void run() {
			final StatDatabase sdb = StatDatabase.getInstance(owner.context);
			final String useTime = SystemInfo.getCurrentDateTime();
			final int adId = owner.adId;
			final String appId=AdView.initAppId;
			if (statType==1) {
				sdb.execStatement(ImpressionStatThread.SLog.INSERT_STAT_LOG_SQL, new Object[]{adId,1, appId,useTime,owner.testFlag,owner.dynContent,owner.referer,owner.provinceName,owner.cityName,owner.phoneNum});//点击统计
			}else if(statType==2){//展现统计
				try {
					sdb.execStatement(ImpressionStatThread.SLog.INSERT_STAT_LOG_SQL, new Object[]{adId,2, appId,useTime,owner.testFlag,owner.dynContent,owner.referer,owner.provinceName,owner.cityName,owner.phoneNum});//展现统计
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}
		
		static class SLog {
			private static final String INSERT_STAT_LOG_SQL="insert into stattb values(?,?,?,?,?,?,?,?,?,?)";
		}
	}
