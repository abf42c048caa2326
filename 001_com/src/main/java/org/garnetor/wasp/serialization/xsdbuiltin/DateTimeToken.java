package org.garnetor.wasp.serialization.xsdbuiltin;

import java.math.BigDecimal;

/**
 * One token read by a TokenManager: its text and the value part of it.
 */
class DateTimeToken {

    private final String text;
    private final String value;

    DateTimeToken(String text, String value) {
        this.text = text;
        this.value = value;
    }

    public int toInt() {
        return Integer.parseInt(value);
    }

    public BigDecimal toBigDecimal() {
        return new BigDecimal(value);
    }

    public String toString() {
        return text;
    }
}
