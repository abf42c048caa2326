package com.garnetor.xml.schema.parser;

import com.garnetor.util.ElementHelper;
import com.garnetor.xml.schema.SchemaParserImpl;

import javax.xml.namespace.QName;

import org.garnetor.xml.schema.Member;
import org.garnetor.xml.schema.SchemaException;
import org.w3c.dom.Element;

/**
 * Parses an element declaration, or a reference to one, into a Member.
 */
public class ElementParser {

	/**
	 * A declared name takes the target namespace at top level and none inside a content model; a
	 * ref keeps the referenced name. Exactly one of name and ref must be present.
	 */
	public static Member parse(Element el, SchemaParserImpl parser, SchemaParserParams params, boolean topLevel) throws SchemaException {
		String localName = ElementHelper.getAttributeNS(el, null, "name");
		QName ref = Helper.getReferencedName(el, "ref", params);
		if ((localName == null) == (ref == null)) {
			throw new SchemaException("Expecting one of <name> or <ref> attributes. Context : " + ElementHelper.getFullPath(el));
		}
		Member member = new Member(ref != null ? ref : new QName(topLevel ? params.targetNamespace : "", localName));
		// kind code for <element>
		member.setKind((short) 36);
		member.setTypeName(Helper.getReferencedName(el, "type", params));
		Helper.setMinMaxOccurs(el, member, 1, 1);
		Helper.fillFacets(el, member, parser.isParsingFacets());
		member.setPrefixNamespaceMapping(ElementHelper.getDeclaredNamespaces(el, member.getPrefixNamespaceMapping()));
		return member;
	}
}
