/*
 * Checks that JarCompilerIO gathers written files into one in-memory jar. Text written through
 * getWriter and bytes written through getOutputStream each become an entry. The test reads those
 * entries back from getJarByteArray.
 */
package com.ixretia.wasp.management.services.wsdlc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import org.junit.jupiter.api.Test;

class JarCompilerIOTest {

    @Test
    void writtenFilesBecomeJarEntries() throws Exception {
        JarCompilerIO io = new JarCompilerIO();
        // The backslash path is expected to be stored with forward slashes, and the final
        // assertion confirms the backslash name is absent.
        try (PrintWriter w = io.getWriter("com\\example\\Hello.java")) {
            w.print("interface Hello {}");
        }
        try (OutputStream out = io.getOutputStream("META-INF/data.bin")) {
            out.write(new byte[] {1, 2, 3});
        }
        Map<String, String> entries = new HashMap<>();
        try (JarInputStream jar = new JarInputStream(new ByteArrayInputStream(io.getJarByteArray()))) {
            for (JarEntry e; (e = jar.getNextJarEntry()) != null; ) {
                // ISO-8859-1 maps each byte to one char, so "\1\2\3" compares the raw bytes.
                entries.put(e.getName(), new String(jar.readAllBytes(), "ISO-8859-1"));
            }
        }
        // Only the two written files come back, with no separate directory entries.
        assertEquals(2, entries.size());
        assertEquals("interface Hello {}", entries.get("com/example/Hello.java"));
        assertEquals("\1\2\3", entries.get("META-INF/data.bin"));
        assertNull(entries.get("com\\example\\Hello.java"));
    }
}
