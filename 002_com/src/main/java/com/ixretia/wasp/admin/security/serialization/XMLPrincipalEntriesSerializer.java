/*
 * Writes a PrincipalEntries value as an XML element named after the current schema member and
 * carrying an xsi:type. The entries are first drained into a Principal array, so the passed
 * iterator is exhausted afterwards. SerializationHelper then writes the array inside the member's
 * schema context. Failures other than MessageCreatingException are wrapped in one.
 */
package com.ixretia.wasp.admin.security.serialization;

import com.garnetor.wasp.serialization.SerializationHelper;

import java.security.Principal;
import java.util.ArrayList;

import javax.xml.namespace.QName;

import org.garnetor.config.Configurable;
import org.garnetor.wasp.serialization.SchemaContext;
import org.garnetor.wasp.serialization.SerializationChain;
import org.garnetor.wasp.serialization.SerializationContext;
import org.garnetor.wasp.serialization.XMLSerializer;
import org.garnetor.xml.TokenWriter;
import org.garnetor.xml.schema.Member;
import org.garnetor.xmlrpc.MessageCreatingException;
import org.ixretia.security.policy.PrincipalEntries;

public class XMLPrincipalEntriesSerializer implements XMLSerializer {
    /**
     * Schema type for serialized object.
     */
    private static QName schemaType = new QName("http://garnetor.com/security", "PrincipalEntries");

    public void serialize(TokenWriter dataWriter, Object data, SerializationContext context, SerializationChain next) throws MessageCreatingException {
        try {
            PrincipalEntries principalEntries = (PrincipalEntries) data;
            ArrayList arrayList = new ArrayList();
            // This consumes the caller's iterator: hasNext is false once serialize returns.
            while (principalEntries.hasNext()) {
                Principal princ = (Principal) principalEntries.next();
                arrayList.add(princ);
            }
            Principal[] entryArray = (Principal[]) arrayList.toArray(new Principal[0]);
            // The current construct must be a Member. Otherwise the ClassCastException is wrapped
            // in a MessageCreatingException.
            Member member = (Member) context.getCurrentSchemaConstruct();
            dataWriter.enter(member.getName().getNamespaceURI(), member.getName().getLocalPart());

            // Writes the xsi:type attribute.
            SerializationHelper.writeXsiType(dataWriter, schemaType);
            // The context is entered only after the element start is written, and left before
            // dataWriter.leave, so context and writer unwind in reverse order of entry.
            SchemaContext.State state = context.enterCurrentMember();
            member = (Member) context.nextSchemaConstruct();
            SerializationHelper.serialize(dataWriter, entryArray, context);
            context.leave(state);
            dataWriter.leave();
        } catch (MessageCreatingException me) {
            throw me;
        } catch (Exception e) {
            throw new MessageCreatingException(e);
        }
    }

    public void grabReferences(Object data, SerializationContext context, SerializationChain chain) throws MessageCreatingException {
    }

    public void init(Configurable conf) {
    }

    public String getMechanismType() {
        return "ixretia:xmlser/1.0";
    }

}
