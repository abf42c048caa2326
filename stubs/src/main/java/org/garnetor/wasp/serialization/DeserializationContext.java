package org.garnetor.wasp.serialization;

import org.garnetor.xml.schema.SchemaConstruct;

/**
 * Stand-in for the web-service runtime's state of one message being read.
 */
public class DeserializationContext extends SchemaContext {

    public DeserializationContext(SchemaConstruct current) {
        super(current);
    }
}
