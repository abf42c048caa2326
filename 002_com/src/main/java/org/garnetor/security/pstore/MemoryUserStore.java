/*
 * Holds each user as a property map in a TreeMap keyed by id, so ids and listings come in sorted
 * order. Whole maps leave the store only as copies (getUserProperties and the entries of
 * getUsers), while the setters create a user on its first write. The supported properties are the
 * keys of the serializer map, in insertion order, and all three start with the same
 * PasswordPropertySerializer. getUsers and hasUser share one filter test, matches.
 */
package org.garnetor.security.pstore;

import com.garnetor.security.pstore.PasswordPropertySerializer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * User store held in memory. Its supported properties are password, fullName and email, strings.
 * In a filter, FILTER_STRING matches the ids that contain it, and each other entry the users
 * whose property has that value.
 */
public class MemoryUserStore extends AbstractUserStore {

    private final Map<String, Map<String, Object>> users = new TreeMap<>();
    /**
     * Supported property names mapped to their serializers; setPropertySerializer with a new name
     * adds a supported property.
     */
    private final Map<String, PropertySerializer> serializers = new LinkedHashMap<>();

    public MemoryUserStore() {
        for (String key : new String[] {"password", "fullName", "email"}) {
            serializers.put(key, PasswordPropertySerializer.getInstance());
        }
    }

    public void deleteUser(String userId) throws UserStoreException {
        synchronized (this) {
            // The removal runs under the store's lock, but the delete action is fired only after
            // the lock is released.
            if (users.remove(userId) == null) {
                throw new UserStoreException("No such user: " + userId);
            }
        }
        fireDeleteUserAction(userId);
    }

    public synchronized Map getUserProperties(String userId) {
        Map<String, Object> properties = users.get(userId);
        // A copy, so the caller's changes do not reach the store; null for an unknown user.
        return properties == null ? null : new HashMap<>(properties);
    }

    public synchronized Object getUserProperty(String userId, String key) {
        Map<String, Object> properties = users.get(userId);
        return properties == null ? null : properties.get(key);
    }

    public synchronized void removeUserProperty(String userId, String key) {
        Map<String, Object> properties = users.get(userId);
        if (properties != null) {
            properties.remove(key);
        }
    }

    public synchronized void setUserProperties(String userId, Map properties) {
        // Creates the user even when properties is null, which leaves it empty.
        Map<String, Object> user = users.computeIfAbsent(userId, id -> new HashMap<>());
        if (properties != null) {
            user.putAll(properties);
        }
    }

    public synchronized void setUserProperty(String userId, String key, Object value) {
        users.computeIfAbsent(userId, id -> new HashMap<>()).put(key, value);
    }

    public UserIterator getUsers() {
        return getUsers(null);
    }

    public synchronized UserIterator getUsers(Map filter) {
        List<UserEntry> entries = new ArrayList<>();
        // Matched users and copies of their properties are gathered while the lock is held, so the
        // returned iterator walks a snapshot that later changes do not affect.
        users.forEach((userId, properties) -> {
            if (matches(userId, properties, filter)) {
                entries.add(entry(userId, new HashMap<>(properties)));
            }
        });
        Iterator<UserEntry> it = entries.iterator();
        return new UserIterator() {
            public boolean hasNext() {
                return it.hasNext();
            }

            public UserEntry next() {
                return it.next();
            }
        };
    }

    public synchronized String[] getUserIds() {
        return users.keySet().toArray(new String[0]);
    }

    public synchronized Iterator getSupportedAttributes() {
        // The order is password, fullName, email, then any name added later.
        return new ArrayList<>(serializers.keySet()).iterator();
    }

    public synchronized PropertySerializer getPropertySerializer(String propertyKey) {
        return serializers.get(propertyKey);
    }

    public synchronized void setPropertySerializer(String propertyKey, PropertySerializer serializer) {
        serializers.put(propertyKey, serializer);
    }

    public synchronized boolean hasUser(String userId, Map filter) {
        Map<String, Object> properties = users.get(userId);
        return properties != null && matches(userId, properties, filter);
    }

    /**
     * Users are held in memory only.
     */
    public void setUserStoreSource(UserStoreSource source) {
        throw new UnsupportedOperationException("The user store is held in memory");
    }

    private static boolean matches(String userId, Map<String, Object> properties, Map<?, ?> filter) {
        if (filter == null) {
            return true;
        }
        for (Map.Entry<?, ?> e : filter.entrySet()) {
            // FILTER_STRING is a substring test on the id, so value "2" matches "u2" but not "u1".
            // Any other key needs a stored value equal to the filter's, so a missing property
            // matches only a null value. An empty filter matches every user, as null does.
            boolean match = "FILTER_STRING".equals(e.getKey())
                ? userId.contains(String.valueOf(e.getValue()))
                : Objects.equals(properties.get(e.getKey()), e.getValue());
            if (!match) {
                return false;
            }
        }
        return true;
    }

    private static UserEntry entry(String userId, Map<String, Object> properties) {
        return new UserEntry() {
            public String getUserId() {
                return userId;
            }

            public Map getProperties() {
                return properties;
            }

            public Object getProperty(String key) {
                return properties.get(key);
            }
        };
    }
}
