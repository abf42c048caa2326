package org.garnetor.xml.schema;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * What every parsed schema construct has: its name, the prefix to namespace mapping in force on
 * it, the construct it refers to (for a ref) and its facets, the attributes of other namespaces
 * than the schema's that stood on it.
 */
public abstract class SchemaConstruct {

    private QName name;
    private Map<String, String> prefixNamespaceMapping;
    private SchemaConstruct referencedConstruct;
    private final Map<QName, String> facets = new LinkedHashMap<>();

    public QName getName() {
        return name;
    }

    public void setName(QName name) {
        this.name = name;
    }

    public Map<String, String> getPrefixNamespaceMapping() {
        return prefixNamespaceMapping;
    }

    public void setPrefixNamespaceMapping(Map<String, String> prefixNamespaceMapping) {
        this.prefixNamespaceMapping = prefixNamespaceMapping;
    }

    public SchemaConstruct getReferencedConstruct() {
        return referencedConstruct;
    }

    public void setReferencedConstruct(SchemaConstruct referencedConstruct) {
        this.referencedConstruct = referencedConstruct;
    }

    public Map<QName, String> getFacets() {
        return facets;
    }
}
