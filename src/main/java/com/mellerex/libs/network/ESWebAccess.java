/*
 * Static front end over Volley that holds one shared request queue, an upload queue made on first
 * use and an image loader. An initVolley overload must run first: it builds the queue once and
 * stores the encryption flag, extra headers and key parts. get and post later copy those settings
 * into each ESGsonRequest. Each request is tagged by hashKey or hashKeyWithMd5 according to
 * urlTagType, and cancelRequest recomputes the same tag to cancel it. stopRequestQueue clears the
 * queue so that a later initVolley can build a new one.
 */
package com.mellerex.libs.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.http.AndroidHttpClient;
import android.os.Build;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageCache;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.Volley;
import com.mellerex.libs.security.MD5;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** 访问网络封装，包括get、post请求、多文件上传、图片加载 
 */
public class ESWebAccess {
    private static String cacheDirName = "MellerexCache"; //缓存目录
	public static boolean debug = false;     // 调试开关
	private static ImageLoader imageLoader = null; 
	private static RequestQueue requestQueue = null; 
	private static RequestQueue upLoadFileRequestQueue = null;
	/**
	 * get and post copy this into every ESGsonRequest; any value other than 1 makes those requests
	 * encrypt bodies and decrypt replies.
	 */
	public static int encryptFlag = 1; //加密传输标记，1：明文
	
	private static String clientVersion = "";   // 终端版本
	private static String channelId = "";       // 渠道ID
	private static String terminalId = "";      // 终端类型
	private static int timeoutMillis = 30 * 1000;// 请求超时时间(毫秒) 
	private static int retryCount = 1;          // 最大重试次数
	private static int urlTagType = 1;          // 生成请求tag的方式，1：仅用URL，其他：URL加请求体MD5
	
	/**
	 * Shared by all requests. ESGsonRequest copies it, so changes made by one request stay local,
	 * and the initVolley overloads only add entries and never remove any.
	 */
	private static Map<String, String> extraHeaders = new HashMap<String, String>(); // 访问网络需要设置额外的http头参数
	private static String[] keyParts = null;    // 密钥信息
	private Context context = null;
	
	/**
	 * 生成请求tag/key
	 * @param url 请求地址
	 * @return 标记/key
	 */
	private static String hashKey(String url) {
		// Splits the URL at half its length and joins the decimal hash codes of the two halves. A
		// URL of 11 characters is split into its first 5 and last 6 characters. Equal URLs always
		// give equal tags, which is what cancelRequest(url) relies on.
		int middle =  url.length() / 2;
		String first = String.valueOf(url.substring(0, middle).hashCode());
	    String second = String.valueOf(url.substring(middle).hashCode());
	    return first + second;
	}
	
	/**
	 * 生成请求tag/key
	 * @param url 请求地址
	 * @return 标记/key
	 */
	private static String hashKeyWithMd5(String url, String body) {
		int middle =  url.length() / 2;
		String first = String.valueOf(url.substring(0, middle).hashCode());
	    String second = String.valueOf(url.substring(middle).hashCode());
	    // Appends the MD5.crypt result of the body, so the same URL with different bodies gets
	    // different tags, matching cancelRequest(url, body).
	    String third = MD5.crypt(body);
	    return  first + second + third;
	}
	
	/**
	 * 访问网络
	 * @param request 异步请求的封装
	 * @return 异步请求的封装
	 */
	public static Request accessNet(Request<?> request){
		if (null == request) {
			new Thread("Request is no been null");
		}
		if (null == requestQueue) {
			VolleyLog.e(new Throwable(), "%s", "volley is no been init");
		}
		requestQueue.add(request);
		return request;
	}
	
	/**
	 * 通过URL来取消某个请求
	 * @param url 请求地址
	 */
	public static void cancelRequest(String url){
		// Matches only requests tagged by hashKey, that is, requests made while urlTagType is 1.
		requestQueue.cancelAll(hashKey(url));
	}
	
	/**
	 * 通过tag/key来取消某个请求
	 * @param url 请求地址
	 * @param body 请求体
	 */
	public static void cancelRequest(String url, String body){
		// Matches only requests tagged while urlTagType was not 1, and needs the same body string
		// that was sent.
		requestQueue.cancelAll(hashKeyWithMd5(url, body));
	}

