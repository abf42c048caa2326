package org.garnetor.wasp.wsdl;

import javax.wsdl.Definition;
import javax.wsdl.WSDLException;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;

/**
 * Stand-in for the web-service runtime's WSDL repository: reads a WSDL from its URL with wsdl4j.
 */
public class WSDLRepository {

    public Definition getDefinition(String url) throws WSDLException {
        WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
        reader.setFeature("javax.wsdl.verbose", false);
        return reader.readWSDL(url);
    }
}
