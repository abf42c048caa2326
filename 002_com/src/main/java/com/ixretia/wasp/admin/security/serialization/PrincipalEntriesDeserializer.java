/*
 * Rebuilds a PrincipalEntries value from an encoded message. deserialize steps the tokenizer into
 * the enclosing element and lets SerializationHelper decode the content as a Principal array. It
 * then steps past the closing token and wraps the array in a read-only iterator. The schema
 * context is entered before reading and left in a finally block, so it is unwound whether decoding
 * succeeds or fails.
 */
package com.ixretia.wasp.admin.security.serialization;

import com.garnetor.debug.Category;
import com.garnetor.wasp.serialization.SerializationHelper;

import java.security.Principal;

import org.garnetor.config.Configurable;
import org.garnetor.wasp.serialization.DeserializationChain;
import org.garnetor.wasp.serialization.DeserializationContext;
import org.garnetor.wasp.serialization.Deserializer;
import org.garnetor.wasp.serialization.SchemaContext;
import org.garnetor.xmlrpc.MessageProcessingException;
import org.garnetor.xmlrpc.encoding.EncodingTokenizer;
import org.ixretia.security.policy.PrincipalEntries;

public class PrincipalEntriesDeserializer implements Deserializer {
    private static final Category cat = Category.getCategory("com.ixretia.wasp.admin.security.serialization.PrincipalEntriesDeserializer");

    /**
     * @see Deserializer#getMechanismType
     */
    public String getMechanismType() {
        return MECHANISM_TYPE;
    }

    /**
     * @see Deserializer#deserialize
     */
    public Object deserialize(EncodingTokenizer dataTokenizer, Class targetClass, DeserializationContext context, DeserializationChain chain) throws MessageProcessingException {
        // The returned state must be handed back to leave so the context goes back to where it was
        // before this member.
        SchemaContext.State state = context.enterCurrentMember();
        try {
            // Move to the next token.
            dataTokenizer.nextToken();
            // The cast relies on the helper returning an object of the requested Principal[]
            // class.
            Principal[] entryArray = (Principal[]) SerializationHelper.deserialize(dataTokenizer, Principal[].class, context);
            // leave
            dataTokenizer.nextToken();
            return createPrincipalEntries(entryArray);
        } catch (Exception e) {
            cat.error("Error while deserializing PrincipalEntries:", e);
            throw new MessageProcessingException(e);
        } finally {
            context.leave(state);
        }
    }

    /**
     * Configures the deserializer.
     *
     * @param conf Configuration template holder
     */
    public void init(Configurable conf) {
    }

    /**
     * Wraps the principals in a simple anonymous PrincipalEntries iterator.
     */
    private Object createPrincipalEntries(final Principal[] array) {
        // The iterator reads the given array directly. next and getPrincipal share the cursor i,
        // so calling both advances it twice. Reading past the end throws
        // ArrayIndexOutOfBoundsException.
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
