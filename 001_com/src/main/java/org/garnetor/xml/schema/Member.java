package org.garnetor.xml.schema;

import javax.xml.namespace.QName;

/**
 * An element declaration: a named member of a content model, of the type it names.
 */
public class Member extends Type {

    private QName typeName;

    public Member(QName name) {
        setName(name);
    }

    public QName getTypeName() {
        return typeName;
    }

    public void setTypeName(QName typeName) {
        this.typeName = typeName;
    }
}
