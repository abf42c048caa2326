/*
 * Decodes a PrincipalEntries value from an XML token stream, working on a Tokenizer and a
 * caller-supplied Token. Each step first advances the tokenizer and then copies the new position
 * into currentToken. That way the helper, and later the caller, read the token that follows what
 * was just consumed. The decoded Principal array is wrapped in a read-only iterator, and the
 * schema context is always left in the finally block.
 */
package com.ixretia.wasp.admin.security.serialization;

import com.garnetor.wasp.serialization.SerializationHelper;

import java.security.Principal;

import org.garnetor.config.Configurable;
import org.garnetor.wasp.serialization.DeserializationChain;
import org.garnetor.wasp.serialization.DeserializationContext;
import org.garnetor.wasp.serialization.SchemaContext;
import org.garnetor.wasp.serialization.XMLDeserializer;
import org.garnetor.xml.Token;
import org.garnetor.xml.Tokenizer;
import org.garnetor.xmlrpc.MessageProcessingException;
import org.ixretia.security.policy.PrincipalEntries;

public class XMLPrincipalEntriesDeserializer implements XMLDeserializer {

    public Object deserialize(Tokenizer tokenizer, Token currentToken, Class targetClass, DeserializationContext context, DeserializationChain chain) throws MessageProcessingException {

        // The finally block leaves the entered member on both success and failure.
        SchemaContext.State state = context.enterCurrentMember();
        try {
            // Move to the next token.
            tokenizer.next();
            // next only moves the tokenizer. readToken copies the new token into currentToken, and
            // the helper reads from there.
            tokenizer.readToken(currentToken);
            Principal[] entryArray = (Principal[]) SerializationHelper.deserialize(tokenizer, currentToken, Principal[].class, context);
            // leave
            tokenizer.next();
            tokenizer.readToken(currentToken);
            return createPrincipalEntries(entryArray);
        } catch (MessageProcessingException me) {
            throw me;
        } catch (Exception e) {
            throw new MessageProcessingException(e);
        } finally {
            context.leave(state);
        }
    }

    /**
     * @see XMLDeserializer#init(Configurable)
     */
    public void init(Configurable conf) {
    }

    public String getMechanismType() {
        // The same string is returned by XMLPrincipalEntriesSerializer.
        return "ixretia:xmlser/1.0";
    }

    /**
     * Wraps the principals in a simple anonymous PrincipalEntries iterator.
     */
    private Object createPrincipalEntries(final Principal[] array) {
        // next and getPrincipal both advance i, so mixing them skips entries. Past the end, both
        // throw ArrayIndexOutOfBoundsException.
        return new PrincipalEntries() {
            int i = 0;

            public boolean hasNext() {
                return i < array.length;
            }

            public Object next() {
                return array[i++];
            }

            public void remove() {
                throw new UnsupportedOperationException("This iterator does not support remove");
            }

            public Principal getPrincipal() {
                return array[i++];
            }
        };
    }

}
