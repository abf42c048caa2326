/*
 * Fills an existing Type from an <all> schema element by parsing each child that matches one of
 * three element-declaration tag constants through ElementParser and appending the result as a
 * subconstruct. It then sets the kind, occurrence bounds, facets, an optional Java field name and
 * the namespace mapping on that same Type.
 */
package com.garnetor.xml.schema.parser;

import com.garnetor.util.ElementHelper;
import com.garnetor.xml.schema.SchemaParserImpl;

import javax.xml.namespace.QName;

import org.garnetor.xml.schema.SchemaException;
import org.garnetor.xml.schema.Type;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class AllParser {

	public static void parse(Type parseInto, Element el, SchemaParserImpl parser, SchemaParserParams params) throws SchemaException {

		// read all elements (subconstructs)
		for (Node n = el.getFirstChild(); n != null; n = n.getNextSibling()) {
			// Only element nodes count; text, comment and other node types between children are
			// skipped, and so are unrecognised tags.
			if (n.getNodeType() == Element.ELEMENT_NODE) {
				Element child = (Element) n;
				QName name = ElementHelper.getTagName(child);
				if (name.equals(Constants.ELEMENT)) { // <element> declaration
					parseInto.addSubconstruct(ElementParser.parse(child, parser, params, false));
				} else if (name.equals(Constants.ELEMENT2000)) {
					parseInto.addSubconstruct(ElementParser.parse(child, parser, params, false));
				} else if (name.equals(Constants.ELEMENT1999)) {
					parseInto.addSubconstruct(ElementParser.parse(child, parser, params, false));
				}
			}
		}
		// kind code for <all>
		parseInto.setKind((short) 37);
		Helper.setMinMaxOccurs(el, parseInto, 1, 1);
		Helper.fillFacets(el, parseInto, parser.isParsingFacets());

		// When the java-field attribute in the mapping namespace is absent, any Java name already
		// set on the Type is left unchanged.
		String javaName = ElementHelper.getAttributeNS(el, "http://ixretia.com/mapping/", "java-field");
		if (javaName != null) {
			parseInto.setJavaName(javaName);
		}

		parseInto.setPrefixNamespaceMapping(ElementHelper.getDeclaredNamespaces(el, parseInto.getPrefixNamespaceMapping()));
	}
}
