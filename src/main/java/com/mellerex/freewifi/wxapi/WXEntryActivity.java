/*
 * Shares a web page to WeChat and reports WeChat's reply to the rest of the app over EventBus.
 * onCreate registers with EventBus, creates the WeChat API and passes it the launch intent. If the
 * extras hold an ActivityWebModel under "sharetype", it loads that model's picture, and the image
 * listener calls shareWX with the bitmap, or with null when the load fails. shareWX builds a
 * webpage message with a PNG thumbnail, sends it and finishes. The reply comes back through
 * handleIntent into onResp, which posts an EventModel and finishes.
 */
package com.mellerex.freewifi.wxapi;

import de.greenrobot.event.EventBus;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.mellerex.freewifi.R;
import com.mellerex.freewifi.WIFIApplication;
import com.mellerex.freewifi.activitys.baseactivitys.BaseActivity;
import com.mellerex.freewifi.util.CommonUtils;
import com.mellerex.freewifi.util.ToastUtils;
import com.mellerex.freewifi.models.EventModel;
import com.mellerex.freewifi.models.activity.ActivityWebModel;
import com.mellerex.libs.network.ESWebAccess;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信分享回调的Activity
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

	/**
	 * Created in onCreate and used by onNewIntent and shareWX, so both rely on onCreate having run
	 * first.
	 */
	private IWXAPI api;
	private String textmes = "114 Free WiFi";
	/**
	 * Set by the first shareWX call, so a repeated call only shows a toast and finishes. onResp
	 * clears it again.
	 */
	private boolean isshare = false;
	private Bitmap mBitmap = null;

	/**
	 * Starts as an empty model and is replaced by the model passed in the intent when one is
	 * present.
	 */
	private ActivityWebModel webModel = null;

	@Override
	protected void onDestroy() {
		// 注销EventBus
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webModel = new ActivityWebModel();
		// 注册EventBus
		EventBus.getDefault().register(this);
		WIFIApplication.getInstance().setEnabled(true);
		// 微信注册
		api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", false);
		// Routes a WeChat callback carried by the launch intent to onReq or onResp on this
		// activity.
		api.handleIntent(getIntent(), this);

		// A share starts only when the extras carry "sharetype". Without it the activity just
		// handles the callback.
		if (getIntent() != null && getIntent().getExtras() != null
				&& getIntent().getExtras().getSerializable("sharetype") != null) {
			webModel = (ActivityWebModel) getIntent().getExtras().getSerializable("sharetype");
			// The image loads asynchronously, and shareWX is called later from the listener in
			// getBitmap.
			getBitmap(webModel.picURL);
		}

	}

	@Override
	public void init() {

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent current, so that shareWX attaches its result to the newest intent.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	/**
	 * 微信发送的请求将回调到onReq()方法
	 */
	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {
		case 3:
			Toast.makeText(getApplicationContext(), 3, Toast.LENGTH_LONG)
					.show();
			break;
		case 4:
			Toast.makeText(getApplicationContext(), 4, Toast.LENGTH_LONG)
					.show();
			break;
		default:
			break;
		}
	}

	/**
	 * 
	 * 第三方应用发送到微信的请求处理后的响应结果，会回调到onResp()方法，根据返回的code确认结果。
	 */
	@Override
	public void onResp(BaseResp resp) {
		// Each result code posts exactly one EventModel with "wxintentkey". ERR_OK gives optType
		// 1027 and value 10000. Cancel, auth denied and any other code give optType 1028 and value
		// 10001.
		Bundle bundlesend = new Bundle();

		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			bundlesend.putInt("wxintentkey", 10000);
			EventModel suceventModel = new EventModel();
			suceventModel.optType = 1027;
			suceventModel.bundle = bundlesend;
			EventBus.getDefault().post(suceventModel);
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			bundlesend.putInt("wxintentkey", 10001);
			EventModel errcancleModel = new EventModel();
			errcancleModel.optType = 1028;
			errcancleModel.bundle = bundlesend;
			EventBus.getDefault().post(errcancleModel);
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			bundlesend.putInt("wxintentkey", 10001);
			EventModel errauthModel = new EventModel();
			errauthModel.optType = 1028;
			errauthModel.bundle = bundlesend;
			EventBus.getDefault().post(errauthModel);
			break;
		default:
			bundlesend.putInt("wxintentkey", 10001);
			EventModel erreventModel = new EventModel();
			erreventModel.optType = 1028;
			erreventModel.bundle = bundlesend;
			EventBus.getDefault().post(erreventModel);
			break;
		}
		// Runs for every result code, so the flag is cleared and the activity closes whatever the
		// outcome.
		isshare = false;
		mActivity.finish();
	}

	/**
	 * An empty handler that gives the class a subscriber method, which EventBus register needs.
	 */
	public void onEventMainThread(EventModel eventModel) {
	}

	/**
	 * 以网页形式分享到微信，缩略图为空时使用应用图标
	 */
	public void shareWX(Bitmap bm) {

		Intent intent = getIntent();
		Bundle bundle = new Bundle();
		// The result carries 10001 by default, because this path never sends a success value.
		bundle.putInt("wxintentkey", 10001);
		intent.putExtras(bundle);
		if (isshare) {
			ToastUtils.showToast(mActivity, R.string.shareing);
			setResult(RESULT_OK, intent);
			mActivity.finish();
		} else {
			isshare = true;
			// When WeChat is missing or too old, the helper has already shown a toast, and the
			// activity closes without sending.
			if (!isWXAppInstalledAndSupported(mActivity, api)) {
				mActivity.finish();
			} else {

				WXWebpageObject webpageObject = new WXWebpageObject();
				webpageObject.webpageUrl = webModel.shareURL;

				WXMediaMessage mediaMessage = new WXMediaMessage(webpageObject);
				// Type 1 puts the text in the description. Any other type, including 2, puts it in
				// the title.
				if (webModel != null && webModel.getType() == 1) {
					mediaMessage.description = String.valueOf(webModel.shareContent);
				} else if (webModel != null && webModel.getType() == 2) {
					mediaMessage.title = String.valueOf(webModel.shareContent);
				} else {
					mediaMessage.title = String.valueOf(webModel.shareContent);
				}
				Bitmap thumb = null;
				if (bm != null) {
					thumb = Bitmap.createBitmap(bm);
				} else {
					// With no downloaded image, the launcher icon becomes the thumbnail.
					thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
				}
				if (thumb != null) {
					// WeChat receives the thumbnail as encoded PNG bytes.
					mediaMessage.thumbData = CommonUtils.bitmapToPngBytes(thumb);
				} else {
					// With no thumbnail at all, it returns result 10001 and stops without sending.
					setResult(RESULT_OK, intent);
					mActivity.finish();
					return;
				}
				SendMessageToWX.Req sendReq = new SendMessageToWX.Req();
				sendReq.transaction = buildTransaction("webpage");
				sendReq.message = mediaMessage;
				// Type 1 keeps the request's default scene. Every other type posts to the
				// timeline.
				if (webModel != null && webModel.getType() == 1) {
					// 保持默认场景，发送给好友
				} else if (webModel != null && webModel.getType() == 2) {
					sendReq.scene = SendMessageToWX.Req.WXSceneTimeline;
				} else {
					sendReq.scene = SendMessageToWX.Req.WXSceneTimeline;
				}
				api.sendReq(sendReq);
				// Finishes right after sending. WeChat's answer arrives through handleIntent in a
				// later launch of this activity.
				mActivity.finish();
			}
		}
	}

	private String buildTransaction(String type) {
		// The ternary binds looser than +, so a non-null type is prefixed to the millis. For
		// example, "webpage" at 1234 ms gives "webpage1234", and a null type gives "1234".
		return type == null ? String.valueOf(System.currentTimeMillis()) : type
				+ System.currentTimeMillis();
	}

	private static boolean isWXAppInstalledAndSupported(Activity activity, IWXAPI wxApi) {
		// Both checks must pass: WeChat must be installed and must support the API.
		boolean supported = wxApi.isWXAppInstalled() && wxApi.isWXAppSupportAPI();
		if (!supported)
			ToastUtils.showToast(activity, R.string.unpackage);
		return supported;
	}

	private void getBitmap(String url) {
		ESWebAccess.loadImage(url, new ImageListener() {
			public void onErrorResponse(VolleyError error) {
				// A failed image load shows a toast and shares with the launcher icon.
				ToastUtils.showToast(WXEntryActivity.this.mActivity, R.string.str_image_failure);
				WXEntryActivity.this.shareWX(null);
			}

			public void onResponse(ImageContainer container,
					boolean isImmediate) {
				// An image not yet cached first answers at once with no bitmap; the share waits for
				// the loaded one.
				if (isImmediate && container.getBitmap() == null) {
					return;
				}
				WXEntryActivity.this.shareWX(container.getBitmap());
			}
		});
	}
}
