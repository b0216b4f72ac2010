/*
 * Collects SAX warnings, errors and fatal errors as XmlParsingMessage entries rather than throwing
 * them, so the caller can read parsing problems as a list.
 */
package de.brinovo.kmlparser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class KmlReaderErrorHandler implements ErrorHandler {

	
	private List<XmlParsingMessage> messages = new ArrayList<XmlParsingMessage>();
	 
    @Override
    public void error(SAXParseException saxParseException) throws SAXException {
        messages.add(new XmlParsingMessage(XmlParsingMessage.Type.ERROR, saxParseException));
    }
 
    @Override
    public void fatalError(SAXParseException saxParseException) throws SAXException {
        messages.add(new XmlParsingMessage(XmlParsingMessage.Type.FATAL_ERROR, saxParseException));
    }
 
    public List<XmlParsingMessage> getMessages() {
        // Sorts in place on every call, by the messages' natural order; the live internal list is
        // returned, so later callbacks and caller edits both change it.
        Collections.sort(messages);
        return messages;
    }
 
    @Override
    public void warning(SAXParseException saxParseException) throws SAXException {
        messages.add(new XmlParsingMessage(XmlParsingMessage.Type.WARNING, saxParseException));
    }
}
