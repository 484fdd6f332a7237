/*
 * Volley request that sends a string body as UTF-8 JSON and turns the reply into a Java object
 * with Gson. When encryptFlag is anything but 1, getBody runs the body through
 * TripleDESUtils.encrypt and parseNetworkResponse runs the reply through decryptResponse. Both use
 * the 24-byte key that getPKey builds from keyParts and caches. The parsed result reaches the
 * listener once, through deliverResponse.
 */
package com.mellerex.libs.network;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.mellerex.libs.log.LogUtil;
import com.mellerex.libs.security.encryption.TripleDESUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/** gson 访问网络的实现 */ 
public class ESGsonRequest<T> extends Request<T> {
    private static final String PROTOCOL_CHARSET = "utf-8";
    private static final String jsonContentType =    //设置JSON content type
            String.format("application/json; charset=%s", PROTOCOL_CHARSET);

    private int encryptFlag = 1;                     // 加密传输标记，1：明文，其他值：加密，默认为明文
    private String clientVersion = "";               // 终端版本
    private String channelId = "";                   // 渠道ID
    private String terminalType = "";                // 终端类型
    /**
     * Filled by getPKey on first use and reused after that for both encryption and decryption.
     */
    private byte[] keyBytes = null;                  // 密钥

    /**
     * Each request owns this map and the constructor copies the caller's entries into it, so the
     * charset entry that getHeaders adds does not reach the caller's map.
     */
    private Map<String, String> extraHeaders = new HashMap<String, String>(); // 访问网络需要设置额外的http头参数
    private final String requestBody;                // POST body
    private String[] keyParts = null;                // 密钥信息
    private Gson gson = new Gson();                  // GSON工具

    /** 返回结果数据类型class */
    private Class<T> responseClass;
    public Listener<T> responseListener;             // 返回监听
	
    public ESGsonRequest(int method, String url, Class<T> clazz,
            String requestBody, Listener<T> listener, ErrorListener errorListener) {
        super(method, url, errorListener);
        this.responseClass = clazz;
        this.responseListener = listener;
        this.requestBody = requestBody;
    }
    
    @Deprecated
	public ESGsonRequest(int method, String url, Class<T> clazz,
			String requestBody, Listener<T> listener, ErrorListener errorListener,
			int encryptFlag, String clientVersion, String channelId, String terminalType) {
		super(method, url, errorListener);
		this.responseClass = clazz;
		this.responseListener = listener;
		this.requestBody = requestBody;
		this.encryptFlag = encryptFlag;
		this.clientVersion = clientVersion;
		this.channelId = channelId;
		this.terminalType = terminalType;
	}
    
	/**
	 * 构造
	 * @param method GET/POST
	 * @param url 请求地址
	 * @param clazz 返回结果类型
	 * @param requestBody POST请求体
	 * @param listener 返回监听
	 * @param errorListener 错误监听
	 * @param encryptFlag 加密传输标记
	 * @param extraHeaders 额外的参数，结果为Map,同http参数 
	 * @param keyParts 加密key
	 */
	public ESGsonRequest(int method, String url, Class<T> clazz, String requestBody,
			Listener<T> listener, ErrorListener errorListener, int encryptFlag,
			Map<String, String> extraHeaders, String[] keyParts) {
		super(method, url, errorListener);
		this.requestBody = requestBody;
		this.responseListener = listener;
		this.responseClass = clazz;
		this.encryptFlag = encryptFlag;
		if (null != extraHeaders) {
			this.extraHeaders.clear();
			this.extraHeaders.putAll(extraHeaders);
		}
		// Copied so that later writes into the caller's array do not change the key this request
		// derives.
		if (null != keyParts && 0 < keyParts.length) {
			int length = keyParts.length;
			this.keyParts = new String[length];
			System.arraycopy(keyParts, 0, this.keyParts, 0, length);
		}
	}

