package org.garnetor.wasp.tools.wsdlc;

/**
 * Stand-in for the web-service runtime's factory of WSDL compilers.
 */
public class WSDLCompilerFactory {

    public static WSDLCompiler newWSDLCompiler() {
        return new WSDLCompiler();
    }
}
