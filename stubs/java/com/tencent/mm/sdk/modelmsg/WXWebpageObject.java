package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the WeChat open SDK (a sign-in and sharing service, not rebuilt here): a web page to share.
 */
public final class WXWebpageObject {
	public String webpageUrl;
}
