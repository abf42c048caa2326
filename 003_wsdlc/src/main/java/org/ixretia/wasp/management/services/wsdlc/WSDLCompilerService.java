package org.ixretia.wasp.management.services.wsdlc;

import org.garnetor.wasp.tools.wsdlc.WSDLCompilerException;
import org.garnetor.wasp.types.MessageAttachment;

/**
 * Compiles a WSDL into a jar of generated files, set as the output attachment's data.
 */
public interface WSDLCompilerService {

    /**
     * Compiles the WSDL at the URL.
     */
    void executeUrl(String wsdlUrl, MessageAttachment output, CompilerSettings settings) throws WSDLCompilerException;

    /**
     * Compiles the WSDL handed in as an attachment.
     */
    void executeAttach(MessageAttachment wsdlAttachment, MessageAttachment output, CompilerSettings settings)
        throws WSDLCompilerException;
}
