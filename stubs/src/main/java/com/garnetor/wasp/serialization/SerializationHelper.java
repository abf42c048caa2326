/*
 * Writes an array item by item, and a Principal as an element with no children, named after the
 * context's current construct, with the principal name in a name attribute. Reads back arrays of
 * start elements, and Principals only from such an element, as WASPPrincipal. Any other value or
 * token raises a message exception.
 */
package com.garnetor.wasp.serialization;

import com.garnetor.xml.schema.parser.Helper;

import java.io.IOException;
import java.lang.reflect.Array;
import java.security.Principal;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;

import org.garnetor.security.WASPPrincipal;
import org.garnetor.wasp.serialization.DeserializationContext;
import org.garnetor.wasp.serialization.SerializationContext;
import org.garnetor.xml.Token;
import org.garnetor.xml.TokenWriter;
import org.garnetor.xml.Tokenizer;
import org.garnetor.xmlrpc.MessageCreatingException;
import org.garnetor.xmlrpc.MessageProcessingException;
import org.garnetor.xmlrpc.encoding.EncodingTokenizer;

/**
 * Stand-in for the web-service runtime's serialization entry points, for the values its callers
 * hand it: an array is written as one element an item, each named after the context's current
 * member, and a principal as such an element with its name in the name attribute. Reading starts
 * on the value's first token and stops on the token after it.
 */
public class SerializationHelper {

    public static void writeXsiType(TokenWriter writer, QName type) throws IOException {
        Helper.writeQNameAttribute(writer, XMLConstants.W3C_XML_SCHEMA_INSTANCE_NS_URI, "type", type);
    }

    public static void serialize(TokenWriter writer, Object value, SerializationContext context) throws MessageCreatingException {
        QName name = context.getCurrentSchemaConstruct().getName();
        try {
            if (value instanceof Object[]) {
                for (Object item : (Object[]) value) {
                    serialize(writer, item, context);
                }
            } else if (value instanceof Principal) {
                writer.enter(name.getNamespaceURI(), name.getLocalPart());
                writer.writeAttribute(null, "name", ((Principal) value).getName());
                writer.leave();
            } else {
                throw new MessageCreatingException("No serializer for " + value);
            }
        } catch (IOException e) {
            throw new MessageCreatingException(e);
        }
    }

    public static Object deserialize(Tokenizer tokenizer, Token current, Class targetClass, DeserializationContext context)
            throws MessageProcessingException {
        try {
            if (targetClass.isArray()) {
                List<Object> items = new ArrayList<>();
                while (current.isStart()) {
                    items.add(deserialize(tokenizer, current, targetClass.getComponentType(), context));
                }
                return items.toArray((Object[]) Array.newInstance(targetClass.getComponentType(), items.size()));
            }
            String name = current.isStart() ? current.getAttributeValue(null, "name") : null;
            if (targetClass == Principal.class && name != null) {
                tokenizer.next();
                tokenizer.readToken(current);
                if (current.getType() == XMLStreamConstants.END_ELEMENT) {
                    tokenizer.next();
                    tokenizer.readToken(current);
                    return new WASPPrincipal(name);
                }
            }
        } catch (XMLStreamException e) {
            throw new MessageProcessingException(e);
        }
        throw new MessageProcessingException("Unexpected token " + current.getType() + " " + current.getName()
            + " for " + targetClass.getName());
    }

    public static Object deserialize(EncodingTokenizer tokenizer, Class targetClass, DeserializationContext context)
            throws MessageProcessingException {
        return deserialize(tokenizer.getTokenizer(), tokenizer.getCurrentToken(), targetClass, context);
    }
}
