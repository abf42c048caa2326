package org.garnetor.wasp.serialization.xsdbuiltin;

/**
 * XML Schema gMonth: --MM[zone]; the older form --MM-- is read too.
 */
public class GMonth extends DateTimeValue {

    /** Set by -Dssj.xmlschema2001.gmonth=true: no warning for the older form. */
    public static boolean useXmlSchema2001gMonth = Boolean.getBoolean("ssj.xmlschema2001.gmonth");

    public GMonth(String lexical) throws DateTimeException {
        DateTimeParser.parseGMonth(lexical, this);
    }

    void setParams(int month, TimeZone timezone) throws DateTimeException {
        setDate(LEAP_YEAR, month, 1);
        this.timezone = timezone;
    }

    public String toString() {
        return "--" + monthStr() + zoneStr();
    }
}
