package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat open SDK (a sign-in and sharing service, not rebuilt here): a request sent to WeChat.
 */
public abstract class BaseReq {
	public String transaction;

	public abstract int getType();
}
