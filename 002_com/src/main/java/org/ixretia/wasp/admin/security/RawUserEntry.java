package org.ixretia.wasp.admin.security;

/**
 * A user as the service returns it: its id and its encoded properties.
 */
public class RawUserEntry {

    private final String userId;
    private final UserProperty[] properties;

    public RawUserEntry(String userId, UserProperty[] properties) {
        this.userId = userId;
        this.properties = properties;
    }

    public String getUserId() {
        return userId;
    }

    public UserProperty[] getProperties() {
        return properties;
    }
}
