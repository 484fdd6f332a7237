package com.mellerex.freewifi.util;

import com.mellerex.freewifi.models.cert3A.Redirect;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

final class RedirectHandler extends DefaultHandler
{
  final XmlResponseParser parser;
  public Redirect redirect = null;
  private String currentElement = null;

  public RedirectHandler(XmlResponseParser paramXmlResponseParser)
  {
    this.parser = paramXmlResponseParser;
    this.redirect = new Redirect();
  }

  public final void characters(char[] paramArrayOfChar, int paramInt1, int paramInt2)
    throws SAXException
  {
    super.characters(paramArrayOfChar, paramInt1, paramInt2);
    if ((paramArrayOfChar == null) || (paramArrayOfChar.length == 0))
      return;
    String str = new String(paramArrayOfChar, paramInt1, paramInt2);
    if ("AccessProcedure".equals(this.currentElement))
      this.redirect.accessProcedure = str;
    else if ("AccessLocation".equals(this.currentElement))
      this.redirect.accessLocation = XmlResponseParser.append(this.redirect.accessLocation, str);
    else if ("MessageType".equals(this.currentElement))
      this.redirect.messageType = Integer.parseInt(str);
    else if ("ResponseCode".equals(this.currentElement))
      this.redirect.responseCode = Integer.parseInt(str);
    else if ("LocationName".equals(this.currentElement))
      this.redirect.locationName = XmlResponseParser.append(this.redirect.locationName, str);
    else if ("LoginURL".equals(this.currentElement))
      this.redirect.loginURL = XmlResponseParser.append(this.redirect.loginURL, str);
    else if ("abortLoginURL".equals(this.currentElement))
      this.redirect.abortLoginURL = XmlResponseParser.append(this.redirect.abortLoginURL, str);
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
