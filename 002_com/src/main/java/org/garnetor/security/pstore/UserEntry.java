package org.garnetor.security.pstore;

import java.util.Map;

/**
 * A user with its properties.
 */
public interface UserEntry {

    String getUserId();

    Map getProperties();

    Object getProperty(String key);
}
