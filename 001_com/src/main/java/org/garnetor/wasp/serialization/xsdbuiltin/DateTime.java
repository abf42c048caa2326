/*
 * Holds an XML Schema dateTime filled by DateTimeParser.parseDateTime. toString joins the date and
 * the time with T.
 */
package org.garnetor.wasp.serialization.xsdbuiltin;

import java.math.BigDecimal;

/**
 * XML Schema dateTime: [-]YYYY-MM-DDThh:mm:ss[.s+][zone].
 */
public class DateTime extends DateTimeValue {

    public DateTime(String lexical) throws DateTimeException {
        DateTimeParser.parseDateTime(lexical, this);
    }

    void setParams(int year, int month, int day, int hour, int min, BigDecimal sec,
            TimeZone timezone, boolean isNegative) throws DateTimeException {
        // The date is stored before the time is checked, so if setTime throws, the date fields are
        // already set.
        setDate(year, month, day);
        // Only sec.intValue() is checked, so 59.999 is checked as 59.
        setTime(hour, min, sec);
        this.timezone = timezone;
        this.isNegative = isNegative;
    }

    public String toString() {
        return yearStr() + "-" + monthStr() + "-" + dayStr() + "T" + timeStr() + zoneStr();
    }
}
