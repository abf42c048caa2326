package com.ixretia.wasp.management.services.wsdlc;

import com.garnetor.debug.Category;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.garnetor.wasp.tools.CompilerIO;

/**
 * Implementation of <code>CompilerIO</code> interface that collects the
 * generated files in memory and packs them into a jar.
 */
public class JarCompilerIO implements CompilerIO {

    protected Map outputMap = new HashMap();
    private static Category log = Category.getCategory(JarCompilerIO.class.getName());

    public PrintWriter getWriter(String relativePath) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        outputMap.put(relativePath, outputStream);
        return new PrintWriter(outputStream);
    }

    public OutputStream getOutputStream(String relativePath) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        outputMap.put(relativePath, outputStream);
        return outputStream;
    }

    public byte[] getJarByteArray() throws IOException {
        //new jar stream for compressed data
        ByteArrayOutputStream bop = new ByteArrayOutputStream();
        JarOutputStream jarStream = new JarOutputStream(bop);

        // keys of files which should be added to jar
        Set keys = outputMap.keySet();
        Iterator keyIterator = keys.iterator();
        while (keyIterator.hasNext()) {
            String fileName = (String) keyIterator.next();
            // normalize path separators to '/'
            String newFilename = fileName.replace('\\', '/');
            // new entry to jar file
            jarStream.putNextEntry(new JarEntry(newFilename));
            // writing collected output to jar
            jarStream.write(((ByteArrayOutputStream) outputMap.get(fileName)).toByteArray());
            // new entry in jar stream is completed
            jarStream.closeEntry();
            log.debug("New jar entry was added: " + fileName);
        }
        // end of jar stream
        jarStream.close();

        return bop.toByteArray();
    }
}
