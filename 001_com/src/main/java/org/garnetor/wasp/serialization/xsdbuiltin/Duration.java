/*
 * Holds an XML Schema duration. setParams stores the counts with no checks, unlike the other
 * values, and toString writes only the parts that are nonzero.
 */
package org.garnetor.wasp.serialization.xsdbuiltin;

import java.math.BigDecimal;

/**
 * XML Schema duration: [-]P[nY][nM][nD][T[nH][nM][nS]]; every part is a count.
 */
public class Duration extends DateTimeValue {

    public Duration(String lexical) throws DateTimeException {
        DateTimeParser.parseDuration(lexical, this);
    }

    void setParams(int year, int month, int day, int hour, int min, BigDecimal sec,
            boolean isNegative) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.min = min;
        this.sec = sec;
        this.isNegative = isNegative;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder(isNegative ? "-P" : "P");
        part(sb, year, "Y");
        part(sb, month, "M");
        part(sb, day, "D");
        // T appears only when some time part is nonzero. Seconds print in plain notation without
        // trailing zeros, so 1.50 gives 1.5S.
        if (hour != 0 || min != 0 || sec.signum() != 0) {
            sb.append('T');
            part(sb, hour, "H");
            part(sb, min, "M");
            if (sec.signum() != 0) {
                sb.append(sec.stripTrailingZeros().toPlainString()).append('S');
            }
        } else if (sb.length() == (isNegative ? 2 : 1)) {
            sb.append("0D");
        }
        return sb.toString();
    }

    private static void part(StringBuilder sb, int value, String designator) {
        if (value != 0) {
            sb.append(value).append(designator);
        }
    }
}
