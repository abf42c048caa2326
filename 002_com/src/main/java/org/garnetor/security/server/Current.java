package org.garnetor.security.server;

/**
 * The security state of the call being served on this thread; the host sets the received
 * credentials before it hands the call on, and clears them (null) after.
 */
public class Current {

    private static final Current INSTANCE = new Current();

    private final ThreadLocal<ReceivedCredentials> credentials = new ThreadLocal<>();

    public static Current getInstance() {
        return INSTANCE;
    }

    public ReceivedCredentials getReceivedCredentials() {
        return credentials.get();
    }

    public void setReceivedCredentials(ReceivedCredentials received) {
        credentials.set(received);
    }
}
