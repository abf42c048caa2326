package org.garnetor.wasp.serialization.xsdbuiltin;

import java.math.BigDecimal;

/**
 * What the XML Schema date and time values share: their fields, the checks of DateTimeUtil that
 * their setParams apply, and the pieces of their lexical forms. Months are zero-based.
 */
abstract class DateTimeValue {

    /** A leap year, for values without a year of their own: --02-29 is valid. */
    static final int LEAP_YEAR = 4;

    protected int year;
    protected int month;
    protected int day;
    protected int hour;
    protected int min;
    protected BigDecimal sec;
    protected TimeZone timezone;
    protected boolean isNegative;

    static void check(boolean valid) throws DateTimeException {
        if (!valid) {
            throw new DateTimeException("incorrect format");
        }
    }

    void setDate(int year, int month, int day) throws DateTimeException {
        check(DateTimeUtil.isMonthValid(month + 1) && DateTimeUtil.isDayValid(day)
            && DateTimeUtil.isDateValid(year, month + 1, day));
        this.year = year;
        this.month = month;
        this.day = day;
    }

    void setTime(int hour, int min, BigDecimal sec) throws DateTimeException {
        check(DateTimeUtil.isTimeValid(hour, min, sec.intValue()));
        this.hour = hour;
        this.min = min;
        this.sec = sec;
    }

    String yearStr() {
        return (isNegative ? "-" : "") + DateTimeUtil.toFourDigitStr(year);
    }

    String monthStr() {
        return DateTimeUtil.toTwoDigitStr(month + 1);
    }

    String dayStr() {
        return DateTimeUtil.toTwoDigitStr(day);
    }

    String timeStr() {
        return DateTimeUtil.toTwoDigitStr(hour) + ":" + DateTimeUtil.toTwoDigitStr(min) + ":"
            + DateTimeUtil.toTwoDigitStr(sec);
    }

    String zoneStr() {
        return timezone == null ? "" : timezone.toString();
    }
}
