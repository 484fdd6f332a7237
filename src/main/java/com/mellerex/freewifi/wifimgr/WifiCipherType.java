/*
 * Lists the cipher kinds that decide how a network configuration is built.
 */
package com.mellerex.freewifi.wifimgr;

/**
 * 描述：加密类型
 */
public enum WifiCipherType
{
    WIFICIPHER_WEP,WIFICIPHER_WPA,WIFICIPHER_NOPASS, WIFICIPHER_INVALID
}
