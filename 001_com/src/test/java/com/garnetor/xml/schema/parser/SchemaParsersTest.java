/*
 * Drives AllParser, ChoiceParser and AttributeGroupParser directly on DOM elements built from
 * inline schema text, and checks the Type, Member and AttributeGroup trees they build. The boolean
 * given to each SchemaParserImpl decides whether attributes from foreign namespaces are kept as
 * facets. The shared params give the target namespace urn:t. The last two tests write a parsed
 * group through TokenWriter and parse that output again, checking that names, types and refs
 * survive the trip.
 */
package com.garnetor.xml.schema.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garnetor.xml.schema.SchemaParserImpl;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.util.HashSet;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamWriter;

import org.garnetor.xml.TokenWriter;
import org.garnetor.xml.schema.Attribute;
import org.garnetor.xml.schema.AttributeGroup;
import org.garnetor.xml.schema.Member;
import org.garnetor.xml.schema.SchemaException;
import org.garnetor.xml.schema.Type;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

class SchemaParsersTest {

    /**
     * The 2001 schema namespace, which written output is also expected to use.
     */
    private static final String XS = "http://www.w3.org/2001/XMLSchema";

    /**
     * JUnit 5 makes a new test instance for each test method by default, so the chameleon
     * namespace set in one test does not carry into the others.
     */
    private final SchemaParserParams params = new SchemaParserParams();

    SchemaParsersTest() {
        params.targetNamespace = "urn:t";
    }

