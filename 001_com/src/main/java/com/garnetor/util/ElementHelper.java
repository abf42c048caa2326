package com.garnetor.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;

import org.garnetor.xml.schema.SchemaException;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * DOM helpers for the schema parsers; elements are read from a namespace aware DOM.
 */
public class ElementHelper {

    public static QName getTagName(Element el) {
        return new QName(el.getNamespaceURI() == null ? "" : el.getNamespaceURI(), el.getLocalName());
    }

    /**
     * The attribute's value, or null when the element doesn't have it.
     */
    public static String getAttributeNS(Element el, String namespaceURI, String localName) {
        return el.hasAttributeNS(namespaceURI, localName) ? el.getAttributeNS(namespaceURI, localName) : null;
    }

    /**
     * Adds the namespaces declared on the element to the mapping (a new one when null) and
     * returns it; the default namespace has the prefix "".
     */
    public static Map<String, String> getDeclaredNamespaces(Element el, Map<String, String> mapping) {
        if (mapping == null) {
            mapping = new HashMap<>();
        }
        NamedNodeMap attributes = el.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Attr attr = (Attr) attributes.item(i);
            if (XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(attr.getNamespaceURI())) {
                String prefix = XMLConstants.XMLNS_ATTRIBUTE.equals(attr.getName()) ? "" : attr.getLocalName();
                mapping.put(prefix, attr.getValue());
            }
        }
        return mapping;
    }

    /**
     * Adds every namespace in scope on the element to the mapping; the innermost declaration of a
     * prefix wins.
     */
    public static Map<String, String> getAllNamespaces(Element el, Map<String, String> mapping) {
        Map<String, String> inScope = new HashMap<>();
        for (Node n = el; n instanceof Element; n = n.getParentNode()) {
            getDeclaredNamespaces((Element) n, new HashMap<>()).forEach(inScope::putIfAbsent);
        }
        if (mapping == null) {
            return inScope;
        }
        mapping.putAll(inScope);
        return mapping;
    }

    /**
     * The element's place in its document, as "/schema/attributeGroup[name]".
     */
    public static String getFullPath(Element el) {
        StringBuilder path = new StringBuilder();
        for (Node n = el; n instanceof Element; n = n.getParentNode()) {
            String name = ((Element) n).getAttribute("name");
            path.insert(0, "/" + n.getNodeName() + (name.isEmpty() ? "" : "[" + name + "]"));
        }
        return path.toString();
    }

    /**
     * Resolves a prefixed name, such as an attribute value "tns:name", against the namespaces in
     * scope on the element; without a prefix the default namespace applies.
     */
    public static QName getQName(Element el, String value) throws SchemaException {
        int colon = value.indexOf(':');
        String prefix = colon < 0 ? null : value.substring(0, colon);
        String namespaceURI = el.lookupNamespaceURI(prefix);
        if (namespaceURI == null && prefix != null) {
            throw new SchemaException("Prefix " + prefix + " is not bound. Context : " + getFullPath(el));
        }
        return new QName(namespaceURI == null ? "" : namespaceURI, value.substring(colon + 1));
    }

    /**
     * A name without namespace takes the chameleon namespace, the target namespace of the schema
     * that includes one without its own.
     */
    public static QName chameleonQName(QName name, String chameleonNamespace) {
        if (chameleonNamespace != null && name.getNamespaceURI().isEmpty()) {
            return new QName(chameleonNamespace, name.getLocalPart());
        }
        return name;
    }

    /**
     * The element's child elements of that name, in document order.
     */
    public static Element[] getChildrenElementsByTagName(Element el, String namespaceURI, String localName) {
        List<Element> children = new ArrayList<>();
        QName name = new QName(namespaceURI == null ? "" : namespaceURI, localName);
        for (Node n = el.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && getTagName((Element) n).equals(name)) {
                children.add((Element) n);
            }
        }
        return children.toArray(new Element[0]);
    }
}
