package org.garnetor.wasp.serialization.xsdbuiltin;

import java.io.IOException;
import java.io.Reader;
import java.util.regex.Matcher;

/**
 * Reads the tokens of a date or time value; the caller names the type it expects next.
 */
class TokenManager {

    protected final String input;
    protected int position;

    public TokenManager(Reader reader) throws IOException {
        StringBuilder sb = new StringBuilder();
        char[] buf = new char[256];
        for (int n; (n = reader.read(buf)) != -1; ) {
            sb.append(buf, 0, n);
        }
        input = sb.toString();
    }

    public boolean hasNextToken() {
        return position < input.length();
    }

    /**
     * Whether the input at the current place holds a token of the given type; reads nothing.
     */
    public boolean checkNextToken(DateTimeTokenType type) {
        return match(type) != null;
    }

    /**
     * Reads a token of the given type, else throws DateTimeException.
     */
    public DateTimeToken getNextToken(DateTimeTokenType type) throws DateTimeException {
        Matcher m = match(type);
        if (m == null) {
            throw new DateTimeException("expected " + type + " at " + position + " in \"" + input + "\"");
        }
        position = m.end();
        return new DateTimeToken(m.group(), m.group(1));
    }

    private Matcher match(DateTimeTokenType type) {
        Matcher m = type.pattern.matcher(input).region(position, input.length());
        return m.lookingAt() ? m : null;
    }
}
