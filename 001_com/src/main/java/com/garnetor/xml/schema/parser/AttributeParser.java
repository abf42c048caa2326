/*
 * Turns attribute elements into Attributes and writes Attributes back as schema elements. Parsing
 * resolves type against the prefixes in scope and then the chameleon namespace; writing emits ref
 * for a reference, else name and an optional type.
 */
package com.garnetor.xml.schema.parser;

import com.garnetor.util.ElementHelper;
import com.garnetor.xml.schema.SchemaParserImpl;

import java.io.IOException;
import java.util.Set;

import org.garnetor.xml.TokenWriter;
import org.garnetor.xml.schema.Attribute;
import org.garnetor.xml.schema.SchemaException;
import org.w3c.dom.Element;

/**
 * Schema parser class for attribute declarations and references.
 */
public class AttributeParser {

	/**
	 * The attribute is named as Helper.getDeclaredName says.
	 */
	public static Attribute parse(Element el, SchemaParserImpl parser, SchemaParserParams params, boolean topLevel) throws SchemaException {
		// The reference flag follows only from a ref attribute; getDeclaredName has already thrown
		// unless exactly one of name and ref is present.
		Attribute attribute = new Attribute(Helper.getDeclaredName(el, params, topLevel), el.hasAttribute("ref"));
		attribute.setTypeName(Helper.getReferencedName(el, "type", params));
		attribute.setUse(ElementHelper.getAttributeNS(el, null, "use"));
		return attribute;
	}

	/**
	 * Writes attribute elements in the 2001 schema namespace; a reference adds its namespace to
	 * the imported ones.
	 */
	public static void write(TokenWriter writer, Attribute[] attributes, Set importedNamespaces) throws IOException {
		for (Attribute attribute : attributes) {
			writer.enter(Constants.NS_URI_SCHEMA, "attribute");
			if (attribute.isReference()) {
				Helper.writeQNameAttribute(writer, null, "ref", attribute.getName());
				// Gathers each referenced namespace in the caller's set so imports can be written
				// for it.
				importedNamespaces.add(attribute.getName().getNamespaceURI());
			} else {
				writer.writeAttribute(null, "name", attribute.getName().getLocalPart());
				if (attribute.getTypeName() != null) {
					Helper.writeQNameAttribute(writer, null, "type", attribute.getTypeName());
				}
			}
			// Use is written verbatim, for references and declarations alike.
			if (attribute.getUse() != null) {
				writer.writeAttribute(null, "use", attribute.getUse());
			}
			writer.leave();
		}
	}
}
