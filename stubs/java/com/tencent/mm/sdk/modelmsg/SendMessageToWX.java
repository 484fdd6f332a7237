package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Stand-in for the WeChat open SDK (a sign-in and sharing service, not rebuilt here): sharing a message to a chat (the default scene) or to Timeline.
 */
public final class SendMessageToWX {
	static final int typeSendMessage = 2;

	public static final class Req extends BaseReq {
		/**
		 * Private here, but public in the WeChat SDK.
		 */
		private static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene = WXSceneSession;

		@Override
		public int getType() {
			return typeSendMessage;
		}
	}

	public static final class Resp extends BaseResp {
		@Override
		public int getType() {
			return typeSendMessage;
		}
	}
}
