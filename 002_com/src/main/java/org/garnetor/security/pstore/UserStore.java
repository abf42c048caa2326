package org.garnetor.security.pstore;

import java.util.Iterator;
import java.util.Map;

/**
 * Users and their properties. Each supported property has a serializer for its values; a filter
 * maps property names to the values a user must have, and "FILTER_STRING" to a part of its id.
 */
public interface UserStore {

    void deleteUser(String userId) throws UserStoreException;

    /** The user's properties, or null for an unknown user. */
    Map getUserProperties(String userId) throws UserStoreException;

    Object getUserProperty(String userId, String key) throws UserStoreException;

    void removeUserProperty(String userId, String key) throws UserStoreException;

    /** Sets the given properties, adding the user when it is new. */
    void setUserProperties(String userId, Map properties) throws UserStoreException;

    void setUserProperty(String userId, String key, Object value) throws UserStoreException;

    UserIterator getUsers();

    UserIterator getUsers(Map filter);

    String[] getUserIds();

    Iterator getSupportedAttributes();

    /** The serializer of a supported property, or null. */
    PropertySerializer getPropertySerializer(String propertyKey) throws UserStoreException;

    void setPropertySerializer(String propertyKey, PropertySerializer serializer) throws UserStoreException;

    boolean hasUser(String userId, Map filter);

    void setUserStoreSource(UserStoreSource source);
}
