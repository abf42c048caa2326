/*
 * Fills an existing Type from a <choice> schema element. App info is copied first, then each
 * element child is dispatched by tag name against three parallel sets of constants: the unsuffixed
 * ones, those ending in 2000 and those ending in 1999. Element declarations are added directly
 * from ElementParser. Group, choice, sequence and any children are each parsed into a fresh Type
 * that is then added as a subconstruct. A nested choice recurses into this method. After the
 * children come the kind, occurrence bounds, facets, optional Java field name and namespace
 * mapping.
 */
package com.garnetor.xml.schema.parser;

import com.garnetor.util.ElementHelper;
import com.garnetor.xml.schema.SchemaParserImpl;

import javax.xml.namespace.QName;

import org.garnetor.xml.schema.SchemaException;
import org.garnetor.xml.schema.Type;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ChoiceParser {

	public static void parse(Type parseInto, Element el, SchemaParserImpl parser, SchemaParserParams params) throws SchemaException {
		// read all elements (subconstructs)
		Helper.setAppInfo(el, parseInto);
		for (Node n = el.getFirstChild(); n != null; n = n.getNextSibling()) {
			// Non-element nodes are skipped, and element children whose tag matches none of the
			// constants are ignored without an error.
			if (n.getNodeType() == Element.ELEMENT_NODE) {
				Element child = (Element) n;
				QName name = ElementHelper.getTagName(child);

				if (name.equals(Constants.ELEMENT)) { // <element> declaration
					parseInto.addSubconstruct(ElementParser.parse(child, parser, params, false));
				} else if (name.equals(Constants.GROUP)) { // <group> reference
					// Each nested construct gets its own new Type, so the kind, occurrence bounds
					// and facets that the nested parser sets do not overwrite those of parseInto.
					Type t = new Type();
					GroupParser.parse(t, child, parser, params);
					parseInto.addSubconstruct(t);
				} else if (name.equals(Constants.CHOICE)) { // <choice> reference
					Type t = new Type();
					// Recursion depth follows the nesting of choice elements in the document; each
					// level fills its own Type before it is attached to its parent.
					parse(t, child, parser, params);
					parseInto.addSubconstruct(t);
				} else if (name.equals(Constants.SEQUENCE)) { // <sequence> reference
					Type t = new Type();
					SequenceParser.parse(t, child, parser, params);
					parseInto.addSubconstruct(t);
				} else if (name.equals(Constants.ANY)) { // <any> declaration
					Type t = new Type();
					AnyParser.parse(t, child, parser, params);
					parseInto.addSubconstruct(t);
				} else if (name.equals(Constants.ELEMENT2000)) { // <element> declaration
					parseInto.addSubconstruct(ElementParser.parse(child, parser, params, false));
				} else if (name.equals(Constants.GROUP2000)) { // <group> reference
					Type t = new Type();
					GroupParser.parse(t, child, parser, params);
					parseInto.addSubconstruct(t);
				} else if (name.equals(Constants.CHOICE2000)) { // <choice> reference
					Type t = new Type();
					parse(t, child, parser, params);
					parseInto.addSubconstruct(t);
				} else if (name.equals(Constants.SEQUENCE2000)) { // <sequence> reference
					Type t = new Type();
					SequenceParser.parse(t, child, parser, params);
					parseInto.addSubconstruct(t);
				} else if (name.equals(Constants.ANY2000)) { // <any> declaration
					Type t = new Type();
					AnyParser.parse(t, child, parser, params);
					parseInto.addSubconstruct(t);
				} else if (name.equals(Constants.ELEMENT1999)) { // <element> declaration
					parseInto.addSubconstruct(ElementParser.parse(child, parser, params, false));
				} else if (name.equals(Constants.GROUP1999)) { // <group> reference
					Type t = new Type();
					GroupParser.parse(t, child, parser, params);
					parseInto.addSubconstruct(t);
				} else if (name.equals(Constants.CHOICE1999)) { // <choice> reference
					Type t = new Type();
					parse(t, child, parser, params);
					parseInto.addSubconstruct(t);
				} else if (name.equals(Constants.SEQUENCE1999)) { // <sequence> reference
					Type t = new Type();
					SequenceParser.parse(t, child, parser, params);
					parseInto.addSubconstruct(t);
				} else if (name.equals(Constants.ANY1999)) { // <any> declaration
					Type t = new Type();
					AnyParser.parse(t, child, parser, params);
					parseInto.addSubconstruct(t);
				}
			}
		}

		// kind code for <choice>
		parseInto.setKind((short) 38);
		// Occurrence bounds are read from the choice element itself, with 1 and 1 passed to the
		// helper, after all children have been added.
		Helper.setMinMaxOccurs(el, parseInto, 1, 1);
		Helper.fillFacets(el, parseInto, parser.isParsingFacets());

		// When this attribute is absent, any Java name already on parseInto is kept.
		String javaName = ElementHelper.getAttributeNS(el, "http://ixretia.com/mapping/", "java-field");
		if (javaName != null) {
			parseInto.setJavaName(javaName);
		}

		// The existing mapping is passed to getDeclaredNamespaces together with this element, and
		// the returned mapping replaces it on parseInto.
		parseInto.setPrefixNamespaceMapping(ElementHelper.getDeclaredNamespaces(el, parseInto.getPrefixNamespaceMapping()));
	}
}
