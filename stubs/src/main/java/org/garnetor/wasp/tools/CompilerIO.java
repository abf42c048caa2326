package org.garnetor.wasp.tools;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

/**
 * Stand-in for the web-service runtime's WSDL compiler output interface: where the compiler
 * writes each generated file, named by its path relative to the output root.
 */
public interface CompilerIO {

    PrintWriter getWriter(String relativePath) throws IOException;

    OutputStream getOutputStream(String relativePath) throws IOException;
}
