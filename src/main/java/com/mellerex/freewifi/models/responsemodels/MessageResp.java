/*
 * Holds the notification messages as a SysMessage list under the rcd envelope.
 */
package com.mellerex.freewifi.models.responsemodels;

import com.mellerex.freewifi.models.msg.SysMessage;

import java.util.List;

/**
 * @Description: 消息通知
 */
public class MessageResp extends BaseResultApp {
    public List<SysMessage> data = null;

}
