package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the WeChat open SDK (a sign-in and sharing service, not rebuilt here): a shared message with its title, description and thumbnail.
 */
public final class WXMediaMessage {
	public WXWebpageObject mediaObject;
	public String title;
	public String description;
	public byte[] thumbData;

	/**
	 * WeChat's constructor takes any IMediaObject, not only web pages.
	 */
	public WXMediaMessage(WXWebpageObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
