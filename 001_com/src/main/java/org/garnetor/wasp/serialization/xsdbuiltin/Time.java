/*
 * Holds an XML Schema time filled by DateTimeParser.parseTime. setParams checks hour, minute and
 * whole seconds through setTime, then stores the zone, which toString adds only when one is set.
 */
package org.garnetor.wasp.serialization.xsdbuiltin;

import java.math.BigDecimal;

/**
 * XML Schema time: hh:mm:ss[.s+][zone].
 */
public class Time extends DateTimeValue {

    public Time(String lexical) throws DateTimeException {
        DateTimeParser.parseTime(lexical, this);
    }

    void setParams(int hour, int min, BigDecimal sec, TimeZone timezone) throws DateTimeException {
        setTime(hour, min, sec);
        this.timezone = timezone;
    }

    public String toString() {
        return timeStr() + zoneStr();
    }
}
