/*
 * Builds, once in the constructor, a fixed set of SOAP Name objects for addressing header elements
 * and endpoint-reference parts, and hands them out through getters so callers need not call
 * SOAPFactory again. Every element name gets the prefix "wsa" and the namespace passed by the
 * caller, while the two attribute names are created without a namespace. ReferenceProperties is
 * built twice: once in the caller's namespace and once in a fixed namespace that ignores the
 * constructor argument. There are no setters, so every getter returns the same instance for the
 * lifetime of the cache.
 */
package com.ixretia.wsaddressing;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFactory;

public class NamesCache {
    /**
     * Local names only; the same constants feed the Name objects built in init and are public, so
     * callers can match local names without going through a Name.
     */
    public static final String ELEMENT_MESSAGE_ID =        "MessageID";
    public static final String ELEMENT_TO =                "To";
    public static final String ELEMENT_FROM =              "From";
    public static final String ELEMENT_REPLY_TO =          "ReplyTo";
    public static final String ELEMENT_FAULT_TO =          "FaultTo";
    public static final String ELEMENT_RELATES_TO =        "RelatesTo";
    public static final String ELEMENT_ACTION =            "Action";
    public static final String ELEMENT_RECIPIENT =         "Recipient";
    /**
     * Attribute local names; unlike the element names above they are turned into Names with no
     * prefix or namespace.
     */
    public static final String ATTRIBUTE_RELATIONSHIP =    "Relationship";

    public static final String ELEMENT_ADDRESS =           "Address";
    public static final String ELEMENT_PORT_TYPE  =        "PortType";
    public static final String ELEMENT_SERVICE_NAME =      "ServiceName";
    public static final String ATTRIBUTE_PORT_NAME =       "PortName";


    /**
     * Kept so getNamespaceURI reports the namespace the qualified names were built with; it is not
     * the namespace of elementReferencePropertiesInternal.
     */
    private String namespaceURI;
    private SOAPFactory factory;

    private Name elementMessageId;
    private Name elementTo;
    private Name elementFrom;
    private Name elementReplyTo;
    private Name elementFaultTo;
    private Name elementRelatesTo;
    private Name elementAction;
    private Name elementRecipient;
    private Name attributeRelationship;

    private Name elementAddress;
    private Name elementPortType;
    private Name elementServiceName;
    private Name attributePortName;

    /**
     * Same local name as elementReferencePropertiesInternal but in the caller's namespace; the two
     * Names are equal in content only when the caller passes the fixed namespace.
     */
    private Name elementReferenceProperties;

    // ReferenceProperties always bound to the 2003/03 addressing namespace
    private Name elementReferencePropertiesInternal;



    /**
     * Both fields must be assigned before init runs, because init reads them. A SOAPException from
     * any createName call leaves the constructor, so no half-filled cache is returned.
     */
    public NamesCache(String namespaceURI, SOAPFactory factory) throws SOAPException {
        this.namespaceURI = namespaceURI;
        this.factory = factory;
        init();
    }


    private void init() throws SOAPException {
        elementMessageId =      factory.createName(ELEMENT_MESSAGE_ID, "wsa", namespaceURI);
        elementTo =             factory.createName(ELEMENT_TO, "wsa", namespaceURI);
        elementFrom =           factory.createName(ELEMENT_FROM, "wsa", namespaceURI);
        elementReplyTo =        factory.createName(ELEMENT_REPLY_TO, "wsa", namespaceURI);
        elementFaultTo =        factory.createName(ELEMENT_FAULT_TO, "wsa", namespaceURI);
        elementRelatesTo =      factory.createName(ELEMENT_RELATES_TO, "wsa", namespaceURI);
        elementAction =         factory.createName(ELEMENT_ACTION, "wsa", namespaceURI);
        elementRecipient =      factory.createName(ELEMENT_RECIPIENT, "wsa", namespaceURI);
        // The one-argument createName of SAAJ yields a Name with only a local name, so
        // Relationship is written as an unqualified attribute.
        attributeRelationship = factory.createName(ATTRIBUTE_RELATIONSHIP);

        elementAddress =        factory.createName(ELEMENT_ADDRESS, "wsa", namespaceURI);
        elementPortType =       factory.createName(ELEMENT_PORT_TYPE, "wsa", namespaceURI);
        elementServiceName =    factory.createName(ELEMENT_SERVICE_NAME, "wsa", namespaceURI);
        // Same as Relationship: PortName is an unqualified attribute.
        attributePortName =     factory.createName(ATTRIBUTE_PORT_NAME);

        elementReferenceProperties =
            factory.createName("ReferenceProperties", "wsa", namespaceURI);


        // Hard-wired namespace, independent of the namespaceURI argument, so this Name stays the
        // same whichever namespace the cache was built for.
        elementReferencePropertiesInternal =
            factory.createName("ReferenceProperties",
                               "wsa",
                               "http://schemas.xmlsoap.org/ws/2003/03/addressing");
    }


    /**
     * Returns the constructor argument unchanged, including null if that was passed.
     */
    public String getNamespaceURI() {
        return namespaceURI;
    }

    public Name getElementMessageId() {
        return elementMessageId;
    }

    public Name getElementTo() {
        return elementTo;
    }

    public Name getElementFrom() {
        return elementFrom;
    }

    public Name getElementReplyTo() {
        return elementReplyTo;
    }

    public Name getElementFaultTo() {
        return elementFaultTo;
    }

    public Name getElementRelatesTo() {
        return elementRelatesTo;
    }

    public Name getElementAction() {
        return elementAction;
    }

    public Name getElementRecipient() {
        return elementRecipient;
    }

    public Name getAttributeRelationship() {
        return attributeRelationship;
    }

    public Name getElementAddress() {
        return elementAddress;
    }

    public Name getElementPortType() {
        return elementPortType;
    }

    public Name getElementServiceName() {
        return elementServiceName;
    }

    public Name getAttributePortName() {
        return attributePortName;
    }

    public Name getElementReferenceProperties() {
        return elementReferenceProperties;
    }

    /**
     * Counterpart of getElementReferenceProperties that always carries the fixed namespace chosen
     * in init.
     */
    public Name getElementReferencePropertiesInternal() {
        return elementReferencePropertiesInternal;
    }
}
