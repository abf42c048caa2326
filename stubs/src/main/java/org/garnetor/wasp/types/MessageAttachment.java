package org.garnetor.wasp.types;

import java.io.InputStream;

/**
 * Stand-in for the web-service runtime's message attachment: binary data sent with a message.
 */
public class MessageAttachment {

    private InputStream data;

    public InputStream getData() {
        return data;
    }

    public void setData(InputStream data) {
        this.data = data;
    }
}
