package com.garnetor.xml.schema.parser;

import com.garnetor.xml.schema.SchemaParserImpl;

import org.garnetor.xml.schema.SchemaException;
import org.garnetor.xml.schema.Type;
import org.w3c.dom.Element;

/**
 * Fills a Type from a <sequence> element, which takes the same children as a <choice>.
 */
public class SequenceParser {

	public static void parse(Type parseInto, Element el, SchemaParserImpl parser, SchemaParserParams params) throws SchemaException {
		ChoiceParser.parse(parseInto, el, parser, params);
		// kind code for <sequence>
		parseInto.setKind((short) 39);
	}
}
