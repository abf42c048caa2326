package org.garnetor.wasp.serialization.xsdbuiltin;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Date and time helper methods.
 */
class DateTimeUtil {

    /**
     * Converts every number lesser than 10 to two digit string representation:
     * "0X"
     *
     * @param number Number to be transformed.
     * @return Two digit string representation.
     */
    public static String toTwoDigitStr(int number) {
      // Values under 10 get one leading zero: 7 gives "07".
      if (number >= 10)
         return String.valueOf(number);
      return "0" + number;
   }

    /**
     * Converts every number lesser than 1000 to four digit string representation
     * padded with leading zeros.
     *
     * @param number Number to be transformed.
     * @return Four digit string representation.
     */
    public static String toFourDigitStr(int number) {
      // Pads to four digits: 5 gives "0005" and 123 gives "0123". Values of 1000 or more are
      // returned unchanged.
      if (number >= 1000)
         return String.valueOf(number);
      if (number >= 100)
          return "0" + number;
      if (number >= 10)
          return "00" + number;
      return "000" + number;
   }

    /**
     * Converts BigDecimal to two digit string representation.
     */
    public static String toTwoDigitStr(BigDecimal val) {
      // Works from the unscaled digits and scale, so the output never uses exponent notation. For
      // 5.250 (5250, scale 3) pointPlace is 1 and the result is "05.25".
      BigInteger unscaledVal = val.unscaledValue();
      String strUnscaled = unscaledVal.toString(10);
      int scale = val.scale();
      int pointPlace = strUnscaled.length() - scale;
      String leftFromPoint;
      if (pointPlace > 0) {
          leftFromPoint = strUnscaled.substring(0, pointPlace);
          if (leftFromPoint.length() == 1) {
              leftFromPoint = '0' + leftFromPoint;
          } else if (leftFromPoint.length() > 2) {
              // Only the last two integer digits are kept: 123.5 becomes "23.5".
              leftFromPoint = leftFromPoint.substring(leftFromPoint.length()-2);
          }
      } else {
          leftFromPoint = "00";
      }

      StringBuffer rightFromPointSb = new StringBuffer();
      if (pointPlace < 0) {
          // A negative pointPlace means leading fraction zeros: 0.05 (5, scale 2) becomes "00.05".
          // The loop leaves pointPlace at 0, so the next substring takes all digits.
          for (; pointPlace<0; pointPlace++) {
              rightFromPointSb.append('0');
          }
      }
      rightFromPointSb.append(strUnscaled.substring(pointPlace));
      int i=rightFromPointSb.length()-1;
      int lastNotZeroPos = -1;
      // Trailing fraction zeros are dropped. An all-zero fraction returns the integer part alone,
      // so 30.00 gives "30".
      for (; i>=0; i--) {
          if (rightFromPointSb.charAt(i) != '0') {
            lastNotZeroPos = i;
            break;
          }
      }

      String rightFromPoint = rightFromPointSb.substring(0, lastNotZeroPos+1);

      if (rightFromPoint.length() == 0) {
          return leftFromPoint;
      } else {
        return leftFromPoint + '.' + rightFromPoint;
      }
    }

    /**
     * Checking date and time format
     */
    public static boolean isMonthValid(int month) {
        if (month > 12) return false;
        if (month < 1) return false;
        return true;
    }

    public static boolean isDayValid(int day) {
        if (day > 31) return false;
        if (day < 1) return false;
        return true;
    }

    public static boolean isHourValid(int hour) {
        if (hour > 23) return false;
        return true;
    }

    public static boolean isMinValid(int min) {
        if (min > 59) return false;
        return true;
    }

    public static boolean isSecValid(int sec) {
        // Up to 60 passes, one above the usual minute limit.
        if (sec > 60) return false;
        return true;
    }

    /**
     * Year 0 is rejected. February allows 29 days in a leap year (divisible by 4, and by 400 when
     * by 100) and 28 otherwise, and months outside the seven long ones allow 30.
     */
    public static boolean isDateValid(int year, int month, int day) {
        if (year == 0) return false;
        if (month > 12) return false;
        if (day > 31) return false;
        boolean leap = (year % 4 == 0) && ((year % 100 != 0) || (year % 400 == 0));
        if (leap && (month == 2) && (day > 29)) return false;
        if (!leap && (month == 2) && (day > 28)) return false;
        if ((month !=1) && (month !=3) && (month !=5) && (month !=7) &&
            (month !=8) && (month !=10) && (month !=12) && (day > 30)) return false;
        return true;
    }

    public static boolean isTimeValid(int hour, int min, int sec) {
        return isHourValid(hour) && isMinValid(min) && isSecValid(sec);
    }
}
