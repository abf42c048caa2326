package org.garnetor.xml;

import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

/**
 * The token a Tokenizer stands on, as readToken loaded it: its type (an XMLStreamConstants
 * event), and for an element its name and, at its start, its attributes.
 */
public class Token {

    private int type;
    private QName name;
    private final Map<QName, String> attributes = new HashMap<>();

    void load(XMLStreamReader reader) {
        type = reader.getEventType();
        boolean element = type == XMLStreamConstants.START_ELEMENT || type == XMLStreamConstants.END_ELEMENT;
        name = element ? reader.getName() : null;
        attributes.clear();
        for (int i = 0; type == XMLStreamConstants.START_ELEMENT && i < reader.getAttributeCount(); i++) {
            attributes.put(reader.getAttributeName(i), reader.getAttributeValue(i));
        }
    }

    public int getType() {
        return type;
    }

    public boolean isStart() {
        return type == XMLStreamConstants.START_ELEMENT;
    }

    public QName getName() {
        return name;
    }

    /**
     * The value of an attribute of the start element, or null.
     */
    public String getAttributeValue(String namespaceURI, String localName) {
        return attributes.get(new QName(namespaceURI == null ? "" : namespaceURI, localName));
    }
}
