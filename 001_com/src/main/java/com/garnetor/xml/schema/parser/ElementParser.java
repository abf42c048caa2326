package com.garnetor.xml.schema.parser;

import com.garnetor.util.ElementHelper;
import com.garnetor.xml.schema.SchemaParserImpl;

import org.garnetor.xml.schema.Member;
import org.garnetor.xml.schema.SchemaException;
import org.w3c.dom.Element;

/**
 * Parses an element declaration, or a reference to one, into a Member.
 */
public class ElementParser {

	/**
	 * The member is named as Helper.getDeclaredName says.
	 */
	public static Member parse(Element el, SchemaParserImpl parser, SchemaParserParams params, boolean topLevel) throws SchemaException {
		Member member = new Member(Helper.getDeclaredName(el, params, topLevel));
		// kind code for <element>
		member.setKind((short) 36);
		member.setTypeName(Helper.getReferencedName(el, "type", params));
		Helper.setMinMaxOccurs(el, member, 1, 1);
		Helper.fillFacets(el, member, parser.isParsingFacets());
		member.setPrefixNamespaceMapping(ElementHelper.getDeclaredNamespaces(el, member.getPrefixNamespaceMapping()));
		return member;
	}
}
