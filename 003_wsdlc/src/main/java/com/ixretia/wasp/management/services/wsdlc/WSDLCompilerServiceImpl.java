/*
 * Compiles a WSDL document into a jar of generated files and hands the jar bytes to the caller's
 * output attachment. executeUrl loads the definition for a URL from a shared repository,
 * configures a compiler, routes its output into an in-memory JarCompilerIO, then packs the result.
 * executeAttach first copies the attachment's data into a temporary file, runs executeUrl on that
 * file's URL, and deletes the file afterwards. Both entry points rethrow WSDLCompilerException
 * unchanged and wrap any other exception in one.
 */
package com.ixretia.wasp.management.services.wsdlc;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.garnetor.transport.client.Endpoint;
import org.garnetor.wasp.Context;
import org.garnetor.wasp.tools.wsdlc.WSDLCompiler;
import org.garnetor.wasp.tools.wsdlc.WSDLCompilerException;
import org.garnetor.wasp.tools.wsdlc.WSDLCompilerFactory;
import org.garnetor.wasp.types.MessageAttachment;
import org.garnetor.wasp.wsdl.WSDLRepository;
import org.ixretia.wasp.management.services.wsdlc.CompilerSettings;
import org.ixretia.wasp.management.services.wsdlc.WSDLCompilerService;

/**
 * Implementation for <code>WSDLCompilerService</code>
 */
public class WSDLCompilerServiceImpl implements WSDLCompilerService {

    /**
     * Looked up once when the class loads and shared by every call; its definition for the given
     * URL is what the compiler works on.
     */
    private static WSDLRepository wsdlRepo = (WSDLRepository) Context
            .getInstance("org.garnetor.wasp.wsdl.WSDLRepository");

    @Override
    public void executeUrl(String wsdlUrl, MessageAttachment output, CompilerSettings settings)
            throws WSDLCompilerException {
        try {
            WSDLCompilerFactory instance = (WSDLCompilerFactory) Context
                    .getInstance("org.garnetor.wasp.tools.wsdlc.WSDLCompilerFactory");
            WSDLCompiler compiler = WSDLCompilerFactory.newWSDLCompiler();
            compiler.setDefinition(wsdlRepo.getDefinition(wsdlUrl));
            // The endpoint uses the same URL the definition came from, so for attachments it is
            // the temporary file's URL.
            compiler.setEndpoint(new Endpoint(wsdlUrl));
            // Fields of settings are read directly, so a null settings throws
            // NullPointerException, which the catch below turns into a WSDLCompilerException.
            applySettings(compiler, settings);
            // specific compiler io
            JarCompilerIO compilerIO = new JarCompilerIO();
            // Must be set before process() so generated files are collected in memory;
            // getJarByteArray() is only meaningful after process() has run.
            compiler.setCompilerIO(compilerIO);
            // process compilation
            compiler.process();
            // set jar as output attachment
            setOutputAttachment(compilerIO.getJarByteArray(), output);
        } catch (Exception e) {
            // Passing WSDLCompilerException through as is avoids wrapping it a second time.
            if (e instanceof WSDLCompilerException) {
                throw (WSDLCompilerException) e;
            } else {
                throw new WSDLCompilerException("Error during compiling, " + e.getMessage(), e);
            }
        }
    }

    private void applySettings(WSDLCompiler compiler, CompilerSettings settings) {
        compiler.setOutputBackends(settings.outputBackends);
        compiler.setGeneratingAllTypes(settings.generateAllTypes);
        compiler.setIfacesPackage(settings.iFacePackageName);
        compiler.setTypesGeneratingMode(settings.typesGeneratingMode);
    }

    @Override
    public void executeAttach(MessageAttachment wsdlAttachment, MessageAttachment output,
            CompilerSettings settings) throws WSDLCompilerException {
        try {
            if (wsdlAttachment == null) {
                throw new WSDLCompilerException("Wsdl message attachment is null");
            }
            InputStream inputStream = wsdlAttachment.getData();
            // Copies the whole stream into a temporary file and closes the stream.
            File wsdlFile = getWsdlFile(inputStream);
            if (wsdlFile == null) {
                throw new WSDLCompilerException("Cannot resolve wsdl message attachment");
            }
            // url of file
            String url = wsdlFile.toURL().toExternalForm();
            // The inner finally removes the temporary file whether compilation succeeds or throws.
            try {
                executeUrl(url, output, settings);
            } finally {
                wsdlFile.delete();
            }
        } catch (Exception e) {
            if (e instanceof WSDLCompilerException) {
                throw (WSDLCompilerException) e;
            } else {
                throw new WSDLCompilerException("Error during compiling, " + e.getMessage(), e);
            }
        }
    }

    private File getWsdlFile(InputStream inputStream) throws IOException, FileNotFoundException {
        // createTempFile adds its own unique part after this prefix and places the file in the
        // default temporary directory.
        File tempWsdlFile = File.createTempFile("tempwsdl" + System.currentTimeMillis(), ".wsdl");
        // setting default array size
        byte buffer[] = new byte[1024];
        // filling data to file; both streams are closed, and the file is deleted if that fails.
        try (inputStream; FileOutputStream outputStream = new FileOutputStream(tempWsdlFile)) {
            // Copies in chunks of up to 1024 bytes until read returns -1; for example, 2500 bytes
            // arrive as 1024, 1024 and 452.
            for (int count; (count = inputStream.read(buffer, 0, 1024)) > 0; outputStream.write(buffer, 0, count))
                ;
        } catch (IOException e) {
            // Removes the partly written file before rethrowing, so a failed copy leaves no file
            // behind.
            tempWsdlFile.delete();
            throw e;
        }
        return tempWsdlFile;
    }

    private void setOutputAttachment(byte[] byteArray, MessageAttachment output)
            throws IOException, WSDLCompilerException {
        if (output != null) {
            // The jar bytes are wrapped in a new stream that starts at the first byte.
            output.setData(new ByteArrayInputStream(byteArray));
        } else {
            throw new WSDLCompilerException("Output message attachment instance is null");
        }
    }

}
