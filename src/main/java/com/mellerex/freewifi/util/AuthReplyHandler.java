/*
 * Fills one AuthenticationReply from a SAX parse of an XML reply. startElement records the local
 * name of the element that is open, characters sends its text to the matching reply field, and
 * endElement clears that name again. Numeric fields are set with Integer.parseInt. Text fields are
 * joined through XmlResponseParser.append, so an element whose text arrives in several pieces ends
 * up with the whole string.
 */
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

  public AuthReplyHandler(XmlResponseParser parser)
  {
    this.parser = parser;
    // The reply exists from construction, so XmlResponseParser reads a non-null object even when
    // the document has none of the expected elements.
    this.reply = new AuthenticationReply();
  }

  public final void characters(char[] ch, int start, int length)
    throws SAXException
  {
    super.characters(ch, start, length);
    if ((ch == null) || (ch.length == 0))
      return;
    String str = new String(ch, start, length);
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

  public final void endElement(String uri, String localName, String qName)
    throws SAXException
  {
    super.endElement(uri, localName, qName);
    // Clearing the name means that whitespace between a closing tag and the next opening tag
    // matches no field and is dropped.
    this.currentElement = null;
  }

  public final void startElement(String uri, String localName, String qName, Attributes attributes)
    throws SAXException
  {
    super.startElement(uri, localName, qName, attributes);
    this.currentElement = localName;
  }
}
