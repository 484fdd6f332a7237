/*
 * Log priority and tag that RequestLogInterceptor passes to Log.isLoggable and Log.println.
 */
package com.mellerex.freewifi.network;

/**
 * 日志配置
 */
final class LogConfig {
	int level;
	String tag;
}
