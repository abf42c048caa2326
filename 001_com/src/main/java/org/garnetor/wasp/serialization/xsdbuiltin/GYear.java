/*
 * Holds an XML Schema gYear, checked as 1 January of that year. The sign is kept in isNegative,
 * and yearStr writes it before the digits.
 */
package org.garnetor.wasp.serialization.xsdbuiltin;

/**
 * XML Schema gYear: [-]YYYY[zone].
 */
public class GYear extends DateTimeValue {

    public GYear(String lexical) throws DateTimeException {
        DateTimeParser.parseGYear(lexical, this);
    }

    void setParams(int year, TimeZone timezone, boolean isNegative) throws DateTimeException {
        setDate(year, 0, 1);
        this.timezone = timezone;
        this.isNegative = isNegative;
    }

    public String toString() {
        return yearStr() + zoneStr();
    }
}
