/*
 * Holds an XML Schema date. The constructor hands itself to DateTimeParser.parseDate to be filled,
 * and toString rebuilds the lexical form.
 */
package org.garnetor.wasp.serialization.xsdbuiltin;

/**
 * XML Schema date: [-]YYYY-MM-DD[zone].
 */
public class Date extends DateTimeValue {

    public Date(String lexical) throws DateTimeException {
        DateTimeParser.parseDate(lexical, this);
    }

    void setParams(int year, int month, int day, TimeZone timezone, boolean isNegative)
            throws DateTimeException {
        // setDate checks before it assigns, so a bad date throws with the zone and sign untouched.
        setDate(year, month, day);
        this.timezone = timezone;
        this.isNegative = isNegative;
    }

    public String toString() {
        return yearStr() + "-" + monthStr() + "-" + dayStr() + zoneStr();
    }
}
