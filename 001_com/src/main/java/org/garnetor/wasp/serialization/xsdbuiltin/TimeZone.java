package org.garnetor.wasp.serialization.xsdbuiltin;

/**
 * Zone offset of a date or time value; both parts carry the sign.
 */
public class TimeZone {

    private final int hour;
    private final int min;

    public TimeZone(int hour, int min) {
        this.hour = hour;
        this.min = min;
    }

    public String toString() {
        if (hour == 0 && min == 0) {
            return "Z";
        }
        return (hour < 0 || min < 0 ? "-" : "+") + DateTimeUtil.toTwoDigitStr(Math.abs(hour))
            + ":" + DateTimeUtil.toTwoDigitStr(Math.abs(min));
    }
}
