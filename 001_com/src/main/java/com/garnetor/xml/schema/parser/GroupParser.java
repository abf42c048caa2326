/*
 * Reads a <group> into the caller's Type. It sets the name, parses the all, choice and sequence
 * children into subconstructs, then sets the kind, the occurrences and the declared namespaces.
 */
package com.garnetor.xml.schema.parser;

import com.garnetor.util.ElementHelper;
import com.garnetor.xml.schema.SchemaParserImpl;

import javax.xml.namespace.QName;

import org.garnetor.xml.schema.SchemaException;
import org.garnetor.xml.schema.Type;
import org.w3c.dom.Element;

/**
 * Fills a Type from a <group> element: a reference to a named model group, or a definition
 * holding one all, choice or sequence.
 */
public class GroupParser {

	public static void parse(Type parseInto, Element el, SchemaParserImpl parser, SchemaParserParams params) throws SchemaException {
		String localName = ElementHelper.getAttributeNS(el, null, "name");
		QName ref = Helper.getReferencedName(el, "ref", params);
		// A ref wins over name: ref="tns:g" with tns bound to urn:a gives {urn:a}g. Without ref,
		// name takes the target namespace; with neither, the name is null, and no error is raised.
		parseInto.setName(ref != null ? ref : localName == null ? null : new QName(params.targetNamespace, localName));
		// Children are grouped by kind rather than document order: all, then choice, then
		// sequence. Only children in the group's own namespace match.
		for (Element child : ElementHelper.getChildrenElementsByTagName(el, el.getNamespaceURI(), "all")) {
			Type t = new Type();
			AllParser.parse(t, child, parser, params);
			parseInto.addSubconstruct(t);
		}
		for (Element child : ElementHelper.getChildrenElementsByTagName(el, el.getNamespaceURI(), "choice")) {
			Type t = new Type();
			ChoiceParser.parse(t, child, parser, params);
			parseInto.addSubconstruct(t);
		}
		for (Element child : ElementHelper.getChildrenElementsByTagName(el, el.getNamespaceURI(), "sequence")) {
			Type t = new Type();
			SequenceParser.parse(t, child, parser, params);
			parseInto.addSubconstruct(t);
		}
		// kind code for <group>
		parseInto.setKind((short) 40);
		Helper.setMinMaxOccurs(el, parseInto, 1, 1);
		parseInto.setPrefixNamespaceMapping(ElementHelper.getDeclaredNamespaces(el, parseInto.getPrefixNamespaceMapping()));
	}
}
