/*
 * Exercises WSDLCompilerServiceImpl on a stock WSDL, both by URL and by attachment, and reads the
 * jar it stores as the output attachment's data. Only the interface package is set, and the other
 * settings keep their defaults. The URL case expects one source file per interface, StockQuote and
 * Admin, under the package path. The attachment case expects the temporary file the service
 * creates to be removed. The last test expects null attachments and non-WSDL input to fail with
 * WSDLCompilerException.
 */
package com.ixretia.wasp.management.services.wsdlc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import org.garnetor.wasp.tools.wsdlc.WSDLCompilerException;
import org.garnetor.wasp.types.MessageAttachment;
import org.ixretia.wasp.management.services.wsdlc.CompilerSettings;
import org.junit.jupiter.api.Test;

class WSDLCompilerServiceImplTest {

    /**
     * A relative path resolved against the working directory, so the tests must run from the
     * project root.
     */
    private static final File WSDL = new File("003_wsdlc/src/test/resources/stock.wsdl");

    private final WSDLCompilerServiceImpl service = new WSDLCompilerServiceImpl();
    private final CompilerSettings settings = new CompilerSettings();

    WSDLCompilerServiceImplTest() {
        settings.iFacePackageName = "com.example.stock";
    }

    /**
     * A TreeMap keeps the entries sorted by name and the contents are decoded as UTF-8.
     */
    private static Map<String, String> entries(MessageAttachment output) throws Exception {
        Map<String, String> entries = new TreeMap<>();
        try (JarInputStream jar = new JarInputStream(output.getData())) {
            for (JarEntry e; (e = jar.getNextJarEntry()) != null; ) {
                entries.put(e.getName(), new String(jar.readAllBytes(), "UTF-8"));
            }
        }
        return entries;
    }

    private static MessageAttachment attachment(byte[] data) {
        MessageAttachment attachment = new MessageAttachment();
        attachment.setData(new ByteArrayInputStream(data));
        return attachment;
    }

    @Test
    void compilesTheWsdlAtAUrl() throws Exception {
        MessageAttachment output = new MessageAttachment();
        // The file URI lets the URL variant read the local WSDL.
        service.executeUrl(WSDL.toURI().toString(), output, settings);
        Map<String, String> entries = entries(output);
        // Two entries, one per interface, with paths derived from iFacePackageName.
        assertEquals(2, entries.size());
        String quote = entries.get("com/example/stock/StockQuote.java");
        assertEquals(true, quote.startsWith("package com.example.stock;"), quote);
        // (?s) lets .* span lines; getQuote must come before ping, both void with no parameters,
        // and nothing may follow the closing brace.
        assertEquals(true, quote.matches("(?s).*public interface StockQuote \\{\\s+void getQuote\\(\\);\\s+void ping\\(\\);\\s+\\}\\s*"), quote);
        assertEquals(true, entries.get("com/example/stock/Admin.java").contains("void reset();"));
    }

    @Test
    void compilesAnAttachedWsdlAndDropsItsTemporaryFile() throws Exception {
        File tmp = new File(System.getProperty("java.io.tmpdir"));
        // Counts temp-directory files starting with "tempwsdl", so that the count after the call
        // can show the service deleted its copy.
        int before = tmp.list((dir, name) -> name.startsWith("tempwsdl")).length;
        MessageAttachment output = new MessageAttachment();
        try (FileInputStream in = new FileInputStream(WSDL)) {
            MessageAttachment wsdl = new MessageAttachment();
            wsdl.setData(in);
            // The input stream stays open until the call returns and is closed afterwards by
            // try-with-resources.
            service.executeAttach(wsdl, output, settings);
        }
        assertEquals(2, entries(output).size());
        assertEquals(before, tmp.list((dir, name) -> name.startsWith("tempwsdl")).length);
    }

    @Test
    void nullAttachmentsAndUnreadableWsdlAreRefused() throws Exception {
        byte[] wsdl = java.nio.file.Files.readAllBytes(WSDL.toPath());
        // A missing WSDL attachment and a missing output attachment are both refused.
        assertThrows(WSDLCompilerException.class, () -> service.executeAttach(null, new MessageAttachment(), settings));
        assertThrows(WSDLCompilerException.class, () -> service.executeAttach(attachment(wsdl), null, settings));
        WSDLCompilerException e = assertThrows(WSDLCompilerException.class,
            () -> service.executeAttach(attachment("<notwsdl".getBytes()), new MessageAttachment(), settings));
        // Unparsable input surfaces as a compile error with this message prefix.
        assertEquals(true, e.getMessage().startsWith("Error during compiling"), e.getMessage());
    }
}
