/*
 * Fills one Redirect from a SAX parse of an XML redirect reply. startElement records the local
 * name of the open element, characters routes its text to the matching field, and endElement
 * clears the name. MessageType and ResponseCode are parsed as integers. The location and URL
 * fields are accumulated through XmlResponseParser.append across split text pieces.
 * AccessProcedure is assigned directly rather than appended.
 */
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

  public RedirectHandler(XmlResponseParser parser)
  {
    this.parser = parser;
    // Created eagerly, so the caller gets an empty Redirect rather than null when no known element
    // appears.
    this.redirect = new Redirect();
  }

  public final void characters(char[] ch, int start, int length)
    throws SAXException
  {
    super.characters(ch, start, length);
    if ((ch == null) || (ch.length == 0))
      return;
    String str = new String(ch, start, length);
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

  public final void endElement(String uri, String localName, String qName)
    throws SAXException
  {
    super.endElement(uri, localName, qName);
    // Resetting here keeps text outside any element, such as indentation, from reaching the last
    // field seen.
    this.currentElement = null;
  }

  public final void startElement(String uri, String localName, String qName, Attributes attributes)
    throws SAXException
  {
    super.startElement(uri, localName, qName, attributes);
    this.currentElement = localName;
  }
}
