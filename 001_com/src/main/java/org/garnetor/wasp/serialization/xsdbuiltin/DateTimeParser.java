/*
 * Turns lexical date, time, dateTime, the g* partial dates and duration strings into the package's
 * value objects. Each public method wraps the input in a StringReader-backed TokenManager and
 * pulls typed tokens in the exact order its format needs. It reads an optional trailing zone
 * through getTimeZone and finally hands the fields to setParams on the destination object supplied
 * by the caller. Calendar months are shifted to zero-based (month-1) before setParams, while
 * duration months are passed unshifted. Every exception inside a parse method is caught and
 * replaced by DateTimeException("incorrect format"), so callers see one failure type and the cause
 * is dropped. Because setParams is the last step, a parse that fails earlier never reaches the
 * destination object.
 */
package org.garnetor.wasp.serialization.xsdbuiltin;

import java.io.StringReader;
import java.math.BigDecimal;

import com.garnetor.debug.Category;

/**
 * Parser of dateTime items.
 */
class DateTimeParser {

    /**
     * Used only by parseGMonth, to warn about the older month-only form.
     */
    private static final Category log = Category.getCategory(DateTimeParser.class.toString());
    /**
     * Parses string according to the Date format.
     *
     * @param date String to be parsed
     * @param dateObj Destination Date object.
     */
     public static void parseDate(String date, Date dateObj) throws DateTimeException {
        // The catch covers tokenizing, number conversion, getTimeZone and setParams alike.
        try {
            TokenManager tokenmgr = new TokenManager(new StringReader(date));

            boolean isNegative = false;
            // A leading minus is optional: it is consumed only when present, and its presence is
            // recorded separately because the year token itself carries no sign.
            if (tokenmgr.checkNextToken(DateTimeTokenType.MINUS_SIGN)) {
                tokenmgr.getNextToken(DateTimeTokenType.MINUS_SIGN);
                isNegative = true;
            }
            int year = tokenmgr.getNextToken(DateTimeTokenType.YEAR).toInt();
            tokenmgr.getNextToken(DateTimeTokenType.MINUS_SIGN);
            int month = tokenmgr.getNextToken(DateTimeTokenType.MONTH).toInt();
            tokenmgr.getNextToken(DateTimeTokenType.MINUS_SIGN);
            int day = tokenmgr.getNextToken(DateTimeTokenType.DAY).toInt();
            TimeZone timezone = getTimeZone(tokenmgr);
            // For example, a month token of 12 reaches setParams as 11; the sign travels in
            // isNegative instead of the year.
            dateObj.setParams(year, month-1, day, timezone, isNegative);
        } catch (Exception e) {
            throw new DateTimeException("incorrect format");
        }
    }

    /**
    * Parses string according to the Time format.
     *
     * @param time String to be parsed.
     * @param timeObj Destination Time object.
    */
    public static void parseTime(String time, Time timeObj) throws DateTimeException {
        try {
            TokenManager tokenmgr = new TokenManager(new StringReader(time));

            // No sign check here: a time value cannot start with a minus, so a leading "-" fails
            // at the HOUR token.
            int hour = tokenmgr.getNextToken(DateTimeTokenType.HOUR).toInt();
            tokenmgr.getNextToken(DateTimeTokenType.COLON);
            int min = tokenmgr.getNextToken(DateTimeTokenType.MIN).toInt();
            tokenmgr.getNextToken(DateTimeTokenType.COLON);
            // Seconds are kept as BigDecimal so fractional digits such as "05.250" survive exactly
            // instead of being rounded through a double.
            BigDecimal sec = tokenmgr.getNextToken(DateTimeTokenType.SEC).toBigDecimal();
            TimeZone timezone = getTimeZone(tokenmgr);
            timeObj.setParams(hour, min, sec, timezone);
        } catch (Exception e) {
            throw new DateTimeException("incorrect format");
        }
    }

