package org.ixretia.wasp.admin.security;

/**
 * A user property as it crosses the service boundary: its name and its value's bytes.
 */
public class UserProperty {

    private String propertyName;
    private byte[] propertyValue;

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    public byte[] getPropertyValue() {
        return propertyValue;
    }

    public void setPropertyValue(byte[] propertyValue) {
        this.propertyValue = propertyValue;
    }
}
