/*
 * Reads and writes attributeGroup schema constructs. parse resolves a group from exactly one of a
 * name or a ref attribute, fills it with child attribute and nested attributeGroup declarations,
 * and stores its namespace mapping. Top-level named groups go through the parser's registry, so a
 * repeated definition is logged and the earlier group is returned unchanged. write emits either a
 * bare ref to the referenced group or the group's name and contents. It adds each referenced
 * namespace to the caller's importedNamespaces set.
 */
package com.garnetor.xml.schema.parser;

import com.garnetor.debug.Category;
import com.garnetor.util.ElementHelper;
import com.garnetor.xml.schema.SchemaParserImpl;

import java.io.IOException;
import java.util.Set;

import javax.xml.namespace.QName;

import org.garnetor.xml.TokenWriter;
import org.garnetor.xml.schema.Attribute;
import org.garnetor.xml.schema.AttributeGroup;
import org.garnetor.xml.schema.SchemaException;
import org.w3c.dom.Element;

/**
 *  Schema parser class for attribute group declaration
 */
public class AttributeGroupParser {

	/**
	 * Logger used only to report duplicated top-level group definitions.
	 */
	private static final Category cat = Category.getCategory(AttributeGroupParser.class.getName());

	public static AttributeGroup parse(Element el, SchemaParserImpl parser, SchemaParserParams params, boolean topLevel) throws SchemaException {
		// Children are later looked up in the same namespace as this element, so attribute and
		// attributeGroup children are matched under whichever schema namespace the group itself
		// uses.
		String namespaceURI = el.getNamespaceURI();

		// read attributes
		String localName = ElementHelper.getAttributeNS(el, null, "name");
		String ref = ElementHelper.getAttributeNS(el, null, "ref");

		QName name;
		AttributeGroup attributeGroup;

		// Exactly one of name and ref is accepted: both present throws here, and neither present
		// throws in the else branch below.
		if (localName != null) {
			if (ref != null) {
				throw new SchemaException("Expecting one of <name> or <ref> attributes, not both. Context : " + ElementHelper.getFullPath(el));
			}
			name = new QName(params.targetNamespace, localName);

			// On a duplicate, the early return skips parsing this element's children and namespace
			// mapping entirely.
			if (topLevel) {
				if (parser.isDefinedAttributeGroup(name)) {
					AttributeGroup existingGroup = parser.getAttributeGroup(name, false);
					cat.error("Duplicated definition of attribute group " + existingGroup);
					return existingGroup;
				}
				attributeGroup = parser.getAttributeGroup(name, true);
			} else {
				// A nested named group is a new object and is not looked up in the parser's
				// registry.
				attributeGroup = new AttributeGroup(name);
			}
		} else {
			if (ref != null) {
				name = ElementHelper.getQName(el, ref);
				// The ref QName is passed through chameleonQName with params.chameleonNamespace
				// before the lookup, so the lookup key can differ from the QName written in the
				// document.
				name = ElementHelper.chameleonQName(name, params.chameleonNamespace);
				attributeGroup = parser.getAttributeGroup(name, false);
			} else {
				throw new SchemaException("Attribute <name> or <ref> must be present on " + ElementHelper.getFullPath(el));
			}
		}
		Element[] attributes = ElementHelper.getChildrenElementsByTagName(el, namespaceURI, "attribute");
		Element[] attributeGroups = ElementHelper.getChildrenElementsByTagName(el, namespaceURI, "attributeGroup");
		// A null array is treated the same as no matching children.
		if (attributes != null) {
			for (int i = 0; i < attributes.length; i++) {
				Attribute attr = AttributeParser.parse(attributes[i], parser, params, false);
				attributeGroup.addAttribute(attr);
			}
		}

		if (attributeGroups != null) {
			for (int i = 0; i < attributeGroups.length; i++) {
				// Nested groups recurse with topLevel false, so a named nested group never touches
				// the registry and uses only its own declared namespaces.
				AttributeGroup nestedGroup = parse(attributeGroups[i], parser, params, false);
				attributeGroup.addAttributeGroup(nestedGroup);
			}
		}

		//prefix namespace mapping
		if (topLevel) {
			attributeGroup.setPrefixNamespaceMapping(ElementHelper.getAllNamespaces(el, attributeGroup.getPrefixNamespaceMapping()));
		} else {
			attributeGroup.setPrefixNamespaceMapping(ElementHelper.getDeclaredNamespaces(el, attributeGroup.getPrefixNamespaceMapping()));
		}

		return attributeGroup;
	}

	public static void write(TokenWriter writer, AttributeGroup[] groups, Set importedNamespaces) throws IOException, SchemaException {
		// A null array writes nothing; an empty array also writes nothing, because the loop below
		// never runs.
		if (groups == null) { // empty array is even OK
			return;
		}

		for (int i = 0; i < groups.length; i++) {
			write(writer, groups[i], importedNamespaces);
		}
	}

	public static void write(TokenWriter writer, AttributeGroup group, Set importedNamespaces) throws IOException, SchemaException {
		writer.enter(Constants.NS_URI_SCHEMA, "attributeGroup");
		Helper.writeNamespacesAndFacets(writer, group, importedNamespaces);
		// A non-null referenced construct means only the ref attribute is written; the group's own
		// attributes and nested groups are not emitted.
		AttributeGroup ref = (AttributeGroup) group.getReferencedConstruct();
		if (ref != null) {
			Helper.writeQNameAttribute(writer, null, "ref", ref.getName());
			// The referenced group's namespace is added to the caller's set so the caller can tell
			// which namespaces the written output refers to.
			importedNamespaces.add(ref.getName().getNamespaceURI());
		} else {
			// A group without a name writes no name attribute but still writes its attributes and
			// nested groups.
			if (group.getName() != null) {
				writer.writeAttribute(null, "name", group.getName().getLocalPart());
			}
			AttributeParser.write(writer, group.getAttributes(), importedNamespaces);
			write(writer, group.getAttributeGroups(), importedNamespaces);
		}
		writer.leave();
	}
}
