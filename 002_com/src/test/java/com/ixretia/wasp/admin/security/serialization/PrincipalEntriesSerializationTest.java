/*
 * Round-trips PrincipalEntries through XMLPrincipalEntriesSerializer and back through two readers:
 * XMLPrincipalEntriesDeserializer on a plain Tokenizer, and PrincipalEntriesDeserializer on an
 * EncodingTokenizer. The entries come from a per-test UpdateablePolicy: each given name is granted
 * userstore/1, and the policy is then asked who holds that permission. The "entries" member, with
 * its "principal" subconstruct in namespace urn:t, supplies the element names. write wraps the
 * output in <doc> and follows it with <after/>, so the tests can see that the serializer closes
 * its element and that the deserializer stops just past it.
 */
package com.ixretia.wasp.admin.security.serialization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamWriter;

import org.garnetor.security.WASPPrincipal;
import org.garnetor.wasp.serialization.DeserializationContext;
import org.garnetor.wasp.serialization.SerializationContext;
import org.garnetor.xml.Token;
import org.garnetor.xml.TokenWriter;
import org.garnetor.xml.Tokenizer;
import org.garnetor.xml.schema.Member;
import org.garnetor.xmlrpc.MessageProcessingException;
import org.garnetor.xmlrpc.encoding.EncodingTokenizer;
import org.ixretia.security.perm.PStorePermission;
import org.ixretia.security.policy.PrincipalEntries;
import org.ixretia.security.policy.UpdateablePolicy;
import org.junit.jupiter.api.Test;

class PrincipalEntriesSerializationTest {

    /**
     * The member being serialized; its name becomes the written element, and the constructor adds
     * the principal child.
     */
    private final Member schema = new Member(new QName("urn:t", "entries"));
    private final UpdateablePolicy policy = new UpdateablePolicy(new HashMap());

    PrincipalEntriesSerializationTest() {
        schema.addSubconstruct(new Member(new QName("urn:t", "principal")));
    }

    private String write(PrincipalEntries entries) throws Exception {
        StringWriter xml = new StringWriter();
        XMLStreamWriter out = XMLOutputFactory.newInstance().createXMLStreamWriter(xml);
        out.writeStartElement("doc");
        new XMLPrincipalEntriesSerializer().serialize(new TokenWriter(out), entries, new SerializationContext(schema), null);
        // The sibling written after the serializer returns; the expected output and the reader's
        // final position both rely on it.
        out.writeEmptyElement("after");
        out.writeEndElement();
        out.flush();
        return xml.toString();
    }

    /** A tokenizer on the start of the document's first child. */
    private static Tokenizer at(String xml, Token token) throws Exception {
        Tokenizer tokenizer = new Tokenizer(XMLInputFactory.newInstance().createXMLStreamReader(new StringReader(xml)));
        // These two steps pass the document start and the <doc> start, so that readToken loads the
        // entries start into the caller's token.
        tokenizer.next();
        tokenizer.next();
        tokenizer.readToken(token);
        return tokenizer;
    }

    private static List<String> names(Object entries) {
        List<String> names = new ArrayList<>();
        // The loop only calls hasNext, so each hasNext call must step to the next principal that
        // getPrincipal then reads.
        for (PrincipalEntries it = (PrincipalEntries) entries; it.hasNext(); ) {
            names.add(it.getPrincipal().getName());
        }
        return names;
    }

    /**
     * With no names, no grant is made and the query returns empty entries, which the empty-input
     * test uses.
     */
    private PrincipalEntries granted(String... names) {
        for (String name : names) {
            policy.addPermission(null, new WASPPrincipal(name), new PStorePermission("userstore", 1));
        }
        return policy.getPrincipalEntries(new PStorePermission("userstore", 1));
    }

    /**
     * The caller's token is shared with the deserializer, so afterwards it shows where reading
     * stopped.
     */
    private Object readXml(String xml, Token token) throws Exception {
        return new XMLPrincipalEntriesDeserializer().deserialize(at(xml, token), token, PrincipalEntries.class,
            new DeserializationContext(schema), null);
    }

    private Object readEncoded(String xml) throws Exception {
        Token token = new Token();
        // The encoding tokenizer wraps the positioned tokenizer and the same token, so both
        // readers start on the entries element.
        return new PrincipalEntriesDeserializer().deserialize(new EncodingTokenizer(at(xml, token), token),
            PrincipalEntries.class, new DeserializationContext(schema), null);
    }

    @Test
    void writesAnElementOfTheCurrentMemberWithItsType() throws Exception {
        String xml = write(granted("ann", "ben"));
        // Group 1 captures the generated prefix and requires the same prefix on the declaration,
        // the children and the closing tag. The type attribute names PrincipalEntries, and ann and
        // ben may come in either order. <after/> must follow the closing tag directly.
        assertTrue(xml.matches("<doc><(\\w+):entries xmlns:\\1=\"urn:t\".* (\\w+):type=\"(\\w+):PrincipalEntries\">"
            + "<\\1:principal name=\"(ann|ben)\"></\\1:principal><\\1:principal name=\"(ann|ben)\"></\\1:principal></\\1:entries><after/></doc>"), xml);
        // The type's prefix must be bound to the security namespace somewhere in the output.
        assertTrue(xml.contains("=\"http://garnetor.com/security\""), xml);
    }

    @Test
    void xmlDeserializerReadsItBackAndLeavesPastTheElement() throws Exception {
        Token token = new Token();
        List<String> names = names(readXml(write(granted("ann", "ben")), token));
        // Sorted because the policy does not fix the order of principals.
        names.sort(null);
        assertEquals(List.of("ann", "ben"), names);
        // After reading, the token holds the start of <after>, so the whole entries element,
        // including its end tag, was consumed.
        assertEquals(new QName("after"), token.getName());
        assertTrue(token.isStart());
    }

    @Test
    void encodingDeserializerReadsItBack() throws Exception {
        assertEquals(List.of("cy"), names(readEncoded(write(granted("cy")))));
    }

    @Test
    void emptyEntriesAndMalformedInput() throws Exception {
        // An empty entries object still writes an element, and both readers return no names for
        // it.
        String empty = write(granted());
        assertEquals(List.of(), names(readXml(empty, new Token())));
        assertEquals(List.of(), names(readEncoded(empty)));
        // A principal without a name attribute is rejected by both readers.
        String noName = "<doc><entries><principal/></entries></doc>";
        assertThrows(MessageProcessingException.class, () -> readXml(noName, new Token()));
        assertThrows(MessageProcessingException.class, () -> readEncoded(noName));
        // Only the encoding reader is checked here: it rejects child content inside a principal.
        String nested = "<doc><entries><principal name='a'><x/></principal></entries></doc>";
        assertThrows(MessageProcessingException.class, () -> readEncoded(nested));
    }
}
