package org.garnetor.wasp.serialization.xsdbuiltin;

import java.io.IOException;
import java.io.Reader;

/**
 * TokenManager that can give back the token it read last, so that it is read again next.
 */
class PushbackTokenManager extends TokenManager {

    public PushbackTokenManager(Reader reader) throws IOException {
        super(reader);
    }

    public void pushBack(DateTimeToken token) {
        position -= token.toString().length();
    }
}
