/*
 * Reply for network recognition: the partner account, password and SSID names, the partner id,
 * which defaults to 0, and the validate and logout URLs.
 */
package com.mellerex.freewifi.models.responsemodels;

/**
 * @Description: 识别网络
 */
public class ObtainOnlineModelResp extends BaseResult{
    public String account = "";// 合作商账号
    public String password="";// 密码  
    public String ssids = "";// wifi名称
    public int partner;// 合作商标识
    /**
     * validateUrl has a fixed default, while logoutURL stays null until set.
     */
    public String validateUrl = "http://www.baidu.com";
    public String logoutURL = null;
}
