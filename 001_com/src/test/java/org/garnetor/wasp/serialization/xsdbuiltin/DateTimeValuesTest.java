/*
 * Checks the XML Schema date, time, g-type and duration value classes: each parses its lexical
 * form, and toString writes a canonical form back. The cases cover time zones and negative years,
 * the older gMonth form with its logged warning and static switch, optional duration parts, values
 * that are refused, and how fractional seconds are written.
 */
package org.garnetor.wasp.serialization.xsdbuiltin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

class DateTimeValuesTest {

    @Test
    void eachTypeReadsAndWritesBack() throws Exception {
        assertEquals("2004-03-15T10:30:05Z", new DateTime("2004-03-15T10:30:05Z").toString());
        assertEquals("2004-03-15", new Date("2004-03-15").toString());
        // A seconds value of 60 is accepted.
        assertEquals("23:59:60.5", new Time("23:59:60.5").toString());
        assertEquals("2004", new GYear("2004").toString());
        assertEquals("2004-12", new GYearMonth("2004-12").toString());
        assertEquals("--05", new GMonth("--05").toString());
        assertEquals("--02-29", new GMonthDay("--02-29").toString());
        assertEquals("---31", new GDay("---31").toString());
        assertEquals("P1Y2M3DT4H5M6.5S", new Duration("P1Y2M3DT4H5M6.5S").toString());
    }

    @Test
    void zonesKeepTheirSignAndYearsTheirMinus() throws Exception {
        assertEquals("-0044-03-15-05:30", new Date("-0044-03-15-05:30").toString());
        assertEquals("10:00:00+14:00", new Time("10:00:00+14:00").toString());
        // A +00:00 zone is written as Z, and a five-digit year is kept whole.
        assertEquals("12345Z", new GYear("12345+00:00").toString());
        assertEquals("---01Z", new GDay("---01Z").toString());
    }

    @Test
    void gMonthReadsTheOldFormAndTellsOfIt() throws Exception {
        List<LogRecord> warnings = new ArrayList<>();
        // The name is Class.toString, which begins with "class ", so records are caught only if
        // the parser logs under that same string.
        Logger logger = Logger.getLogger(DateTimeParser.class.toString());
        Handler handler = new Handler() {
            public void publish(LogRecord record) { warnings.add(record); }
            public void flush() { }
            public void close() { }
        };
        logger.addHandler(handler);
        try {
            assertEquals("--05-05:00", new GMonth("--05-05:00").toString());
            assertEquals(0, warnings.size());
            // The old form with its trailing "--" is read, and any zone after it is kept; each
            // such read logs one warning.
            assertEquals("--05", new GMonth("--05--").toString());
            assertEquals("--05+01:00", new GMonth("--05--+01:00").toString());
            assertEquals(2, warnings.size());
            assertTrue(warnings.get(0).getMessage().contains("ssj.xmlschema2001.gmonth"));
            // With the static switch on, the old form is read without a new warning; it is reset
            // in finally because static state is shared with other tests.
            GMonth.useXmlSchema2001gMonth = true;
            new GMonth("--05--");
            assertEquals(2, warnings.size());
        } finally {
            GMonth.useXmlSchema2001gMonth = false;
            logger.removeHandler(handler);
        }
    }

    @Test
    void durationPartsAreOptional() throws Exception {
        assertEquals("P1DT2H", new Duration("P1DT2H").toString());
        // The zero hours are dropped and the minus sign is kept.
        assertEquals("-PT30M", new Duration("-PT0H30M").toString());
        assertEquals("P14M", new Duration("P14M").toString());
        // An all-zero duration is written as P0D.
        assertEquals("P0D", new Duration("P0Y").toString());
        assertEquals("PT0.25S", new Duration("PT0.250S").toString());
    }

    @Test
    void outOfRangeOrMalformedValuesAreRefused() throws Exception {
        // 2004 is a leap year, so 29 February passes, while 2003-02-29 below is refused.
        assertEquals("2004-02-29", new Date("2004-02-29").toString());
        for (String bad : new String[] {"2003-02-29", "2004-04-31", "2004-13-01", "2004-00-10",
                "0000-01-01", "", "04-03-15", "2004-3-15", "+2004-03-15"}) {
            DateTimeException e = assertThrows(DateTimeException.class, () -> new Date(bad), bad);
            assertEquals("incorrect format", e.getMessage());
        }
        // Hour 24 and minute 60 are refused, and so is second 61, though 60 is accepted.
        assertThrows(DateTimeException.class, () -> new Time("24:00:00"));
        assertThrows(DateTimeException.class, () -> new Time("10:60:00"));
        assertThrows(DateTimeException.class, () -> new Time("10:00:61"));
        assertThrows(DateTimeException.class, () -> new DateTime("2004-03-15 10:00:00"));
        assertThrows(DateTimeException.class, () -> new GMonth("--13"));
        assertThrows(DateTimeException.class, () -> new GMonthDay("--02-30"));
        assertThrows(DateTimeException.class, () -> new GDay("--15"));
        assertThrows(DateTimeException.class, () -> new Duration("1Y"));
    }

    @Test
    void secondsAreWrittenWithTwoDigitsAndNoTrailingZeros() throws Exception {
        // Trailing zeros of the fraction are cut, and a fraction that is all zeros is dropped, but
        // two integer digits stay.
        assertEquals("00:00:05.25", new Time("00:00:05.250").toString());
        assertEquals("00:00:00.05", new Time("00:00:00.05").toString());
        assertEquals("00:00:30", new Time("00:00:30.00").toString());
        // toTwoDigitStr keeps the last two digits, so 123 gives "23"; toFourDigitStr pads 5 to
        // "0005".
        assertEquals("23", DateTimeUtil.toTwoDigitStr(new java.math.BigDecimal("123")));
        assertEquals("0005", DateTimeUtil.toFourDigitStr(5));
    }
}