    /**
     * Parses string according to the DateTime format.
     *
     * @param dateTime String to be parsed.
     * @param dateTimeObj Destination DateTime object.
     */
     public static void parseDateTime(String dateTime, DateTime dateTimeObj) throws DateTimeException {
      try {
        TokenManager tokenmgr = new TokenManager(new StringReader(dateTime));

        boolean isNegative = false;
        if (tokenmgr.checkNextToken(DateTimeTokenType.MINUS_SIGN)) {
            tokenmgr.getNextToken(DateTimeTokenType.MINUS_SIGN);
            isNegative = true;
        }
        int year = tokenmgr.getNextToken(DateTimeTokenType.YEAR).toInt();
        tokenmgr.getNextToken(DateTimeTokenType.MINUS_SIGN);
        int month = tokenmgr.getNextToken(DateTimeTokenType.MONTH).toInt();
        tokenmgr.getNextToken(DateTimeTokenType.MINUS_SIGN);
        int day = tokenmgr.getNextToken(DateTimeTokenType.DAY).toInt();
        // The separator between the date and time parts; without it the HOUR token is never
        // reached and the parse fails.
        tokenmgr.getNextToken(DateTimeTokenType.TIME_SEPARATOR);
        int hour = tokenmgr.getNextToken(DateTimeTokenType.HOUR).toInt();
        tokenmgr.getNextToken(DateTimeTokenType.COLON);
        int min = tokenmgr.getNextToken(DateTimeTokenType.MIN).toInt();
        tokenmgr.getNextToken(DateTimeTokenType.COLON);
        BigDecimal sec = tokenmgr.getNextToken(DateTimeTokenType.SEC).toBigDecimal();
        TimeZone timezone = getTimeZone(tokenmgr);
        // Same zero-based month shift as parseDate.
        dateTimeObj.setParams(year, month-1, day, hour, min, sec, timezone, isNegative);
      } catch (Exception e) {
          throw new DateTimeException("incorrect format");
      }
    }

    /**
     * Parses string according to the GMonth format.
     *
     * @param gMonth String to be parsed.
     * @param gMonthObj Destination GMonth object.
     */
    public static void parseGMonth(String gMonth,GMonth gMonthObj) throws DateTimeException {
       try {
          // A pushback manager is needed here because one minus after the month is ambiguous: it
          // may start a negative zone offset, or it may be the first half of the trailing "--" in
          // the older form.
          PushbackTokenManager tokenMgr = new PushbackTokenManager(new StringReader(gMonth));

          tokenMgr.getNextToken(DateTimeTokenType.MINUS_SIGN);
          tokenMgr.getNextToken(DateTimeTokenType.MINUS_SIGN);
          int month = tokenMgr.getNextToken(DateTimeTokenType.MONTH).toInt();

          // Example "--05-05:00": after month 05 the "-" is taken as a sign, no second minus
          // follows, so it is pushed back and getTimeZone reads the offset -05:00. With "--05--",
          // both minuses are consumed here and getTimeZone then sees either nothing or a zone.
          if (tokenMgr.checkNextToken(DateTimeTokenType.MINUS_SIGN)) {
              DateTimeToken tok = tokenMgr.getNextToken(DateTimeTokenType.PLUSMINUS_SIGN);
              if (tokenMgr.checkNextToken(DateTimeTokenType.MINUS_SIGN)) {
                  tokenMgr.getNextToken(DateTimeTokenType.MINUS_SIGN);
                  // The older form is still accepted in both cases; the flag only suppresses the
                  // warning.
                  if (!GMonth.useXmlSchema2001gMonth) {
                      log.warn("gMonth format --MM-- is not valid in the " +
                          "latest XML Schema specification. To disable this warning use" +
			  " \"-Dssj.xmlschema2001.gmonth=true\".");
                  }
              } else {
                  // Returns the sign token, so getTimeZone sees the complete offset.
                  tokenMgr.pushBack(tok);
              }
          }

          // The pushback manager is passed as a plain TokenManager, so getTimeZone reads any
          // pushed-back sign as the next token.
          TimeZone timezone = getTimeZone(tokenMgr);
          gMonthObj.setParams(month-1, timezone);
       } catch (Exception e) {
         throw new DateTimeException("incorrect format");
       }
    }

    /**
      * Parses string according to the GYear format.
     *
     * @param gYear String to be parsed.
     * @param gYearObj Destination GYear object.
      */
    public static void parseGYear(String gYear, GYear gYearObj) throws DateTimeException {
      try {
          TokenManager tokenmgr = new TokenManager(new StringReader(gYear));

          boolean isNegative = false;
          if (tokenmgr.checkNextToken(DateTimeTokenType.MINUS_SIGN)) {
              tokenmgr.getNextToken(DateTimeTokenType.MINUS_SIGN);
              isNegative = true;
          }
          // A year alone; the optional leading minus is handled as in parseDate.
          int year = tokenmgr.getNextToken(DateTimeTokenType.YEAR).toInt();
          TimeZone timezone = getTimeZone(tokenmgr);
          gYearObj.setParams(year, timezone, isNegative);
      } catch (Exception e) {
          throw new DateTimeException("incorrect format");
      }
    }

