package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat open SDK (a sign-in and sharing service, not rebuilt here): WeChat's answer to a request.
 */
public abstract class BaseResp {

	/**
	 * The WeChat SDK also defines ERR_COMM -1, ERR_SENT_FAILED -3 and ERR_UNSUPPORT -5.
	 */
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
	public String transaction;

	public abstract int getType();
}
