package com.mellerex.freewifi.util;

import com.mellerex.freewifi.models.cert3A.AuthenticationReply;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

final class AuthReplyHandler extends DefaultHandler
{
  final XmlResponseParser parser;
  public AuthenticationReply reply = null;
  private String currentElement = null;

  public AuthReplyHandler(XmlResponseParser paramXmlResponseParser)
  {
    this.parser = paramXmlResponseParser;
    this.reply = new AuthenticationReply();
  }

  public final void characters(char[] paramArrayOfChar, int paramInt1, int paramInt2)
    throws SAXException
  {
    super.characters(paramArrayOfChar, paramInt1, paramInt2);
    if ((paramArrayOfChar == null) || (paramArrayOfChar.length == 0))
      return;
    String str = new String(paramArrayOfChar, paramInt1, paramInt2);
    if ("MessageType".equals(this.currentElement))
      this.reply.messageType = Integer.parseInt(str);
    else if ("ResponseCode".equals(this.currentElement))
      this.reply.responseCode = Integer.parseInt(str);
    else if ("ReplyMessage".equals(this.currentElement))
      this.reply.ReplyMessage = XmlResponseParser.append(this.reply.ReplyMessage, str);
    else if ("LoginResultsURL".equals(this.currentElement))
      this.reply.loginResultsURL = XmlResponseParser.append(this.reply.loginResultsURL, str);
    else if ("LogoffURL".equals(this.currentElement))
      this.reply.logoffURL = XmlResponseParser.append(this.reply.logoffURL, str);
    else if ("KeepAlive".equals(this.currentElement))
      this.reply.keepAlive = Integer.parseInt(str);
  }

  public final void endElement(String paramString1, String paramString2, String paramString3)
    throws SAXException
  {
    super.endElement(paramString1, paramString2, paramString3);
    this.currentElement = null;
  }

  public final void startElement(String paramString1, String paramString2, String paramString3, Attributes paramAttributes)
    throws SAXException
  {
    super.startElement(paramString1, paramString2, paramString3, paramAttributes);
    this.currentElement = paramString2;
  }
}