	/**
	 * 以GET方式访问网络
	 * @param url 网络地址
	 * @param post 请求体
	 * @param listener 同步、异步回调统一监听（需实现ESNetworkListener）
	 * @param clazz bean 泛型的类型实例 
	 * @return 网络请求
	 */
	public static <T> Request get(String url, String post, 
			ESNetworkListener<T> listener, Class<T> clazz) {
		return get(false, url, post, listener, clazz);
	}
	
	/**
	 * 以GET方式访问网络
	 * @param shouldCache 是否缓存当前请求
	 * @param url 网络地址
	 * @param post 请求体
	 * @param listener 同步、异步回调统一监听（需实现ESNetworkListener）
	 * @param clazz bean 泛型的类型实例 
	 * @return 网络请求
	 */
	public static <T> Request get(boolean shouldCache, String url, String post, 
			ESNetworkListener<T> listener, Class<T> clazz) {
		// The listener is passed as both success and error listener, since ESNetworkListener
		// implements both. The static flag, headers and key parts are taken now, so later
		// initVolley calls do not affect this request.
		ESGsonRequest<T> request = new ESGsonRequest<T>(Request.Method.GET, url, clazz,
				post, listener, listener, encryptFlag, extraHeaders, keyParts); 
		request.setRetryPolicy(timeoutMillis, retryCount, 1f);
		request.setShouldCache(shouldCache);
		// The tag chosen here must be recomputed the same way by cancelRequest to match this
		// request.
		if (1 == urlTagType) {
		    request.setTag(hashKey(url));
		} else {
			request.setTag(hashKeyWithMd5(url, post));
		}
		if (null == requestQueue) {
			VolleyLog.e(new Throwable(), "%s", "volley is no been init");
		}
		requestQueue.add(request);
		return request;
	}
	
	/**
	 * Returns null until the first loadImage call creates the loader; the context is not used.
	 */
	public static ImageLoader getImageLoader(Context context) {
		return imageLoader;
	}

	public static RequestQueue getRequestQueue(Context context) {
		return requestQueue;
	}
	
	/** 初始化Volley */
	public static void initVolley(Context context) {
		initVolley(context, null);
	}
	
	/** 
	 * @param context
	 * @param encryptFlag 加密传输标记
	 * @param extraHeaders 额外的参数，结果为Map,同http参数 
	 * @param keyParts 加密key
	 */
	public static void initVolley(Context context, int encryptFlag, Map<String, String> extraHeaders, String[] keyParts) {
		initVolley(context, null);
		ESWebAccess.encryptFlag = encryptFlag;
		// Headers are added to the shared map, so entries from earlier calls are kept. Key parts
		// are copied only when the array is non-empty, and otherwise the previous parts remain.
		if (null != extraHeaders) {
			ESWebAccess.extraHeaders.putAll(extraHeaders);
		}
		if (null != keyParts && 0 < keyParts.length) {
			int length = keyParts.length;
			ESWebAccess.keyParts = new String[length];
			System.arraycopy(keyParts, 0, ESWebAccess.keyParts, 0, length);
		}
	}
	
