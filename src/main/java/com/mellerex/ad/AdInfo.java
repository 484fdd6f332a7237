/*
 * Turns a JSON ad description into an AdInfo and later acts on it when the ad is shown or clicked.
 * parse is the only way to build one: it always reads the common keys, then reads display fields
 * by ad_type (1, 2 or 3) and target fields by ad_event (1 to 8), and any missing required key or
 * bad number makes it return null. The context stored by parse is used later by performAction and
 * reportImpression. Both of these first set referer and reload the location fields from
 * preferences, then start a statistics thread. performAction then launches the intent or URL
 * thread that matches eventType.
 */
package com.mellerex.ad;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public final class AdInfo implements Serializable {
	public int adId;			//广告ID
	public String name;			//广告名称
	public int category;		//广告类型
	public String ipadUrl;
	public String description;	//广告描述信息
	public int type;			//广告显示形式 1:富文本模版	2:标准大尺寸模版	3:信息流模版
    public String picUrl;		//图片访问地址
    public String backColor;	//背景颜色
    /*富文本信息部分*/
    public String mainTitle;	//主标题
    public String mainTitleColor;//主标题颜色
    public String mainTitleSize;//主标题字体大小
    public String subTitle;		//副标题
    public String subTitleColor;//副标题颜色
    public String subTitleSize;//副标题字体大小
    /**
     * Read with getInt from main_is_scroll and sub_is_scroll for types 1 and 3 only; type 2 ads
     * keep 0.
     */
    public int mainIsScroll;
    public int subIsScroll;
    /*信息流部分*/
    public String subTitleBanner;
    public String mainTitleBanner;
    
    /**
     * Stays 0 when ad_type is not 1, 2 or 3, because no branch reads ad_event. performAction then
     * only starts the click statistics thread and hits its default case.
     */
    public int eventType;		//广告点击事件类型
    /**
     * mapX is written first and mapY second in the geo URI that performAction builds, so the pair
     * must be stored in that order.
     */
    public double mapX;			//地图纬度数值
    public double mapY;			//地图精度数值
    public String sendMobile;	//短信发送电话号码
    public String sendMessage;	//短信发送内容
    public String androidUrl;	//下载安装地址
    public String callNumber;	//电话拨号
    public String emailAddr;	//邮件收件人地址
    public String emailTitle;	//邮件主题
    public String emailContent;	//邮件内容
    public String openPicUrl;	//图片查看地址
    
	private String cacheDir = Environment.getExternalStorageDirectory().getPath() + "download_cache";

	/**
	 * parse always overwrites this default, because test_flag is read with getString and a missing
	 * key makes parse return null.
	 */
	public String testFlag = "false";
	/**
	 * Filled with optString, so it becomes an empty string when dyn_content is absent rather than
	 * failing the parse.
	 */
	String dynContent = "";
	private Bitmap picture;
	/**
	 * Holds the page URL for click event 1 and the activity spec parsed by openActivity for event
	 * 8. It is null for other events, and also for event 1 when both URL keys are empty.
	 */
	private String eventTarget;
	/**
	 * Set only by parse. performAction, reportImpression and openActivity use it for preferences,
	 * intents, toasts and resolving a bare class name.
	 */
	Context context;
	String json;
	public Class targetClass = null;
	public OnClickAd clickListener = null;
	/**
	 * Overwritten with the request key by setRequestKey, performAction and reportImpression, so it
	 * always holds the key from the most recent of those calls.
	 */
	public String referer = null;
	/**
	 * These three are null until loadLocation runs. They stay null when the locationInfo
	 * preferences lack the matching key.
	 */
	public String provinceName = null;
	public String cityName = null;
	public String phoneNum = null;

	/**
	 * Private, so instances exist only through parse, which guarantees context and json are set.
	 */
	private AdInfo() {
	}

	/**
	 * Returns null for null or empty input, for malformed JSON, and whenever a getString, getInt
	 * or getDouble key is missing or has the wrong type. The catch at the end swallows every
	 * exception.
	 */
	public static AdInfo parse(Context context, String json) {
		if (json == null || json.equals("")) {
			return null;
		}
		AdInfo ad = new AdInfo();
		ad.context = context;
		ad.json = json;
		try {
			JSONObject jsonOb = new JSONObject(ad.json);
			ad.adId = jsonOb.getInt("ad_id");
			ad.name = jsonOb.getString("ad_name");
			// ad_category is read as text and then parsed. Non-numeric text throws
			// NumberFormatException, which is also caught and yields null.
			ad.category = Integer.parseInt(jsonOb.getString("ad_category"));
			ad.description = jsonOb.getString("ad_desc");
			ad.type = jsonOb.getInt("ad_type");
			ad.testFlag = jsonOb.getString("test_flag");
			ad.dynContent = jsonOb.optString("dyn_content");

			// Type 2 is the only type that reads ipad_url. It loads its picture from pic_url
			// before the event switch.
			if (ad.type == 2) {
				ad.ipadUrl = jsonOb.getString("ipad_url");
				ad.picUrl = jsonOb.getString("pic_url");
				// The bitmap is fetched here inside parse, so parse does not return until
				// AdApi.loadBitmap finishes; an empty URL skips the fetch.
				ad.picture = loadPicture(context, ad.picUrl);
				ad.eventType = jsonOb.getInt("ad_event");
				// An ad_event outside 1 to 8 matches no case and leaves every target field unset,
				// but the parse still succeeds.
				switch (ad.eventType) {
					case 1:
						// optString turns missing keys into empty strings. open_url wins over
						// openself_url, and when both are empty eventTarget stays null, so openUrl
						// later does nothing.
						String open_url = jsonOb.optString("open_url");
						String openself_url = jsonOb.optString("openself_url");
						if (open_url != null && !"".equals(open_url)) {
							ad.eventTarget = open_url;
						} else if (openself_url != null && !"".equals(openself_url)) {
							ad.eventTarget = openself_url;
						}
						break;
					case 2:
						String android_url = jsonOb.getString("andriod_url");
						if (android_url != null && !"".equals(android_url)) {
							ad.androidUrl = android_url;
						}
						break;
					case 3:
						ad.sendMobile = jsonOb.getString("send_mobile");
						ad.sendMessage = jsonOb.getString("send_message");
						break;
					case 4:
						ad.callNumber = jsonOb.getString("call");
						break;
					case 5:
						ad.mapX = jsonOb.getDouble("openmap_x");
						ad.mapY = jsonOb.getDouble("openmap_y");
						break;
					case 6:
						ad.openPicUrl = jsonOb.getString("openpic");
						break;
					case 7:
						ad.emailAddr = jsonOb.getString("email_addr");
						ad.emailTitle = jsonOb.getString("email_title");
						ad.emailContent = jsonOb.getString("email_content");
						break;
					case 8:
						ad.eventTarget = jsonOb.getString("activity");
						break;
				}
			} else if (ad.type == 1) {
				ad.backColor = jsonOb.getString("ad_backcolor");
				ad.mainTitle = jsonOb.getString("text_main_title");
				ad.mainTitleColor = jsonOb.getString("main_title_color");
				ad.mainTitleSize = jsonOb.getString("main_title_size");
				ad.subTitle = jsonOb.getString("text_sub_title");
				ad.subTitleColor = jsonOb.getString("sub_title_color");
				ad.subTitleSize = jsonOb.getString("sub_title_size");
				ad.mainIsScroll = jsonOb.getInt("main_is_scroll");
				ad.subIsScroll = jsonOb.getInt("sub_is_scroll");
				ad.backColor = jsonOb.getString("ad_backcolor");
				ad.eventType = jsonOb.getInt("ad_event");
				switch (ad.eventType) {
					case 1:
						// Unlike types 2 and 3, type 1 uses getString here, so both open_url and
						// openself_url must be present even when one is empty.
						String open_url = jsonOb.getString("open_url");
						String openself_url = jsonOb.getString("openself_url");
						if (open_url != null && !"".equals(open_url)) {
							ad.eventTarget = open_url;
						} else if (openself_url != null && !"".equals(openself_url)) {
							ad.eventTarget = openself_url;
						}
						break;
					case 2:
						// android_url is preferred. When it is empty, iphone_url is stored in
						// androidUrl instead. Both keys must exist, or the parse fails.
						String android_url = jsonOb.getString("android_url");
						String iphone_url = jsonOb.getString("iphone_url");
						if (android_url != null && !"".equals(android_url)) {
							ad.androidUrl = android_url;
						} else if (iphone_url != null && !"".equals(iphone_url)) {
							ad.androidUrl = iphone_url;
						}
						break;
					case 3:
						ad.sendMobile = jsonOb.getString("send_mobile");
						ad.sendMessage = jsonOb.getString("send_message");
						break;
					case 4:
						ad.callNumber = jsonOb.getString("call");
						break;
					case 5:
						ad.mapX = jsonOb.getDouble("openmap_x");
						ad.mapY = jsonOb.getDouble("openmap_y");
						break;
					case 6:
						ad.openPicUrl = jsonOb.getString("openpic");
						break;
					case 7:
						ad.emailAddr = jsonOb.getString("email_addr");
						ad.emailTitle = jsonOb.getString("email_title");
						ad.emailContent = jsonOb.getString("email_content");
						break;
					case 8:
						ad.eventTarget = jsonOb.getString("activity");
						break;
				}
			} else if (ad.type == 3) {
				ad.backColor = jsonOb.getString("ad_backcolor");
				ad.mainTitleBanner = jsonOb.getString("text_main_title"); 
				ad.mainTitleColor = jsonOb.getString("main_title_color"); 
				ad.mainTitleSize = jsonOb.getString("main_title_size"); 
				ad.subTitleBanner = jsonOb.getString("text_sub_title");
				ad.subTitleColor = jsonOb.getString("sub_title_color");
				ad.subTitleSize = jsonOb.getString("sub_title_size");

				ad.backColor = jsonOb.getString("ad_backcolor");
				ad.eventType = jsonOb.getInt("ad_event");
				ad.mainIsScroll = jsonOb.getInt("main_is_scroll");
				ad.subIsScroll = jsonOb.getInt("sub_is_scroll");
				ad.picUrl = jsonOb.getString("default_picurl");
				ad.picture = loadPicture(context, ad.picUrl);
				switch (ad.eventType) {
					case 1:
						String open_url = jsonOb.optString("open_url");
						String openself_url = jsonOb.optString("openself_url");
						if (open_url != null && !"".equals(open_url)) {
							ad.eventTarget = open_url;
						} else if (openself_url != null && !"".equals(openself_url)) {
							ad.eventTarget = openself_url;
						}
						break;

					case 2:
						String android_url = jsonOb.getString("android_url");
						String iphone_url = jsonOb.getString("iphone_url");
						if (android_url != null && !"".equals(android_url)) {
							ad.androidUrl = android_url;
						} else if (iphone_url != null && !"".equals(iphone_url)) {
							ad.androidUrl = iphone_url;
						}
						break;
					case 3:
						ad.sendMobile = jsonOb.getString("send_mobile");
						ad.sendMessage = jsonOb.getString("send_message");
						break;
					case 4:
						ad.callNumber = jsonOb.getString("call");
						break;
					case 5:
						ad.mapX = jsonOb.getDouble("openmap_x");
						ad.mapY = jsonOb.getDouble("openmap_y");
						break;
					case 6:
						ad.openPicUrl = jsonOb.getString("openpic");
						break;
					case 7:
						ad.emailAddr = jsonOb.getString("email_addr");
						ad.emailTitle = jsonOb.getString("email_title");
						ad.emailContent = jsonOb.getString("email_content");
						break;
					case 8:
						ad.eventTarget = jsonOb.getString("activity");
						break;
				}
			}
		} catch (Exception e) {
			return null;
		}
		return ad;
	}

	/**
	 * Reads the saved province, city and phone number just before each statistics thread is
	 * started, so the threads see the latest saved values.
	 */
	private void loadLocation(Context context) {
		SharedPreferences sp = context.getSharedPreferences("locationInfo",
				Context.MODE_PRIVATE);
		provinceName = sp.getString("provinceName", null);
		cityName = sp.getString("cityName", null);
		phoneNum = sp.getString("phoneNum", null);
	}
	
	/**
	 * Only a null URL is skipped; an empty string still starts an AdClickThread with this ad, the
	 * URL and the ad name.
	 */
	private void openUrl(String url, String name) {
		if (url == null)
			return;
		Thread clickThread = new AdClickThread(this, url, name);
		clickThread.start();
	}

	/**
	 * Returns null without calling AdApi when the URL is null or empty.
	 */
	private static Bitmap loadPicture(Context context, String pictureUrl) {
		if (pictureUrl != null && !"".equals(pictureUrl)) {
			return AdApi.loadBitmap(context, pictureUrl);
		}
		return null;
	}

	/**
	 * Parses eventTarget as "package/class?key=value&...". For "com.demo/com.demo.Detail?id=5&tab"
	 * it produces packageName com.demo, className com.demo.Detail and id=5; "tab" has no value and
	 * is skipped. Nothing happens when eventTarget is null or empty.
	 */
	private void openActivity() {
		Map<String, String> eventData = null;
		if (eventTarget != null && !"".equals(eventTarget)) {
			eventData = new HashMap<String, String>();
			String className = eventTarget.indexOf("?") < 0 ? eventTarget
					: eventTarget.substring(0, eventTarget.indexOf("?"));
			if (className != null) {
				if (className.contains("/")) {
					eventData.put("packageName", className.substring(0,
							className.indexOf("/")));
					eventData.put("className", className.substring(className
							.indexOf("/") + 1));
				} else {
					eventData.put("className", className);
				}
			}
			// With no "?", indexOf gives -1, so param becomes the whole target. Only its pieces
			// that contain "=" turn into extras.
			String param = eventTarget.substring(eventTarget.indexOf("?") + 1);
			String[] valueArray = param.split("&");
			for (String value : valueArray) {
				String[] dictionary = value.split("=");
				// "a=" splits to one element and is skipped. "a=b=c" keeps only a=b, because just
				// the first two pieces are used.
				if(dictionary!=null && dictionary.length >1){
					eventData.put(dictionary[0],dictionary[1]);
				}
			}
		}
		if (eventData != null) {
			Intent it = new Intent();
			String dicClass = eventData.get("className");
			String dicPackage = eventData.get("packageName");
			// Without a package prefix, the class is resolved in the context's own package.
			if (dicPackage != null && !"".equals(dicPackage)) {
				it.setClassName(dicPackage, dicClass);
			} else {
				it.setClassName(context, dicClass);
			}
			Set<String> keys = eventData.keySet();
			Bundle bd = new Bundle();
			// Every map entry except className goes into the extras as a String, including
			// packageName when present.
			for (String item : keys) {
				if (!item.equals("className"))
					bd.putSerializable(item, eventData.get(item));
			}
			it.putExtras(bd);
			// A missing activity is ignored silently. Other exceptions reach the catch in
			// performAction, which shows a toast.
			try {
				context.startActivity(it);
			} catch (ActivityNotFoundException e) {
			}
		}
	}

	/**
	 * Always throws IllegalArgumentException with the given message; it never returns normally.
	 */
	protected static void fail(String message) {
		throw new IllegalArgumentException(message);
	}

	/**
	 * Returns the bitmap loaded during parse. Otherwise it returns null, which is always the case
	 * for type 1 ads and for empty picture URLs.
	 */
	public final Bitmap getPicture() {
		if (picture != null) {
			return picture;
		}
		if (type != 1 && TextUtils.isEmpty(picUrl)) {
		}
		return null;
	}

	final void setRequestKey(String requestKey) {
		referer = requestKey;
	}

	final void setListener(ClickCallback listener) {
		callback = listener;
	}

	/**
	 * Assigned only through setListener; nothing in this class reads it.
	 */
	ClickCallback callback;

	/**
	 * Must only be called on an instance from parse, since it uses context. The click statistics
	 * thread starts before the action, so the click is counted even if the action fails or
	 * eventType matches no case.
	 */
	public final void performAction(String requestKey) {
		referer = requestKey;
		loadLocation(context);
		new ClickStatThread(this, requestKey).start();
		switch (eventType) {
			case 1://1:网页(指定网址)
				// The catch covers only creating and starting the thread. Failures inside
				// AdClickThread happen on that thread and never reach this toast.
				try{
					openUrl(eventTarget, name);
				}catch(Exception ex){
					ex.printStackTrace();
					Toast.makeText(context, "Please check your url is correct!", Toast.LENGTH_LONG).show();
				}
				break;
			case 2://2:下载安卓安装文件
				try{
					openUrl(androidUrl, name);
				}catch(Exception ex){
					ex.printStackTrace();
					Toast.makeText(context, "Please check your url is correct!", Toast.LENGTH_LONG).show();
				}
				break;
			case 3://3:发送短信
				try{
					// The number is appended as is, so a null sendMobile yields "smsto:null"
					// rather than an exception.
					Uri smsUri = Uri.parse("smsto:" + sendMobile);
					Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsUri);
					sendIntent.putExtra("sms_body", sendMessage);
					context.startActivity(sendIntent);
				}catch(Exception ex){
					Toast.makeText(context, "Please check your input number or the information is wrong!", Toast.LENGTH_LONG).show();
				}
				break;
			case 4://4:电话呼叫
				try{
					Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + callNumber));
					context.startActivity(callIntent);
				}catch(Exception ex){
					ex.printStackTrace();
					Toast.makeText(context, "Please check your input number is wrong!", Toast.LENGTH_LONG).show();
				}
				break;
			case 5://5:地图显示位置 
				try{
					// With mapX 31.2 and mapY 121.5 the URI is "geo:31.2,121.5"; the catch shows a
					// toast when no app handles it.
					Uri mapUri = Uri.parse("geo:" + mapX + "," + mapY);
					Intent mapIntent = new Intent(Intent.ACTION_VIEW, mapUri);
					context.startActivity(mapIntent);
				}catch(Exception ex){
					ex.printStackTrace();
					Toast.makeText(context, "Please check if your cell phone have installed the map software!", Toast.LENGTH_LONG).show();
				}
				break;
			case 6://6:查看图片
				try{
					openUrl(openPicUrl, name);
				}catch(Exception ex){
					ex.printStackTrace();
					Toast.makeText(context, "Please check your url is correct!", Toast.LENGTH_LONG).show();
				}
				break;
			case 7://7:发送邮件
				try{
					Intent emailIntent = new Intent(Intent.ACTION_SEND);
					emailIntent.setType("text/plain");
					// EXTRA_EMAIL expects an array of recipients, hence the one-element array.
					emailIntent.putExtra(Intent.EXTRA_EMAIL,new String[]{emailAddr});
					emailIntent.putExtra(Intent.EXTRA_SUBJECT,emailTitle);
					emailIntent.putExtra(Intent.EXTRA_TEXT,emailContent);
					// The chooser lets the user pick among the apps that accept text/plain
					// ACTION_SEND.
					context.startActivity(Intent.createChooser(emailIntent, "Select email application."));
				}catch(Exception ex){
					Toast.makeText(context, "Please check your Email address is correct!", Toast.LENGTH_LONG).show();
				}
				break;
			case 8://8:活动事件类型
				try{
					openActivity();
				}catch(Exception ex){
					Toast.makeText(context, "Please check your activity event data is correct!", Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Performs the same referer and location preparation as performAction, then starts only the
	 * impression statistics thread and runs no action.
	 */
	public final void reportImpression(String requestKey) {
		referer = requestKey;
		loadLocation(context);
		new ImpressionStatThread(this).start();
	}

	@Override
	public final boolean equals(Object obj) {
		if (obj instanceof AdInfo) {
			AdInfo ad = (AdInfo) obj;
			return this.toString().equals(ad.toString());
		}
		return false;
	}

	/**
	 * The hash is the ad id alone, so ads with the same id always fall in the same bucket.
	 */
	@Override
	public final int hashCode() {
		return adId;
	}

}
