package com.garnetor.xml.schema;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import org.garnetor.xml.schema.AttributeGroup;

/**
 * The state of one schema parse that the construct parsers share: whether facets are kept, and
 * the attribute group definitions by name.
 */
public class SchemaParserImpl {

    private final boolean parsingFacets;
    private final Map<QName, AttributeGroup> attributeGroups = new HashMap<>();
    private final Set<QName> definedAttributeGroups = new HashSet<>();

    public SchemaParserImpl(boolean parsingFacets) {
        this.parsingFacets = parsingFacets;
    }

    public boolean isParsingFacets() {
        return parsingFacets;
    }

    /**
     * Whether a definition of that name has been parsed; a reference alone does not define it.
     */
    public boolean isDefinedAttributeGroup(QName name) {
        return definedAttributeGroups.contains(name);
    }

    /**
     * With definition true, the definition registered under the name, which is from then on
     * defined; else a new reference to it. The definition is made on first use either way, so a
     * reference may come before its definition.
     */
    public AttributeGroup getAttributeGroup(QName name, boolean definition) {
        AttributeGroup group = attributeGroups.computeIfAbsent(name, AttributeGroup::new);
        if (definition) {
            definedAttributeGroups.add(name);
            return group;
        }
        AttributeGroup reference = new AttributeGroup(name);
        reference.setReferencedConstruct(group);
        return reference;
    }
}
