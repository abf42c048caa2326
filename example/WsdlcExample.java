/*
 * Compiles a WSDL file through the compiler service: the file's stream goes in as one
 * MessageAttachment and the jar comes back in a second one. The jar is written to the output path,
 * then reread from memory to print each entry's name and content as UTF-8 text.
 */
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import com.ixretia.wasp.management.services.wsdlc.WSDLCompilerServiceImpl;
import org.garnetor.wasp.types.MessageAttachment;
import org.ixretia.wasp.management.services.wsdlc.CompilerSettings;

/**
 * 003_wsdlc example: compiles a WSDL file handed in as an attachment, writes the jar and prints
 * its entries.
 */
public class WsdlcExample {

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.out.println("usage: WSDL-FILE OUTPUT-JAR");
            return;
        }
        CompilerSettings settings = new CompilerSettings();
        settings.iFacePackageName = "com.example.iface";
        MessageAttachment wsdl = new MessageAttachment();
        MessageAttachment output = new MessageAttachment();
        try (InputStream in = new FileInputStream(args[0])) {
            wsdl.setData(in);
            // The compile runs inside the try, so the input stream is still open while it is read.
            new WSDLCompilerServiceImpl().executeAttach(wsdl, output, settings);
        }
        // The jar is read into memory once; the bytes then serve both the file write and the
        // listing.
        byte[] jar = output.getData().readAllBytes();
        try (FileOutputStream out = new FileOutputStream(args[1])) {
            out.write(jar);
        }
        try (JarInputStream entries = new JarInputStream(new ByteArrayInputStream(jar))) {
            for (JarEntry e; (e = entries.getNextJarEntry()) != null; ) {
                System.out.println("== " + e.getName());
                System.out.print(new String(entries.readAllBytes(), "UTF-8"));
            }
        }
    }
}
