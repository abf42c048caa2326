package org.garnetor.wasp.serialization;

import org.garnetor.config.Configurable;
import org.garnetor.xml.TokenWriter;
import org.garnetor.xmlrpc.MessageCreatingException;

/**
 * Stand-in for the web-service runtime's XML serializer: writes a value as the element of the
 * context's current schema member.
 */
public interface XMLSerializer {

    void serialize(TokenWriter dataWriter, Object data, SerializationContext context, SerializationChain next)
        throws MessageCreatingException;

    void grabReferences(Object data, SerializationContext context, SerializationChain chain)
        throws MessageCreatingException;

    void init(Configurable conf);

    String getMechanismType();
}
