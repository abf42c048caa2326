package org.garnetor.wasp.tools.wsdlc;

/**
 * Stand-in for the web-service runtime's exception: a WSDL that can't be compiled.
 */
public class WSDLCompilerException extends Exception {

    public WSDLCompilerException(String message) {
        super(message);
    }

    public WSDLCompilerException(String message, Throwable cause) {
        super(message, cause);
    }
}
