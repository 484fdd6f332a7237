/*
 * A plain generic carrier with one public, mutable result field and no logic.
 */
package com.mellerex.libs.network;

/** 交给ESNetworkListener.onSuccess的返回结果 */
public class ESResponseInfo<T> {
	public T result;
}
