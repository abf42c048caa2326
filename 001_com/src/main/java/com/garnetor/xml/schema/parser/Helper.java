package com.garnetor.xml.schema.parser;

import com.garnetor.util.ElementHelper;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;

import org.garnetor.xml.TokenWriter;
import org.garnetor.xml.schema.SchemaConstruct;
import org.garnetor.xml.schema.SchemaException;
import org.garnetor.xml.schema.Type;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/**
 * What the construct parsers share: occurrences, facets, app info, and writing names back.
 */
public class Helper {

	/**
	 * Reads minOccurs and maxOccurs ("unbounded" for no limit), with the defaults where absent.
	 */
	public static void setMinMaxOccurs(Element el, Type type, int defaultMin, int defaultMax) throws SchemaException {
		String min = ElementHelper.getAttributeNS(el, null, "minOccurs");
		String max = ElementHelper.getAttributeNS(el, null, "maxOccurs");
		try {
			type.setMinMaxOccurs(min == null ? defaultMin : Integer.parseInt(min.trim()),
					max == null ? defaultMax : "unbounded".equals(max.trim()) ? Type.UNBOUNDED : Integer.parseInt(max.trim()));
		} catch (NumberFormatException e) {
			throw new SchemaException("Wrong minOccurs or maxOccurs. Context : " + ElementHelper.getFullPath(el));
		}
	}

	/**
	 * When facets are parsed, keeps the element's attributes of other namespaces than the schema
	 * namespaces and xmlns as the construct's facets.
	 */
	public static void fillFacets(Element el, Type type, boolean parseFacets) {
		if (!parseFacets) {
			return;
		}
		NamedNodeMap attributes = el.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Attr attr = (Attr) attributes.item(i);
			String ns = attr.getNamespaceURI();
			if (ns != null && !ns.equals(el.getNamespaceURI()) && !ns.equals(XMLConstants.XMLNS_ATTRIBUTE_NS_URI)) {
				type.getFacets().put(new QName(ns, attr.getLocalName()), attr.getValue());
			}
		}
	}

	/**
	 * Keeps the text of the element's annotation/appinfo children.
	 */
	public static void setAppInfo(Element el, Type type) {
		StringBuilder appInfo = new StringBuilder();
		for (Element annotation : ElementHelper.getChildrenElementsByTagName(el, el.getNamespaceURI(), "annotation")) {
			for (Element info : ElementHelper.getChildrenElementsByTagName(annotation, el.getNamespaceURI(), "appinfo")) {
				appInfo.append(info.getTextContent().trim());
			}
		}
		if (appInfo.length() > 0) {
			type.setAppInfo(appInfo.toString());
		}
	}

	/**
	 * Writes the construct's namespace declarations and facets on the element entered last.
	 */
	public static void writeNamespacesAndFacets(TokenWriter writer, SchemaConstruct construct, Set importedNamespaces) throws IOException {
		Map<String, String> mapping = construct.getPrefixNamespaceMapping();
		if (mapping != null) {
			for (Map.Entry<String, String> e : mapping.entrySet()) {
				writer.writeAttribute(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, e.getKey(), e.getValue());
			}
		}
		for (Map.Entry<QName, String> facet : construct.getFacets().entrySet()) {
			writer.writeAttribute(facet.getKey().getNamespaceURI(), facet.getKey().getLocalPart(), facet.getValue());
		}
	}

	/**
	 * Writes a QName valued attribute as prefix:local, with a prefix bound to its namespace.
	 */
	public static void writeQNameAttribute(TokenWriter writer, String namespaceURI, String localName, QName value) throws IOException {
		String prefix = writer.getPrefix(value.getNamespaceURI());
		writer.writeAttribute(namespaceURI, localName, prefix.isEmpty() ? value.getLocalPart() : prefix + ":" + value.getLocalPart());
	}

	/**
	 * The name an element or attribute declaration declares or refers to: a declared name takes
	 * the target namespace at top level and none elsewhere; a ref keeps the referenced name.
	 * Exactly one of name and ref must be present.
	 */
	static QName getDeclaredName(Element el, SchemaParserParams params, boolean topLevel) throws SchemaException {
		String localName = ElementHelper.getAttributeNS(el, null, "name");
		QName ref = getReferencedName(el, "ref", params);
		if ((localName == null) == (ref == null)) {
			throw new SchemaException("Expecting one of <name> or <ref> attributes. Context : " + ElementHelper.getFullPath(el));
		}
		return ref != null ? ref : new QName(topLevel ? params.targetNamespace : "", localName);
	}

	/**
	 * The name of a ref or type attribute, resolved in scope and then in the chameleon namespace;
	 * null when the attribute is absent.
	 */
	static QName getReferencedName(Element el, String attribute, SchemaParserParams params) throws SchemaException {
		String value = ElementHelper.getAttributeNS(el, null, attribute);
		return value == null ? null : ElementHelper.chameleonQName(ElementHelper.getQName(el, value), params.chameleonNamespace);
	}

}