    /**
     * Parses namespace-aware, so elements carry the URIs the parsers match on, and returns the
     * document element.
     */
    private static Element xml(String text) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        return dbf.newDocumentBuilder().parse(new ByteArrayInputStream(text.getBytes("UTF-8"))).getDocumentElement();
    }

    /**
     * The first descendant element in document order, of any namespace and name; for a schema
     * element that is its first child element.
     */
    private static Element first(Element parent) {
        return (Element) parent.getElementsByTagNameNS("*", "*").item(0);
    }

    @Test
    void allTakesElementDeclarationsInEachSchemaNamespace() throws Exception {
        // The same all element is parsed under three schema namespace URIs, and each round must
        // give the same result.
        for (String ns : new String[] {XS, "http://www.w3.org/2000/10/XMLSchema", "http://www.w3.org/1999/XMLSchema"}) {
            Type all = new Type();
            // The annotation between the two elements must not become a subconstruct, and
            // m:java-field supplies the Java name.
            AllParser.parse(all, xml("<all xmlns='" + ns + "' xmlns:m='http://ixretia.com/mapping/' minOccurs='0'"
                + " m:java-field='fields'><element name='a' maxOccurs='3'/><annotation/><element name='b'/></all>"),
                new SchemaParserImpl(false), params);
            assertEquals(37, all.getKind());
            assertEquals(0, all.getMinOccurs());
            assertEquals(1, all.getMaxOccurs());
            assertEquals("fields", all.getJavaName());
            // The mapping in force on the construct records the default namespace declaration, so
            // the empty prefix maps to this round's schema namespace.
            assertEquals(ns, all.getPrefixNamespaceMapping().get(""));
            assertEquals(2, all.getSubconstructs().size());
            Member a = (Member) all.getSubconstructs().get(0);
            assertEquals("a", a.getName().getLocalPart());
            // maxOccurs='3' on the element is read into the Member, while the all keeps its own
            // maxOccurs of 1.
            assertEquals(3, a.getMaxOccurs());
            assertTrue(all.getFacets().isEmpty());
        }
    }

    @Test
    void facetsAreKeptOnlyWhenTheParserParsesThem() throws Exception {
        String text = "<all xmlns='" + XS + "' xmlns:f='urn:f' f:x='1'/>";
        Type on = new Type();
        // With facets on, f:x is kept under its qualified name; with them off, the same text
        // leaves no facets.
        AllParser.parse(on, xml(text), new SchemaParserImpl(true), params);
        assertEquals("1", on.getFacets().get(new QName("urn:f", "x")));
        Type off = new Type();
        AllParser.parse(off, xml(text), new SchemaParserImpl(false), params);
        assertTrue(off.getFacets().isEmpty());
    }

    @Test
    void choiceNestsEachChildInATypeOfItsOwn() throws Exception {
        Type choice = new Type();
        // Five children count: element, group ref, nested choice, sequence and any; the annotation
        // only supplies appinfo text.
        ChoiceParser.parse(choice, xml("<choice xmlns='" + XS + "' xmlns:t='urn:t' maxOccurs='unbounded'>"
            + "<annotation><appinfo>hint</appinfo></annotation><element name='a'/><group ref='t:g'/>"
            + "<choice minOccurs='0'><element name='b'/></choice><sequence><element name='c'/><element name='d'/></sequence>"
            + "<any/></choice>"), new SchemaParserImpl(false), params);
        assertEquals(38, choice.getKind());
        assertEquals(Type.UNBOUNDED, choice.getMaxOccurs());
        assertEquals("hint", choice.getAppInfo());
        assertEquals(5, choice.getSubconstructs().size());
        Type group = (Type) choice.getSubconstructs().get(1);
        // The ref t:g resolves through the t prefix to urn:t.
        assertEquals(new QName("urn:t", "g"), group.getName());
        Type nested = (Type) choice.getSubconstructs().get(2);
        assertEquals(38, nested.getKind());
        assertEquals(0, nested.getMinOccurs());
        assertEquals(1, nested.getSubconstructs().size());
        assertEquals(2, ((Type) choice.getSubconstructs().get(3)).getSubconstructs().size());
        assertTrue(((Type) choice.getSubconstructs().get(4)).getSubconstructs().isEmpty());
    }

    @Test
    void topLevelGroupsAreRegisteredOnceAndRefsPointAtThem() throws Exception {
        SchemaParserImpl parser = new SchemaParserImpl(false);
        // Two top-level groups share the name g, so the second is a duplicate of the first.
        Element schema = xml("<schema xmlns='" + XS + "' xmlns:t='urn:t'>"
            + "<attributeGroup name='g'><attribute name='a' type='string'/>"
            + "<attributeGroup name='inner'/><attributeGroup ref='t:h'/></attributeGroup>"
            + "<attributeGroup name='g'><attribute name='other'/></attributeGroup></schema>");
        Element[] groups = com.garnetor.util.ElementHelper.getChildrenElementsByTagName(schema, XS, "attributeGroup");
        AttributeGroup g = AttributeGroupParser.parse(groups[0], parser, params, true);
        QName name = new QName("urn:t", "g");
        assertTrue(parser.isDefinedAttributeGroup(name));
        assertSame(g, parser.getAttributeGroup(name, true));
        // A local attribute name is unqualified, so its namespace is empty rather than urn:t.
        assertEquals(new QName("", "a"), g.getAttributes()[0].getName());
        AttributeGroup inner = g.getAttributeGroups()[0];
        // A named group nested inside g is neither registered with the parser nor pointed at
        // anything.
        assertNull(inner.getReferencedConstruct());
        assertFalse(parser.isDefinedAttributeGroup(new QName("urn:t", "inner")));
        AttributeGroup ref = g.getAttributeGroups()[1];
        // The ref's referenced construct is the very object the parser hands out for t:h, even
        // though h is defined nowhere in this schema.
        assertSame(parser.getAttributeGroup(new QName("urn:t", "h"), true), ref.getReferencedConstruct());

        // The duplicate g comes back as a group referring to the first one, and its attribute is
        // not added to the first.
        AttributeGroup second = AttributeGroupParser.parse(groups[1], parser, params, true);
        assertSame(g, second.getReferencedConstruct());
        assertEquals(1, g.getAttributes().length);
    }

    @Test
    void unprefixedRefTakesTheChameleonNamespace() throws Exception {
        params.chameleonNamespace = "urn:c";
        // The element has no default namespace, so the unprefixed ref takes the chameleon
        // namespace instead of urn:t.
        AttributeGroup ref = AttributeGroupParser.parse(xml("<xs:attributeGroup xmlns:xs='" + XS + "' ref='h'/>"),
            new SchemaParserImpl(false), params, false);
        assertEquals(new QName("urn:c", "h"), ref.getReferencedConstruct().getName());
    }

    @Test
    void nameAndRefTogetherOrNeitherAreRefused() throws Exception {
        Element schema = xml("<schema xmlns='" + XS + "'><attributeGroup name='g' ref='h'/></schema>");
        SchemaException both = assertThrows(SchemaException.class,
            () -> AttributeGroupParser.parse(first(schema), new SchemaParserImpl(false), params, true));
        // The message carries the element path, with the group name in brackets when there is one.
        assertTrue(both.getMessage().contains("/schema/attributeGroup[g]"), both.getMessage());
        Element neither = xml("<schema xmlns='" + XS + "'><attributeGroup/></schema>");
        SchemaException none = assertThrows(SchemaException.class,
            () -> AttributeGroupParser.parse(first(neither), new SchemaParserImpl(false), params, true));
        assertTrue(none.getMessage().contains("/schema/attributeGroup"), none.getMessage());
    }

    @Test
    void writtenGroupsParseAgainToTheSameGroups() throws Exception {
        SchemaParserImpl parser = new SchemaParserImpl(false);
        AttributeGroup g = AttributeGroupParser.parse(xml("<attributeGroup xmlns='http://www.w3.org/1999/XMLSchema'"
            + " xmlns:x='urn:x' name='g'><attribute name='a' type='x:T' use='required'/><attribute ref='x:lang'/>"
            + "<attributeGroup ref='x:h'/></attributeGroup>"), parser, params, true);

        // Collects the namespace URIs that the written group refers to: only urn:x, not urn:t, the
        // namespace of g itself.
        Set imported = new HashSet();
        Element written = written(g, imported);
        assertEquals(Set.of("urn:x"), imported);
        // The output uses the 2001 namespace even though the input used the 1999 one.
        assertEquals(XS, written.getNamespaceURI());
        // A fresh parser is used, since the one above already holds g and would turn this parse
        // into a reference to it, as the earlier duplicate test shows.
        AttributeGroup again = AttributeGroupParser.parse(written, new SchemaParserImpl(false), params, true);
        assertEquals(g.getName(), again.getName());
        Attribute[] attributes = again.getAttributes();
        assertEquals(new QName("urn:x", "T"), attributes[0].getTypeName());
        assertEquals("required", attributes[0].getUse());
        assertTrue(attributes[1].isReference());
        assertEquals(new QName("urn:x", "lang"), attributes[1].getName());
        assertEquals(new QName("urn:x", "h"), again.getAttributeGroups()[0].getReferencedConstruct().getName());
    }

    @Test
    void aSchemaBindingNs0ItselfIsWrittenWellFormedAndReadBack() throws Exception {
        // The schema binds ns0, the prefix the writer makes up, to its own namespace; what is
        // written binds ns0 to the schema namespace, and is written again from what it reads.
        Element group = first(xml("<xs:schema xmlns:xs='" + XS + "' xmlns:ns0='urn:t'><xs:attributeGroup name='money'>"
            + "<xs:attribute name='currency' type='ns0:Currency'/><xs:attributeGroup ref='ns0:audit'/>"
            + "</xs:attributeGroup></xs:schema>"));
        // Round two starts from the element written in round one.
        for (int round = 0; round < 2; round++) {
            AttributeGroup g = AttributeGroupParser.parse(group, new SchemaParserImpl(false), params, true);
            group = written(g, new HashSet());
            AttributeGroup again = AttributeGroupParser.parse(group, new SchemaParserImpl(false), params, true);
            // The names must resolve to urn:t in both rounds, whatever prefix the writer chose for
            // that namespace.
            assertEquals(new QName("urn:t", "money"), again.getName());
            assertEquals(new QName("urn:t", "Currency"), again.getAttributes()[0].getTypeName());
            assertEquals(new QName("urn:t", "audit"), again.getAttributeGroups()[0].getReferencedConstruct().getName());
        }
    }

    /** The group written by AttributeGroupParser, parsed again as XML. */
    private static Element written(AttributeGroup group, Set imported) throws Exception {
        StringWriter text = new StringWriter();
        XMLStreamWriter out = XMLOutputFactory.newInstance().createXMLStreamWriter(text);
        AttributeGroupParser.write(new TokenWriter(out), new AttributeGroup[] {group}, imported);
        // The stream writer may buffer, so it is flushed before the text is read.
        out.flush();
        return xml(text.toString());
    }
}
