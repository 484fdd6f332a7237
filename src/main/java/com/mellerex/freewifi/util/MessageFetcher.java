/*
 * Fetches the system message list for the logged-in user and passes the result to the rest of the
 * app. requestMessageList sends the stored login token, and the listener handles the asynchronous
 * response. A successful reply (rcd 0 with data) is cached under the account. When the list is not
 * empty, an EventModel with optType 1022 is posted on the EventBus, carrying the first message and
 * the message count. Network errors and request-building exceptions are ignored.
 */
package com.mellerex.freewifi.util;

import de.greenrobot.event.EventBus;
import android.os.Bundle;

import com.android.volley.VolleyError;
import com.mellerex.freewifi.WIFIApplication;
import com.mellerex.freewifi.database.SysMessageCache;
import com.mellerex.freewifi.models.EventModel;
import com.mellerex.freewifi.models.login.LoginInfo;
import com.mellerex.freewifi.models.msg.SysMessage;
import com.mellerex.freewifi.models.requestmodel.MessageRequest;
import com.mellerex.freewifi.models.responsemodels.MessageResp;
import com.mellerex.libs.network.ESNetworkListener;
import com.mellerex.libs.network.ESWebAccess;

import java.util.List;

public final class MessageFetcher
{
  private ESNetworkListener<MessageResp> listener = new ESNetworkListener<MessageResp>()
  {
    public final void onErrorResponse(VolleyError error)
    {
    }

    public final void onResponse(MessageResp msgResp)
    {
      if ((msgResp != null) && (msgResp.rcd == 0) && (msgResp.data != null))
      {
        LoginInfo loginInfo = CommonUtils.loadLoginInfo(WIFIApplication.instance);
        // Login info is read again when the response arrives, so nothing is cached if the user has
        // logged out in the meantime.
        if (loginInfo != null)
          SysMessageCache.getInstance().saveMessages(msgResp.data, loginInfo.account);
        List<SysMessage> data = msgResp.data;
        if (data != null)
        {
          int count = data.size();
          // An empty list is cached but posts no event.
          if (count > 0)
          {
            EventModel event = new EventModel();
            event.optType = 1022;
            event.bundle = new Bundle();
            event.bundle.putSerializable("SYSTEMMESSAGE", data.get(0));
            event.bundle.putInt("SYSTEMMSG_NUMBER", count);
            EventBus.getDefault().post(event);
          }
        }
      }
    }
  };

  public final void requestMessageList()
  {
    LoginInfo loginInfo = CommonUtils.loadLoginInfo(WIFIApplication.instance);
    // With no stored login nothing is sent, so the listener never runs.
    if (loginInfo != null)
    {
      try
      {
        MessageRequest request = new MessageRequest();
        request.token = loginInfo.token;
        ESWebAccess.post("http://api.example:8080/freewifiapi/message/getMessageList", request.toString(), this.listener, MessageResp.class);
      }
      catch (Exception e)
      {
      }
    }
  }
}
