/*
 * Wraps an AppUpdateResp in data, under BaseResultApp's rcd status envelope.
 */
package com.mellerex.freewifi.models.responsemodels;

/**
 * @Description: 版本更新
 */
public class AppUpdateRespApp extends BaseResultApp {
	public AppUpdateResp data = null;
}
