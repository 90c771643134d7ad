package mx.com.telvinix.metlife;

import org.w3c.dom.Element;

import mx.com.telvinix.mposintegration.xml.XMLParser;

/**
 * Reads response XML; the MPos layer's XMLParser does the work.
 */
public final class XmlUtils {

    /**
     * Text of the first {@code tag} under element, "" when there is none.
     */
    public static String getElementText(String tag, Element element) {
        return new XMLParser().getTagValue(tag, element);
    }
}
