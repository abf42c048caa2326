/*
 * Records an <any> wildcard on a Type the caller supplies. Occurrences default to one and one,
 * facets are kept only when the shared parser state asks for them, and the element's own namespace
 * declarations are added to the Type's mapping.
 */
package com.garnetor.xml.schema.parser;

import com.garnetor.util.ElementHelper;
import com.garnetor.xml.schema.SchemaParserImpl;

import org.garnetor.xml.schema.SchemaException;
import org.garnetor.xml.schema.Type;
import org.w3c.dom.Element;

/**
 * Fills a Type from an <any> wildcard.
 */
public class AnyParser {

	public static void parse(Type parseInto, Element el, SchemaParserImpl parser, SchemaParserParams params) throws SchemaException {
		// kind code for <any>
		parseInto.setKind((short) 41);
		Helper.setMinMaxOccurs(el, parseInto, 1, 1);
		Helper.fillFacets(el, parseInto, parser.isParsingFacets());
		parseInto.setPrefixNamespaceMapping(ElementHelper.getDeclaredNamespaces(el, parseInto.getPrefixNamespaceMapping()));
	}
}