	/**
     * 解密
     * @param body 原始数据
     * @return 解密后的结果
     */
    private String decryptResponse(String body) {
        // An empty reply returns an empty string at once, and parseNetworkResponse treats that as
        // no result for Gson types.
        if (body.length() <= 0) {
            return "";
        }
        long start = System.currentTimeMillis();
        if (1 != this.encryptFlag) {
            try {
                body = TripleDESUtils.decrypt(getPKey(), body, "utf-8");
                if (ESWebAccess.debug) {
                    LogUtil.info("DES", "decrypt:" + body);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (ESWebAccess.debug) {
                    LogUtil.error("DES", "decrypt error:" + body);
                }
            }
        }
        if (ESWebAccess.debug) {
            LogUtil.info("DES", "decrypt-time:"
                    + (System.currentTimeMillis() - start) + "ms");
        }
        return body;
    }

	/**
	 * 加密请求数据
	 * @param body 原始数据
	 * @return 加密后的结果
	 */
	private String encryptBody(String body) {
		long start = System.currentTimeMillis();
		// With flag 1 the body passes through unchanged and only the timing is logged, and that
		// log is written even when debug is off.
		if (1 != this.encryptFlag) {
			try {
				body = TripleDESUtils.encrypt(getPKey(), body, "utf-8");
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
			} catch (BadPaddingException e) {
				e.printStackTrace();
			}
		}
		LogUtil.info("DES", "encrypt-time:" + (System.currentTimeMillis() - start) + "ms");
		return body;
	}

    @Override
    protected void deliverResponse(T response) {
        if (null != responseListener) {
            responseListener.onResponse(response);
        }
        // Clearing the listener after the first call means any later delivery for this request
        // reaches no listener, and the reference is released.
        responseListener = null; 
    }
	
    @Override
    public byte[] getBody() {
        try {
            if (ESWebAccess.debug) {
                LogUtil.info("ESGsonRequest", null == requestBody ? "" : requestBody);
            }
            String newBody = requestBody;
            // A null body stays null, so no body bytes are produced; otherwise the encrypted or
            // plain text is encoded as UTF-8.
            if (1 != this.encryptFlag && null != requestBody) {
                newBody = encryptBody(requestBody);
            }
            return null == newBody ? null : newBody.getBytes(PROTOCOL_CHARSET);
        } catch (UnsupportedEncodingException uee) {
            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s",
                    requestBody, PROTOCOL_CHARSET);
            return null;
        }
    }

    @Override
    public String getBodyContentType() {
        return jsonContentType;
    }

    @Override
    public Map<String, String> getHeaders() {
        // Adds a charset header only when the caller's headers lack one, writing into this
        // request's own map so the entry stays for retries.
        if (!extraHeaders.containsKey("charset")) {
            extraHeaders.put("charset", "UTF-8");
        }
        return extraHeaders;
    }

	/** 获得加密密钥 */
	protected byte[] getPKey() {
		// Built on first use and cached in keyBytes, so encrypting the body and decrypting the
		// reply use the same bytes.
		if (null == keyBytes || keyBytes.length <= 0) {
			String keyString = "";
			if (null != keyParts && 0 < keyParts.length) {
				int length = keyParts.length;
				for (int i = 0; i < length; i++) {
					keyString += keyParts[i];
				}
			}
			// The joined parts are cut or padded to exactly 24 characters, the key length Triple
			// DES expects. Parts totalling 30 characters keep their first 24, while parts
			// totalling 10 characters go through format(s + "%1$014d", 0), which appends 14 zeros.
			if (24 <= keyString.length()) {
				keyString = keyString.substring(0, 24);
			} else {
				keyString = String.format(keyString + "%1$0" + (24 - keyString.length()) + "d", 0);
			}
			// getBytes uses the platform default charset, so the key is 24 bytes only when each of
			// those characters encodes to one byte.
			this.keyBytes = keyString.getBytes();
		}
		return keyBytes;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			if (ESWebAccess.debug) {
				LogUtil.info("ESGsonRequest", json);
			}
			if (1 != this.encryptFlag) {
				json = decryptResponse(json);
			}
			
			T result = null;  
		    // A null response class or String.class returns the decrypted text itself, cast
		    // unchecked to T. Any other class is parsed by Gson, and empty text leaves the result
		    // null instead of being parsed.
		    if (null != this.responseClass && !this.responseClass.equals(String.class)) {
		    	if (null != json && !"".equals(json)) {
		    	    result = gson.fromJson(json, this.responseClass);
		    	}
			} else {
			    result = (T) json;
			}
			return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			// Malformed JSON or an unknown charset becomes a ParseError, which Volley passes to
			// the error listener.
			return Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			return Response.error(new ParseError(e));
		} 
	}
	
	/** 设置是否加密 */
	public void setEncryptFlag(int encryptFlag){
		// Changes both body encryption and reply decryption; it affects this request only if
		// called before Volley reads the body or parses the reply.
		this.encryptFlag = encryptFlag;
	}

	public void setRetryPolicy(int initialTimeoutMs, int maxNumRetries,
			float backoffMultiplier) {
		setRetryPolicy(new DefaultRetryPolicy(initialTimeoutMs, maxNumRetries, backoffMultiplier));
	}
	
}
