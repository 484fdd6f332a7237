/*
 * Parses the XML replies of the portal authentication exchange into Redirect and
 * AuthenticationReply objects. Each parse call builds its own SAX XMLReader and a fresh handler,
 * so calls share no parsing state. Each also installs a resolver that gives every external entity
 * empty input. The handlers receive the element text and fill their model, which the parse method
 * returns. A SAX, configuration or I/O failure is printed and gives null. A NumberFormatException
 * from an integer field is not caught and passes out to the caller.
 */
package com.mellerex.freewifi.util;

import com.mellerex.freewifi.models.cert3A.AuthenticationReply;
import com.mellerex.freewifi.models.cert3A.Redirect;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class XmlResponseParser
{
  public static XmlResponseParser instance = null;

  // external entities are never fetched while parsing server responses
  private static final EntityResolver NO_EXTERNAL_ENTITIES = new EntityResolver()
  {
    public InputSource resolveEntity(String publicId, String systemId)
    {
      // Empty input lets the parse continue as if the entity had no content.
      return new InputSource(new StringReader(""));
    }
  };

  private XmlResponseParser()
  {
  }

  // the handlers' text so far and the next piece: a reader may hand one element's text in pieces,
  // e.g. before and after an entity such as &amp;
  static String append(String text, String piece)
  {
    return text == null ? piece : text + piece;
  }

  public static XmlResponseParser getInstance()
  {
    // Lazily creates the single instance, checking again under the class lock so that two racing
    // first calls create only one.
    if (instance != null)
      return instance;
    synchronized (XmlResponseParser.class)
    {
      if (instance == null)
        instance = new XmlResponseParser();
    }
    return instance;
  }

  public final Redirect parseRedirect(String xml)
  {
    Redirect redirect = null;
    try
    {
      // A fresh reader per call keeps handler and reader state from carrying over between parses.
      XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
      RedirectHandler handler = new RedirectHandler(this);
      reader.setContentHandler(handler);
      reader.setEntityResolver(NO_EXTERNAL_ENTITIES);
      reader.parse(new InputSource(new StringReader(xml)));
      // The returned object can have some fields null or 0 when their elements are absent.
      redirect = handler.redirect;
      return redirect;
    }
    catch (SAXException e)
    {
      e.printStackTrace();
    }
    catch (ParserConfigurationException e)
    {
      e.printStackTrace();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    // Reached only after one of the caught exceptions, so null means the parse failed.
    return null;
  }

  public final AuthenticationReply parseAuthenticationReply(String xml)
  {
    AuthenticationReply reply = null;
    try
    {
      // Same steps as parseRedirect, but with AuthReplyHandler.
      XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
      AuthReplyHandler handler = new AuthReplyHandler(this);
      reader.setContentHandler(handler);
      reader.setEntityResolver(NO_EXTERNAL_ENTITIES);
      reader.parse(new InputSource(new StringReader(xml)));
      reply = handler.reply;
      return reply;
    }
    catch (SAXException e)
    {
      e.printStackTrace();
    }
    catch (ParserConfigurationException e)
    {
      e.printStackTrace();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    return null;
  }
}
