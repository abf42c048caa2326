/*
 * Holds an XML Schema gYearMonth, checked as the first day of that month. toString adds one to the
 * zero-based month, so month 0 prints as 01.
 */
package org.garnetor.wasp.serialization.xsdbuiltin;

/**
 * XML Schema gYearMonth: [-]YYYY-MM[zone].
 */
public class GYearMonth extends DateTimeValue {

    public GYearMonth(String lexical) throws DateTimeException {
        DateTimeParser.parseGYearMonth(lexical, this);
    }

    void setParams(int year, int month, TimeZone timezone, boolean isNegative)
            throws DateTimeException {
        setDate(year, month, 1);
        this.timezone = timezone;
        this.isNegative = isNegative;
    }

    public String toString() {
        return yearStr() + "-" + monthStr() + zoneStr();
    }
}
