/*
 * Holds an XML Schema gMonthDay. Month and day are checked against LEAP_YEAR, so 29 February is
 * accepted.
 */
package org.garnetor.wasp.serialization.xsdbuiltin;

/**
 * XML Schema gMonthDay: --MM-DD[zone].
 */
public class GMonthDay extends DateTimeValue {

    public GMonthDay(String lexical) throws DateTimeException {
        DateTimeParser.parseGMonthDay(lexical, this);
    }

    void setParams(int month, int day, TimeZone timezone) throws DateTimeException {
        setDate(LEAP_YEAR, month, day);
        this.timezone = timezone;
    }

    public String toString() {
        return "--" + monthStr() + "-" + dayStr() + zoneStr();
    }
}
