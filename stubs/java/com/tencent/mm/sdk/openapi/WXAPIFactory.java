package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

/**
 * Stand-in for the WeChat open SDK (a sign-in and sharing service, not rebuilt here). WeChat counts as installed when the package com.tencent.mm is; a sent request is kept and
 * goes nowhere else. WeChat's answer is an intent to the app carrying the extra "wx.errCode";
 * handleIntent hands it on as a SendMessageToWX.Resp.
 */
public final class WXAPIFactory {
	public static final String errCodeExtra = "wx.errCode";

	/**
	 * appId and checkSignature are ignored, so no check of WeChat's package signature is made, as
	 * the SDK does when checkSignature is true.
	 */
	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			BaseReq lastReq;

			@Override
			public boolean isWXAppInstalled() {
				try {
					context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			@Override
			public boolean isWXAppSupportAPI() {
				return isWXAppInstalled();
			}

			@Override
			public boolean sendReq(BaseReq req) {
				lastReq = req;
				return isWXAppInstalled();
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(errCodeExtra)) {
					return false;
				}
				SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
				resp.errCode = intent.getIntExtra(errCodeExtra, 0);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