    /**
     * Parses string according to the GYearMonth format.
     *
     * @param gYearMonth String to be parsed.
     * @param gYearMonthObj Destination GYearMonth object.
     */
    public static void parseGYearMonth(String gYearMonth, GYearMonth gYearMonthObj) throws DateTimeException {
      try {
          TokenManager tokenmgr = new TokenManager(new StringReader(gYearMonth));

          boolean isNegative = false;
          if (tokenmgr.checkNextToken(DateTimeTokenType.MINUS_SIGN)) {
              tokenmgr.getNextToken(DateTimeTokenType.MINUS_SIGN);
              isNegative = true;
          }
          int year = tokenmgr.getNextToken(DateTimeTokenType.YEAR).toInt();
          tokenmgr.getNextToken(DateTimeTokenType.MINUS_SIGN);
          int month = tokenmgr.getNextToken(DateTimeTokenType.MONTH).toInt();
          TimeZone timezone = getTimeZone(tokenmgr);
          // The zero-based month shift also applies to year-month values.
          gYearMonthObj.setParams(year, month-1, timezone, isNegative);
      } catch (Exception e) {
          throw new DateTimeException("incorrect format");
      }
    }

    /**
     * Parses string according to the GDay format.
     *
     * @param gDay String to be parsed.
     * @param gDayObj Destination GDay object.
     */
    public static void parseGDay(String gDay, GDay gDayObj) throws DateTimeException {
       try {
          TokenManager tokenmgr = new TokenManager(new StringReader(gDay));

          // A day alone is introduced by exactly three minus tokens.
          tokenmgr.getNextToken(DateTimeTokenType.MINUS_SIGN);
          tokenmgr.getNextToken(DateTimeTokenType.MINUS_SIGN);
          tokenmgr.getNextToken(DateTimeTokenType.MINUS_SIGN);
          int day = tokenmgr.getNextToken(DateTimeTokenType.DAY).toInt();
          TimeZone timezone = getTimeZone(tokenmgr);
          gDayObj.setParams(day, timezone);
      } catch (Exception e) {
          throw new DateTimeException("incorrect format");
      }
    }

    /**
     * Parses string according to the GMonthDay format.
     *
     * @param gMonthDay String to be parsed.
     * @param gMonthDayObj Destination GMonthDay object.
     */
    public static void parseGMonthDay(String gMonthDay, GMonthDay gMonthDayObj) throws DateTimeException {
       try {
          TokenManager tokenmgr = new TokenManager(new StringReader(gMonthDay));

          // Two leading minus tokens, then month, minus and day; there is no year and so no sign.
          tokenmgr.getNextToken(DateTimeTokenType.MINUS_SIGN);
          tokenmgr.getNextToken(DateTimeTokenType.MINUS_SIGN);
          int month = tokenmgr.getNextToken(DateTimeTokenType.MONTH).toInt();
          tokenmgr.getNextToken(DateTimeTokenType.MINUS_SIGN);
          int day = tokenmgr.getNextToken(DateTimeTokenType.DAY).toInt();
          TimeZone timezone = getTimeZone(tokenmgr);
          // Zero-based month as in the other calendar formats; the day is passed unchanged.
          gMonthDayObj.setParams(month-1, day, timezone);
      } catch (Exception e) {
          throw new DateTimeException("incorrect format");
      }
    }

