package org.garnetor.wasp.serialization.xsdbuiltin;

import java.util.regex.Pattern;

/**
 * Kinds of tokens in the lexical forms of the XML Schema date and time values. The first group of
 * each pattern is the token's value.
 */
enum DateTimeTokenType {
    MINUS_SIGN("(-)"),
    PLUSMINUS_SIGN("([+-])"),
    YEAR("(\\d{4,})"),
    MONTH("(\\d{2})"),
    DAY("(\\d{2})"),
    HOUR("(\\d{2})"),
    MIN("(\\d{2})"),
    SEC("(\\d{2}(?:\\.\\d+)?)"),
    COLON("(:)"),
    TIME_SEPARATOR("(T)"),
    UTC_TIMEZONE("(Z)"),
    DURATION_DESIGN("(P)"),
    DURATION_YEAR("(\\d+)Y"),
    DURATION_MONTH("(\\d+)M"),
    DURATION_DAY("(\\d+)D"),
    DURATION_HOUR("(\\d+)H"),
    DURATION_MIN("(\\d+)M"),
    DURATION_SEC("(\\d+(?:\\.\\d+)?)S");

    final Pattern pattern;

    DateTimeTokenType(String regex) {
        pattern = Pattern.compile(regex);
    }
}
