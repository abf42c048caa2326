/*
 * Holds an XML Schema gDay. setParams checks the day within January, month 0, of LEAP_YEAR.
 */
package org.garnetor.wasp.serialization.xsdbuiltin;

/**
 * XML Schema gDay: ---DD[zone].
 */
public class GDay extends DateTimeValue {

    public GDay(String lexical) throws DateTimeException {
        DateTimeParser.parseGDay(lexical, this);
    }

    void setParams(int day, TimeZone timezone) throws DateTimeException {
        setDate(LEAP_YEAR, 0, day);
        this.timezone = timezone;
    }

    public String toString() {
        return "---" + dayStr() + zoneStr();
    }
}
