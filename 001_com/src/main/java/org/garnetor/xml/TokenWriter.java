package org.garnetor.xml;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Writes XML element by element over an XMLStreamWriter, binding prefixes for namespaces as they
 * are needed. Attributes and namespaces go on the element entered last, before its content.
 */
public class TokenWriter {

    private final XMLStreamWriter out;
    private int generatedPrefixes;
    /** The prefixes declared on the element entered last; each is declared there once. */
    private final Set<String> declared = new HashSet<>();

    public TokenWriter(XMLStreamWriter out) {
        this.out = out;
    }

    public void enter(String namespaceURI, String localName) throws IOException {
        declared.clear();
        try {
            if (namespaceURI == null || namespaceURI.isEmpty()) {
                out.writeStartElement(localName);
                return;
            }
            String prefix = out.getPrefix(namespaceURI);
            boolean bound = prefix != null;
            if (!bound) {
                prefix = nextPrefix();
            }
            out.writeStartElement(prefix, localName, namespaceURI);
            if (!bound) {
                bind(prefix, namespaceURI);
            }
        } catch (XMLStreamException e) {
            throw new IOException(e);
        }
    }

    /**
     * Writes an attribute; one in the xmlns namespace declares the prefix that is its local name
     * ("" for the default namespace), unless the element already declares that prefix.
     */
    public void writeAttribute(String namespaceURI, String localName, String value) throws IOException {
        try {
            if (XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(namespaceURI)) {
                bind(localName, value);
            } else if (namespaceURI == null || namespaceURI.isEmpty()) {
                out.writeAttribute(localName, value);
            } else {
                out.writeAttribute(getPrefix(namespaceURI), namespaceURI, localName, value);
            }
        } catch (XMLStreamException e) {
            throw new IOException(e);
        }
    }

    /**
     * The prefix bound to the namespace here, for a QName value; when there is none, a new one is
     * declared on the element entered last. The empty namespace has the prefix "".
     */
    public String getPrefix(String namespaceURI) throws IOException {
        if (namespaceURI == null || namespaceURI.isEmpty()) {
            return "";
        }
        try {
            String prefix = out.getPrefix(namespaceURI);
            if (prefix == null) {
                prefix = nextPrefix();
                bind(prefix, namespaceURI);
            }
            return prefix;
        } catch (XMLStreamException e) {
            throw new IOException(e);
        }
    }

    public void leave() throws IOException {
        try {
            out.writeEndElement();
        } catch (XMLStreamException e) {
            throw new IOException(e);
        }
    }

    /** A made-up prefix that is not bound in scope yet. */
    private String nextPrefix() {
        String prefix = "ns" + generatedPrefixes++;
        String bound = out.getNamespaceContext().getNamespaceURI(prefix);
        return bound == null || bound.isEmpty() ? prefix : nextPrefix();
    }

    private void bind(String prefix, String namespaceURI) throws XMLStreamException {
        if (XMLConstants.XML_NS_PREFIX.equals(prefix) || !declared.add(prefix)) {
            return;
        }
        if (prefix.isEmpty()) {
            out.writeDefaultNamespace(namespaceURI);
            out.setDefaultNamespace(namespaceURI);
        } else {
            out.writeNamespace(prefix, namespaceURI);
            out.setPrefix(prefix, namespaceURI);
        }
    }
}
