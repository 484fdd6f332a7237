/*
 * Each call creates a fresh MessageFetcher and starts one message request.
 */
package com.mellerex.freewifi.util;

/**
 * 上网成功后的通知：拉取系统消息，有新消息时由 MessageFetcher 发出 1022 事件
 */
public final class OnlineNotifier {

	public final void notifyOnline() {
		new MessageFetcher().requestMessageList();
	}
}
