package org.garnetor.wasp.serialization;

import org.garnetor.xml.schema.SchemaConstruct;

/**
 * Stand-in for the web-service runtime's state of one message being written.
 */
public class SerializationContext extends SchemaContext {

    public SerializationContext(SchemaConstruct current) {
        super(current);
    }
}
