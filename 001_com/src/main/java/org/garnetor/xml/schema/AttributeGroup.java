package org.garnetor.xml.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * An attribute group: a definition holding attributes and nested groups, or a reference whose
 * referenced construct is the definition.
 */
public class AttributeGroup extends SchemaConstruct {

    private final List<Attribute> attributes = new ArrayList<>();
    private final List<AttributeGroup> attributeGroups = new ArrayList<>();

    public AttributeGroup(QName name) {
        setName(name);
    }

    public void addAttribute(Attribute attribute) {
        attributes.add(attribute);
    }

    public void addAttributeGroup(AttributeGroup attributeGroup) {
        attributeGroups.add(attributeGroup);
    }

    public Attribute[] getAttributes() {
        return attributes.toArray(new Attribute[0]);
    }

    public AttributeGroup[] getAttributeGroups() {
        return attributeGroups.toArray(new AttributeGroup[0]);
    }

    public String toString() {
        return "attributeGroup " + getName();
    }
}
