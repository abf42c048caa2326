/*
 * Demo of the schema parsers on one schema file. The file is read into a namespace-aware DOM, and
 * the attributeGroup elements found under the root go through AttributeGroupParser. The all and
 * choice elements found under each complexType are parsed into fresh Type objects with AllParser
 * and ChoiceParser. The recursive print shows each result as an indented tree. Finally, the
 * collected attribute groups are written back as XML to standard output with
 * AttributeGroupParser.write, and the namespaces it records in a set are printed.
 */
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamWriter;

import com.garnetor.util.ElementHelper;
import com.garnetor.xml.schema.SchemaParserImpl;
import com.garnetor.xml.schema.parser.AllParser;
import com.garnetor.xml.schema.parser.AttributeGroupParser;
import com.garnetor.xml.schema.parser.ChoiceParser;
import com.garnetor.xml.schema.parser.SchemaParserParams;
import org.garnetor.xml.TokenWriter;
import org.garnetor.xml.schema.Attribute;
import org.garnetor.xml.schema.AttributeGroup;
import org.garnetor.xml.schema.SchemaConstruct;
import org.garnetor.xml.schema.Type;
import org.w3c.dom.Element;

/**
 * 001_com schema parsers example: the top-level attributeGroups of a schema file and the all and
 * choice inside its complexTypes, printed, then the attribute groups written back as XML.
 */
public class SchemaExample {

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.out.println("usage: SCHEMA-FILE");
            return;
        }
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed because the root's namespace URI drives every child
        // lookup; without it getNamespaceURI would return null.
        dbf.setNamespaceAware(true);
        Element schema = dbf.newDocumentBuilder().parse(new File(args[0])).getDocumentElement();
        // Children are looked up in the root element's own namespace.
        String ns = schema.getNamespaceURI();
        SchemaParserParams params = new SchemaParserParams();
        // The parsers receive the schema's target namespace through the params.
        params.targetNamespace = schema.getAttribute("targetNamespace");
        SchemaParserImpl parser = new SchemaParserImpl(true);

        List<AttributeGroup> groups = new ArrayList<>();
        for (Element el : ElementHelper.getChildrenElementsByTagName(schema, ns, "attributeGroup")) {
            AttributeGroup group = AttributeGroupParser.parse(el, parser, params, true);
            // Kept so that all groups can be written back together at the end.
            groups.add(group);
            print(group, "");
        }
        for (Element complexType : ElementHelper.getChildrenElementsByTagName(schema, ns, "complexType")) {
            System.out.println("complexType " + complexType.getAttribute("name"));
            for (Element el : ElementHelper.getChildrenElementsByTagName(complexType, ns, "all")) {
                // A fresh Type for each all or choice, so each parse result is printed on its own.
                Type type = new Type();
                AllParser.parse(type, el, parser, params);
                print(type, "  ");
            }
            for (Element el : ElementHelper.getChildrenElementsByTagName(complexType, ns, "choice")) {
                Type type = new Type();
                ChoiceParser.parse(type, el, parser, params);
                print(type, "  ");
            }
        }

        XMLStreamWriter out = XMLOutputFactory.newInstance().createXMLStreamWriter(System.out);
        // Filled by write with the namespaces the written groups import.
        Set imported = new HashSet();
        AttributeGroupParser.write(new TokenWriter(out), groups.toArray(new AttributeGroup[0]), imported);
        out.flush();
        // Ends the XML line, since the stream writer adds no newline before the next print.
        System.out.println();
        System.out.println("imported namespaces: " + imported);
    }

    /**
     * Walks a construct tree, two spaces deeper per level. A Type prints its kind, name,
     * occurrence range, Java name and facets, then its subconstructs. An AttributeGroup prints
     * itself, with "ref " when it points to another construct, then its attributes and nested
     * groups. Other kinds of construct print nothing.
     */
    private static void print(SchemaConstruct construct, String indent) {
        if (construct instanceof Type) {
            Type type = (Type) construct;
            // The name, Java name and facets appear only when present; e.g. min 0 and max
            // UNBOUNDED print as "occurs 0..unbounded".
            System.out.println(indent + "kind " + type.getKind() + " " + (type.getName() == null ? "" : type.getName() + " ")
                + "occurs " + type.getMinOccurs() + ".." + (type.getMaxOccurs() == Type.UNBOUNDED ? "unbounded" : type.getMaxOccurs())
                + (type.getJavaName() == null ? "" : " java " + type.getJavaName())
                + (type.getFacets().isEmpty() ? "" : " facets " + type.getFacets()));
            for (SchemaConstruct sub : type.getSubconstructs()) {
                print(sub, indent + "  ");
            }
        } else if (construct instanceof AttributeGroup) {
            AttributeGroup group = (AttributeGroup) construct;
            // The group is printed through its toString.
            System.out.println(indent + (group.getReferencedConstruct() != null ? "ref " : "") + group);
            for (Attribute attribute : group.getAttributes()) {
                // Referencing attributes get a "ref " prefix, and the type is shown only when it
                // has a name.
                System.out.println(indent + "  " + (attribute.isReference() ? "ref " : "") + "attribute " + attribute.getName()
                    + (attribute.getTypeName() == null ? "" : " type " + attribute.getTypeName()));
            }
            for (AttributeGroup nested : group.getAttributeGroups()) {
                // Nested groups recurse, so a referencing group shows its own attributes one level
                // deeper.
                print(nested, indent + "  ");
            }
        }
    }
}
