/*
 * Command-line demo for two library pieces. "names URI" builds a NamesCache for the namespace and,
 * by reflection, prints every public getter that returns a SOAP Name. "values" takes TYPE VALUE
 * pairs, parses each with the matching XML Schema date/time class and prints the result's string
 * form. An error in one pair is printed without stopping the rest.
 */
import java.lang.reflect.Method;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPFactory;

import com.ixretia.wsaddressing.NamesCache;
import org.garnetor.wasp.serialization.xsdbuiltin.Date;
import org.garnetor.wasp.serialization.xsdbuiltin.DateTime;
import org.garnetor.wasp.serialization.xsdbuiltin.DateTimeException;
import org.garnetor.wasp.serialization.xsdbuiltin.Duration;
import org.garnetor.wasp.serialization.xsdbuiltin.GDay;
import org.garnetor.wasp.serialization.xsdbuiltin.GMonth;
import org.garnetor.wasp.serialization.xsdbuiltin.GMonthDay;
import org.garnetor.wasp.serialization.xsdbuiltin.GYear;
import org.garnetor.wasp.serialization.xsdbuiltin.GYearMonth;
import org.garnetor.wasp.serialization.xsdbuiltin.Time;

/**
 * 001_com example.
 * "values TYPE VALUE [TYPE VALUE ...]": reads each XML Schema date/time value and writes it back.
 * "names URI": the WS-Addressing names for that namespace.
 */
public class CommonExample {

    public static void main(String[] args) throws Exception {
        // Exactly two arguments: the command and one namespace URI.
        if (args.length == 2 && args[0].equals("names")) {
            NamesCache names = new NamesCache(args[1], SOAPFactory.newInstance());
            // getMethods includes inherited public methods; only those returning Name are called,
            // each with no arguments.
            for (Method m : NamesCache.class.getMethods()) {
                if (m.getReturnType() == Name.class) {
                    Name name = (Name) m.invoke(names);
                    // substring(3) drops the first three characters of the method name, e.g.
                    // "getAction" prints as "Action".
                    System.out.println(m.getName().substring(3) + ": " + name.getQualifiedName()
                        + " {" + name.getURI() + "}");
                }
            }
        } else if (args.length % 2 == 1 && args[0].equals("values")) {
            for (int i = 1; i < args.length; i += 2) {
                try {
                    System.out.println(args[i] + " " + args[i + 1] + " -> " + read(args[i], args[i + 1]));
                } catch (DateTimeException | IllegalArgumentException e) {
                    System.out.println(args[i] + " " + args[i + 1] + " -> error: " + e.getMessage());
                }
            }
        } else {
            System.out.println("usage: values TYPE VALUE [TYPE VALUE ...] | names NAMESPACE-URI");
        }
    }

    /**
     * Maps an XML Schema type name to its builtin class, whose constructor parses the value. Any
     * other name throws IllegalArgumentException, which main reports.
     */
    private static Object read(String type, String value) throws DateTimeException {
        switch (type) {
            case "dateTime": return new DateTime(value);
            case "date": return new Date(value);
            case "time": return new Time(value);
            case "gYear": return new GYear(value);
            case "gYearMonth": return new GYearMonth(value);
            case "gMonth": return new GMonth(value);
            case "gMonthDay": return new GMonthDay(value);
            case "gDay": return new GDay(value);
            case "duration": return new Duration(value);
            default: throw new IllegalArgumentException("unknown type " + type);
        }
    }
}