	/** 
	 * 初始化Volley
	 * @param context
	 * @param cacheDirName 缓存目录名，为空时使用默认目录
	 */
	public static void initVolley(Context context, String cacheDirName) {
		// Only the first call builds the queue and later calls return here. The overloads that
		// call this one still go on to overwrite the flag, headers and key parts.
		if (requestQueue != null) {  
			VolleyLog.v("%s", "vollery has already been initialized");
			return;  
		}  
		if (null == cacheDirName || cacheDirName.length() <= 0) {
			cacheDirName = ESWebAccess.cacheDirName;
		}
		File mCacheDir;
		// Determine the cache location  
		if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){  
			mCacheDir = new File(android.os.Environment.getExternalStorageDirectory(), cacheDirName);
		}else{  
			mCacheDir = new File(context.getCacheDir(), cacheDirName);
		}
		if (!mCacheDir.exists()) {
			mCacheDir = new File(context.getCacheDir(), cacheDirName);
		}
		// The user agent is used only by the HttpClientStack branch for releases before
		// Gingerbread; if the package is not found, the default stays.
		String userAgent = "volley/0";  
		try
		{  
			String packageName = context.getPackageName();  
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);  
			userAgent = packageName + "/" + info.versionCode;  
		}
		catch (PackageManager.NameNotFoundException e) {}  
		HttpStack stack;  
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {  
			stack = new HurlStack();  
		} else {  
			stack = new HttpClientStack(AndroidHttpClient.newInstance(userAgent));  
		}  

		BasicNetwork network = new BasicNetwork(stack);  
		requestQueue = new RequestQueue(new DiskBasedCache(mCacheDir), network); 
		requestQueue.start();  
	}
	
	/** 
	 * 初始化Volley
	 * @param context
	 * @param cacheDirName 缓存目录名
	 * @param encryptFlag 加密传输标记
	 * @param extraHeaders 额外的参数，结果为Map,同http参数 
	 * @param keyParts 加密key
	 */
	public static void initVolley(Context context, String cacheDirName, int encryptFlag,
			Map<String, String> extraHeaders, String[] keyParts) {
		initVolley(context, cacheDirName);
		ESWebAccess.encryptFlag = encryptFlag;
		if (null != extraHeaders) {
			ESWebAccess.extraHeaders.putAll(extraHeaders);
		}
		if (null != keyParts && 0 < keyParts.length) {
			int length = keyParts.length;
			ESWebAccess.keyParts = new String[length];
			System.arraycopy(keyParts, 0, ESWebAccess.keyParts, 0, length);
		}
	}
	
    /** 
     * 初始化Volley
     * @param context
     * @param clientVersion 终端版本
     * @param channelId 渠道ID
     * @param terminalId 终端类型
     * @param encryptFlag 加密传输标记
     */
	public static void initVolley(Context context, String clientVersion,
			String channelId, String terminalId, int encryptFlag) {
		initVolley(context, null);
		ESWebAccess.encryptFlag = encryptFlag;
		ESWebAccess.clientVersion = clientVersion;
		ESWebAccess.channelId = channelId;
		ESWebAccess.terminalId = terminalId;
		// get and post hand these headers and key parts to each ESGsonRequest, so getPKey derives
		// its key from the version, channel and terminal strings in that order.
		extraHeaders.put("client-version", ESWebAccess.clientVersion);
		extraHeaders.put("channel-id", channelId);
		extraHeaders.put("e-type", String.valueOf(encryptFlag));
		keyParts = new String[]{ESWebAccess.clientVersion, channelId, ESWebAccess.terminalId};
	}
	
	/** 
     * 初始化Volley
     * @param context
     * @param cacheDirName 缓存目录名
     * @param clientVersion 终端版本
     * @param channelId 渠道ID
     * @param terminalId 终端类型
     * @param encryptFlag 加密传输标记
     */
	public static void initVolley(Context context, String cacheDirName, 
			String clientVersion,
			String channelId, String terminalId, int encryptFlag) {
		// Stores the name in the static field because the delegation below reaches
		// initVolley(context, null), which reads that field.
		ESWebAccess.cacheDirName = cacheDirName;
		initVolley(context, clientVersion, channelId, terminalId, encryptFlag);
	}
	
	/** 
     * 下载图片
     * @param url 地址
     * @param imageCache 缓存机制
     * @param listener 图片加载监听
     */
	public static void loadImage(String url, ImageCache imageCache,
			ImageListener listener) {
		loadImage(url, imageCache, listener, 0, 0);
	}

	/**
	 * 下载图片
	 * @param url
	 * @param imageCache 缓存机制
	 * @param listener 图片加载监听
	 * @param maxWidth 最大宽度
	 * @param maxHeight 最大高度
	 */
	public static void loadImage(String url, ImageCache imageCache,
			ImageListener listener, int maxWidth, int maxHeight) {
		if (null == requestQueue) {
			VolleyLog.e(new Throwable(), "%s", "vollery is not been initialized");
			return;
		}
		// The loader is built once, using the cache given on that first call or a new
		// ESBitmapCache; caches passed on later calls are ignored.
		if (null == imageLoader) {
			if (imageCache == null) {
				imageCache = new ESBitmapCache();
			}
			imageLoader = new ImageLoader(requestQueue, imageCache);
		}
		imageLoader.get(url, listener, maxWidth, maxHeight);
	}

	/**
     * 下载图片
     * 必须先初始化initVolley
     * @param url 地址
     * @param listener 监听
     */
	public static void loadImage(String url, ImageListener listener) {
		loadImage(url, null, listener, 0, 0);
	}

	/**
     * 下载图片
     * 必须先初始化initVolley
     * @param url 地址
     * @param listener 监听
     * @param maxWidth 最大宽度
     * @param maxHeight 最大高度
     */
	public static void loadImage(String url, ImageListener listener, int maxWidth, int maxHeight) {
		loadImage(url, null, listener, maxWidth, maxHeight);
	}
	
	/**  
	 * 以POST方式访问网络
	 * @param url
	 *            网址
	 * @param post
	 *            请求体
	 * @param listener
	 *            同步、异步回调统一监听（需实现ESNetworkListener）
	 * @param clazz 泛型 
	 * @return 网络请求
	 */
	public static <T> Request post(String url, String post,
			ESNetworkListener<T> listener, Class<T> clazz) {
		return post(false, url, post, listener, clazz);
	}
	
	/** 
	 * 以POST方式访问网络
	 * @param shouldCache 标记是否缓存
	 * @param url 网址
	 * @param post 请求体
	 * @param listener 同步、异步回调统一监听（需实现ESNetworkListener）
	 * @return 网络请求
	 */
	public static <T> Request post(boolean shouldCache, String url, String post,
			ESNetworkListener<T> listener, Class<T> clazz) {
		// Built exactly as in get apart from the method; the settings are taken and the tag is set
		// the same way.
		ESGsonRequest<T> request = new ESGsonRequest<T>(Request.Method.POST, url, clazz,
				post, listener, listener, encryptFlag, extraHeaders, keyParts); 
		request.setRetryPolicy(timeoutMillis, retryCount, 1f);
		request.setShouldCache(shouldCache);
		if (1 == urlTagType) {
		    request.setTag(hashKey(url));
		} else {
			request.setTag(hashKeyWithMd5(url, post));
		}
		if (null == requestQueue) {
			VolleyLog.e(new Throwable(), "%s", "volley is no been init");
		}
		requestQueue.add(request);
		return request;
	}

	/** 是否调试 */
	public static void setDebug(boolean isDebug) {
		ESWebAccess.debug = isDebug;
	}

	/** 设置请求tag的生成方式 */
	public static void setMakeURLTagType(int urlTagType) {
		// After this call, get, post and uploadFile tag with hashKeyWithMd5, so cancelRequest(url,
		// body) is the matching way to cancel.
		ESWebAccess.urlTagType = 2;
	}
	
	/** 
	 * 设置最大重试次数
	 * @param retryCount
	 */
    public static void setRetries(int retryCount) {
        ESWebAccess.retryCount = retryCount;
    }
	
    /**
     * 设置超时时间，仅大于5000毫秒时生效
     * @param timeoutMillis 超时时间
     */
	public static void setTimeOut(int timeoutMillis) {
	    // Values of 5000 or less are ignored and the previous timeout stays: 8000 is stored, 5000
	    // is not. The value applies only to requests built afterwards.
	    if (5000 < timeoutMillis) {
	    	ESWebAccess.timeoutMillis = timeoutMillis;
	    }
	}
	
	/** 停止文件上传队列 */
	public static void stopESMultiUploadFileQueue(){
		if (null != upLoadFileRequestQueue) {
			upLoadFileRequestQueue.stop();
		}
	}

	/** 停止网络请的队列 */
	public static void stopRequestQueue() {
		if (null != requestQueue) {
			requestQueue.stop();
			// Clearing the field lets a later initVolley build a fresh queue instead of returning
			// early.
			requestQueue = null;
		}
	}

	/**
	 * 上传文件（单文件多文件提交）
     * @param context
	 * @param url        网址
	 * @param params     post 请求体
	 * @param fileList   本地文件路径
	 * @param listener   回调
	 * @param clazz      实体类型
	 */
	public static <T> void uploadFile(Context context, String url, String params, 
			ArrayList<String> fileList, ESNetworkListener<T> listener, Class<T> clazz) {
		// Uploads use their own queue, created on first use with Volley's default setup. So they
		// work without initVolley and do not share the main queue's cache directory.
		if (null == upLoadFileRequestQueue) {
			upLoadFileRequestQueue = Volley.newRequestQueue(context, new HurlStack());
		}
		FileUploadRequest<T> request = new FileUploadRequest<T>(url, listener, clazz);
		if (1 == urlTagType) {
			request.setTag(hashKey(url));
		} else {
		    request.setTag(hashKeyWithMd5(url, params));
		}
		// Upload requests are configured from the stored version, channel and terminal values, not
		// from the header map and key parts that get and post use.
		request.configure(encryptFlag, clientVersion, channelId, terminalId);
		request.setBody(params);
		request.setFilePaths(fileList);
		upLoadFileRequestQueue.add(request);
	}
}
