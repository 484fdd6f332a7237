/*
 * Android's SAX parser factory (a host part, not the product): Android's readers process namespaces unless
 * told not to, so handlers get each element's local name; the JDK's do not. This factory gives the JDK's
 * parser with namespaces on, as Android's. Named in META-INF/services/javax.xml.parsers.SAXParserFactory.
 */
package hostxml;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public final class AndroidSaxParserFactory extends SAXParserFactory {
    private final SAXParserFactory platform = SAXParserFactory.newDefaultInstance();

    public AndroidSaxParserFactory() {
        platform.setNamespaceAware(true);
    }

    @Override
    public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
        // Namespace or validation settings made on this factory are not passed on: parsers come
        // from the inner factory, which is namespace-aware unless changed through setFeature.
        return platform.newSAXParser();
    }

    @Override
    public void setFeature(String name, boolean value)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        platform.setFeature(name, value);
    }

    @Override
    public boolean getFeature(String name)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        return platform.getFeature(name);
    }
}
