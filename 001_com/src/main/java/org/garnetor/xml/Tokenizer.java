package org.garnetor.xml;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Walks XML token by token over an XMLStreamReader: element starts and ends and text, with
 * white space between elements, comments and processing instructions passed over.
 */
public class Tokenizer {

    private final XMLStreamReader reader;

    public Tokenizer(XMLStreamReader reader) {
        this.reader = reader;
    }

    /**
     * Moves to the next token and returns its type.
     */
    public int next() throws XMLStreamException {
        int type = reader.next();
        while (type == XMLStreamConstants.COMMENT || type == XMLStreamConstants.PROCESSING_INSTRUCTION
                || (type == XMLStreamConstants.CHARACTERS && reader.isWhiteSpace())) {
            type = reader.next();
        }
        return type;
    }

    /**
     * Loads the token the tokenizer stands on into the given one.
     */
    public void readToken(Token token) {
        token.load(reader);
    }
}