    /**
     * Parses string according to the Duration format.
     *
     * @param duration String to be parsed.
     * @param durationObj Destination Duration object.
     */
    public static void parseDuration(String duration, Duration durationObj) throws DateTimeException {
      try {
       TokenManager tokenmgr = new TokenManager(new StringReader(duration));

       // An optional minus is followed by the required designator token. Each Y, M and D component
       // is optional in that order, and a time part may follow.
       boolean isNegative = false;
       if (tokenmgr.checkNextToken(DateTimeTokenType.MINUS_SIGN)) {
           tokenmgr.getNextToken(DateTimeTokenType.MINUS_SIGN);
           isNegative = true;
       }
       tokenmgr.getNextToken(DateTimeTokenType.DURATION_DESIGN);
       // Components that are absent stay zero. For example, "P1Y2MT3.5S" gives year 1, month 2,
       // day 0, hour 0, min 0, sec 3.5, not negative.
       int year = 0;
       if (tokenmgr.checkNextToken(DateTimeTokenType.DURATION_YEAR)) {
           year = tokenmgr.getNextToken(DateTimeTokenType.DURATION_YEAR).toInt();
       }
       int month = 0;
       if (tokenmgr.checkNextToken(DateTimeTokenType.DURATION_MONTH)) {
           month = tokenmgr.getNextToken(DateTimeTokenType.DURATION_MONTH).toInt();
       }
       int day = 0;
       if (tokenmgr.checkNextToken(DateTimeTokenType.DURATION_DAY)) {
           day = tokenmgr.getNextToken(DateTimeTokenType.DURATION_DAY).toInt();
       }
       int hour = 0;
       int min = 0;
       BigDecimal sec = new BigDecimal("0");
       // The separator starts the hour, minute and second components, each optional and checked in
       // that order.
       if (tokenmgr.checkNextToken(DateTimeTokenType.TIME_SEPARATOR)) {
           tokenmgr.getNextToken(DateTimeTokenType.TIME_SEPARATOR);
           if (tokenmgr.checkNextToken(DateTimeTokenType.DURATION_HOUR)) {
               hour = tokenmgr.getNextToken(DateTimeTokenType.DURATION_HOUR).toInt();
           }
           if (tokenmgr.checkNextToken(DateTimeTokenType.DURATION_MIN)) {
               min = tokenmgr.getNextToken(DateTimeTokenType.DURATION_MIN).toInt();
           }
           if (tokenmgr.checkNextToken(DateTimeTokenType.DURATION_SEC)) {
               sec = tokenmgr.getNextToken(DateTimeTokenType.DURATION_SEC).toBigDecimal();
           }
       }
       // Uses the same guard getTimeZone uses to require the end of input, so leftover tokens,
       // such as components written out of order, lead to the format error.
       DateTimeValue.check(!tokenmgr.hasNextToken());
       // Duration months are a count, not a calendar month, so they are not shifted down by one.
       durationObj.setParams(year, month, day, hour, min, sec, isNegative);
      } catch (Exception e) {
          throw new DateTimeException("incorrect format");
      }
    }

    /**
     * Reads time zone information, which must end the input.
     *
     * @param tokenmgr TokenManager positioned before the time zone information.
     * @return Returns the time zone information or null if nothing follows.
     */
    private static TimeZone getTimeZone(TokenManager tokenmgr) throws Exception {
        // no more tokens means no time zone information
        if (!tokenmgr.hasNextToken()) {
            // Callers pass this null straight into setParams, which keeps a value with no zone
            // distinct from one marked Z.
            return null;
        }

        // Z yields a zero offset.
        if (tokenmgr.checkNextToken(DateTimeTokenType.UTC_TIMEZONE)) {
            tokenmgr.getNextToken(DateTimeTokenType.UTC_TIMEZONE);
            DateTimeValue.check(!tokenmgr.hasNextToken());
            // Unlike the missing-zone case, Z yields a non-null zone with both parts zero.
            return new TimeZone(0, 0);
        }

        // After the value, only Z or a signed offset may follow; anything else is a format error.
        if (!tokenmgr.checkNextToken(DateTimeTokenType.PLUSMINUS_SIGN)) {
            throw new DateTimeException("incorrect format");
        }
        // The sign token is kept and applied only after both numbers are read.
        DateTimeToken sign  = tokenmgr.getNextToken(DateTimeTokenType.PLUSMINUS_SIGN);

        // An offset needs sign, hour, colon and minutes, and nothing may follow it.
        if (!tokenmgr.checkNextToken(DateTimeTokenType.HOUR)) {
            throw new DateTimeException("incorrect format");
        }
        DateTimeToken hourToken  = tokenmgr.getNextToken(DateTimeTokenType.HOUR);

        if (!tokenmgr.checkNextToken(DateTimeTokenType.COLON)) {
            throw new DateTimeException("incorrect format");
        }
        tokenmgr.getNextToken(DateTimeTokenType.COLON);

        if (!tokenmgr.checkNextToken(DateTimeTokenType.MIN)) {
            throw new DateTimeException("incorrect format");
        }
        DateTimeToken minToken  = tokenmgr.getNextToken(DateTimeTokenType.MIN);
        DateTimeValue.check(!tokenmgr.hasNextToken());

        int hour = hourToken.toInt();
        int min = minToken.toInt();

        // The sign is applied to both parts: "-05:30" gives TimeZone(-5, -30) and "+05:30" gives
        // TimeZone(5, 30).
        if (sign.toString().equals("-")) {
            hour =  -hour;
            min = -min;
        }

        return new TimeZone(hour, min);
    }
}
