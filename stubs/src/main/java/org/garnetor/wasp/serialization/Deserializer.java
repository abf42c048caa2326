package org.garnetor.wasp.serialization;

import org.garnetor.config.Configurable;
import org.garnetor.xmlrpc.MessageProcessingException;
import org.garnetor.xmlrpc.encoding.EncodingTokenizer;

/**
 * Stand-in for the web-service runtime's deserializer of encoded messages. A deserializer starts
 * on its value's first token and leaves the tokenizer on the token after the value.
 */
public interface Deserializer {

    String MECHANISM_TYPE = "garnetor:encoding/1.0";

    String getMechanismType();

    Object deserialize(EncodingTokenizer dataTokenizer, Class targetClass, DeserializationContext context,
        DeserializationChain chain) throws MessageProcessingException;

    void init(Configurable conf);
}
