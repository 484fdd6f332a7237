package com.mellerex.libs.network;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;

/** 返回结果和错误监听集合 */
public interface ESNetworkListener<T> extends Listener<T>, ErrorListener {
}
