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
    if (instance != null)
      return instance;
    synchronized (XmlResponseParser.class)
    {
      if (instance == null)
        instance = new XmlResponseParser();
    }
    return instance;
  }

  public final Redirect parseRedirect(String paramString)
  {
    Redirect localRedirect = null;
    try
    {
      XMLReader localXMLReader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
      RedirectHandler localRedirectHandler = new RedirectHandler(this);
      localXMLReader.setContentHandler(localRedirectHandler);
      localXMLReader.setEntityResolver(NO_EXTERNAL_ENTITIES);
      localXMLReader.parse(new InputSource(new StringReader(paramString)));
      localRedirect = localRedirectHandler.redirect;
      return localRedirect;
    }
    catch (SAXException localSAXException)
    {
      localSAXException.printStackTrace();
    }
    catch (ParserConfigurationException localParserConfigurationException)
    {
      localParserConfigurationException.printStackTrace();
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
    }
    return null;
  }

  public final AuthenticationReply parseAuthenticationReply(String paramString)
  {
    AuthenticationReply localAuthenticationReply = null;
    try
    {
      XMLReader localXMLReader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
      AuthReplyHandler localAuthReplyHandler = new AuthReplyHandler(this);
      localXMLReader.setContentHandler(localAuthReplyHandler);
      localXMLReader.setEntityResolver(NO_EXTERNAL_ENTITIES);
      localXMLReader.parse(new InputSource(new StringReader(paramString)));
      localAuthenticationReply = localAuthReplyHandler.reply;
      return localAuthenticationReply;
    }
    catch (SAXException localSAXException)
    {
      localSAXException.printStackTrace();
    }
    catch (ParserConfigurationException localParserConfigurationException)
    {
      localParserConfigurationException.printStackTrace();
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
    }
    return null;
  }
}
