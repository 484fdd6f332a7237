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
        LoginInfo localLoginInfo = CommonUtils.loadLoginInfo(WIFIApplication.instance);
        if (localLoginInfo != null)
          SysMessageCache.getInstance().saveMessages(msgResp.data, localLoginInfo.account);
        List<SysMessage> data = msgResp.data;
        if (data != null)
        {
          int i = data.size();
          if (i > 0)
          {
            EventModel localEventModel = new EventModel();
            localEventModel.optType = 1022;
            localEventModel.bundle = new Bundle();
            localEventModel.bundle.putSerializable("SYSTEMMESSAGE", data.get(0));
            localEventModel.bundle.putInt("SYSTEMMSG_NUMBER", i);
            EventBus.getDefault().post(localEventModel);
          }
        }
      }
    }
  };

  public final void requestMessageList()
  {
    LoginInfo localLoginInfo = CommonUtils.loadLoginInfo(WIFIApplication.instance);
    if (localLoginInfo != null)
    {
      try
      {
        MessageRequest localMessageRequest = new MessageRequest();
        localMessageRequest.token = localLoginInfo.token;
        ESWebAccess.post("http://api.example:8080/freewifiapi/message/getMessageList", localMessageRequest.toString(), this.listener, MessageResp.class);
      }
      catch (Exception localException)
      {
      }
    }
  }
}
