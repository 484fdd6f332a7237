package com.mellerex.ad;

/**
 * 广告点击回调接口
 */
interface ClickCallback {
	/** 点击处理开始 */
	void onStart();

	/** 点击处理结束 */
	void onFinish();
}
