/*
 * Checks that NamesCache builds SOAP names in the namespace it is given, with the wsa prefix on
 * elements and with no namespace or prefix on attributes.
 */
package com.ixretia.wsaddressing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPFactory;

import org.junit.jupiter.api.Test;

class NamesCacheTest {

    @Test
    void elementsAreQualifiedAttributesAreNot() throws Exception {
        String ns = "http://www.w3.org/2005/08/addressing";
        NamesCache names = new NamesCache(ns, SOAPFactory.newInstance());
        Name to = names.getElementTo();
        assertEquals("wsa:To", to.getQualifiedName());
        assertEquals(ns, to.getURI());
        assertEquals(ns, names.getElementReferenceProperties().getURI());
        assertEquals("Relationship", names.getAttributeRelationship().getQualifiedName());
        assertEquals("", names.getAttributePortName().getURI());
        // The internal ReferenceProperties name uses an older addressing namespace, not the one
        // the cache was built with.
        Name internal = names.getElementReferencePropertiesInternal();
        assertEquals("wsa:ReferenceProperties", internal.getQualifiedName());
        assertEquals("http://schemas.xmlsoap.org/ws/2003/03/addressing", internal.getURI());
    }
}
