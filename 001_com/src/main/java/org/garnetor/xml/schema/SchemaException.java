package org.garnetor.xml.schema;

/**
 * A schema that can't be read as it stands.
 */
public class SchemaException extends Exception {

    public SchemaException(String message) {
        super(message);
    }
}
