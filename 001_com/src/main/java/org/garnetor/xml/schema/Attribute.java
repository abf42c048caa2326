package org.garnetor.xml.schema;

import javax.xml.namespace.QName;

/**
 * An attribute declaration, or a reference to one (then its name is the referenced one).
 */
public class Attribute extends SchemaConstruct {

    private final boolean reference;
    private QName typeName;
    private String use;

    public Attribute(QName name, boolean reference) {
        setName(name);
        this.reference = reference;
    }

    public boolean isReference() {
        return reference;
    }

    public QName getTypeName() {
        return typeName;
    }

    public void setTypeName(QName typeName) {
        this.typeName = typeName;
    }

    public String getUse() {
        return use;
    }

    public void setUse(String use) {
        this.use = use;
    }
}
