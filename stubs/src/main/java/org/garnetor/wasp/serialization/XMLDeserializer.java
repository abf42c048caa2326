package org.garnetor.wasp.serialization;

import org.garnetor.config.Configurable;
import org.garnetor.xml.Token;
import org.garnetor.xml.Tokenizer;
import org.garnetor.xmlrpc.MessageProcessingException;

/**
 * Stand-in for the web-service runtime's XML deserializer. It starts with the current token on
 * its value's start element and leaves the tokenizer on the token after the value's end.
 */
public interface XMLDeserializer {

    Object deserialize(Tokenizer tokenizer, Token currentToken, Class targetClass, DeserializationContext context,
        DeserializationChain chain) throws MessageProcessingException;

    void init(Configurable conf);

    String getMechanismType();
}
