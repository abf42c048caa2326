package org.garnetor.xmlrpc.encoding;

import javax.xml.stream.XMLStreamException;

import org.garnetor.xml.Token;
import org.garnetor.xml.Tokenizer;

/**
 * Stand-in for the web-service runtime's tokenizer of encoded messages: a Tokenizer with the
 * token it stands on.
 */
public class EncodingTokenizer {

    private final Tokenizer tokenizer;
    private final Token currentToken;

    public EncodingTokenizer(Tokenizer tokenizer, Token currentToken) {
        this.tokenizer = tokenizer;
        this.currentToken = currentToken;
    }

    /**
     * Moves to the next token, loads it as the current one and returns its type.
     */
    public int nextToken() throws XMLStreamException {
        tokenizer.next();
        tokenizer.readToken(currentToken);
        return currentToken.getType();
    }

    public Tokenizer getTokenizer() {
        return tokenizer;
    }

    public Token getCurrentToken() {
        return currentToken;
    }
}
