/*
 * Login response carrying a LoginInfoMiddle in data under BaseResult's fields.
 */
package com.mellerex.freewifi.models.responsemodels;

import com.mellerex.freewifi.models.login.LoginInfoMiddle;

/**
 * @Description: 登录响应实体
 */
public class LoginInfoResp extends BaseResult {
    public LoginInfoMiddle data = null;
}
