/*
 * Implements a user store by forwarding reads and writes to a PStoreService. It converts between
 * in-memory property maps and UserProperty arrays whose values are byte-encoded. Encoding and
 * decoding use the property serializers of the local user store from PStore, which getUserStore
 * loads on first use and caches. getSupported caches the attribute names that store supports and
 * passes them to the service when reading properties and listing users. Users from the service
 * come back as raw entries, and UserIteratorImpl turns each into a UserEntry when it is reached.
 */
package org.ixretia.wasp.admin.security;

import com.garnetor.debug.Category;
import com.garnetor.security.pstore.PasswordPropertySerializer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

import org.garnetor.security.pstore.AbstractUserStore;
import org.garnetor.security.pstore.BadPasswordException;
import org.garnetor.security.pstore.PStore;
import org.garnetor.security.pstore.PropertySerializer;
import org.garnetor.security.pstore.UserEntry;
import org.garnetor.security.pstore.UserIterator;
import org.garnetor.security.pstore.UserStore;
import org.garnetor.security.pstore.UserStoreException;
import org.garnetor.security.pstore.UserStoreSource;
import org.garnetor.util.RuntimeWrappedException;

/**
 * User store that forwards its operations to a PStoreService.
 *
 */
public class UserStoreProxy extends AbstractUserStore {
    
    
    /**
     * Iterates the service's set of raw entries without copying it, so the set must not change
     * while this iterator is in use.
     */
    protected class UserIteratorImpl implements UserIterator {

        Iterator it;

        public UserIteratorImpl(HashSet rawSet) {
            it = rawSet.iterator();
        }

        public boolean hasNext() {
            return it.hasNext();
        }

        public UserEntry next() throws NoSuchElementException {
            final RawUserEntry entry = (RawUserEntry) it.next();
            final String userId = entry.getUserId();
            final HashSet unsup = new HashSet();
            // Properties with no local serializer are left out of the map, and their names are
            // collected in unsup for the warning below, so one unknown property does not fail the
            // whole entry.
            final Map map = UserStoreProxy.arrayToMap(getUserStore(), entry.getProperties(), unsup);
            if (unsup.size() > 0) {
                
                cat.warn("Unable to decode properties:" + unsup);
            }

            // The entry keeps the user id and decoded map captured here; later changes in the
            // service are not seen through it.
            return new UserEntry() {

                public String getUserId() {
                    return userId;
                }

                public Map getProperties() {
                    return map;
                }

                public Object getProperty(String key) {
                    return map.get(key);
                }

            };

        }
    }    
    

    /**
     * Decodes each property with the store's serializer for its name, and a null value maps to
     * null. With a set given, names lacking a serializer are skipped and recorded: properties a
     * (has a serializer) and b (has none) give {a} and add b to the set. With a null set no name
     * is filtered. A null array yields an empty map.
     */
    private static HashMap arrayToMap(UserStore ustore, UserProperty[] array, HashSet unsupported) {
        if (array == null)
            return new HashMap();
        HashMap result = new HashMap();
        for (int i = 0; i < array.length; i++) {
            String name = array[i].getPropertyName();
            PropertySerializer ser = ustore.getPropertySerializer(name);
            if (ser != null || unsupported == null) {
                Object oValue;
                if (array[i].getPropertyValue() != null)
                    oValue = ser.decode(array[i].getPropertyValue());
                else
                    oValue = null;
                result.put(name, oValue);
            } else
                unsupported.add(name);
        }
        return result;
    }

    /**
     * Encodes the map entries in the map's iteration order into an array as long as the map.
     * FILTER_STRING is encoded with the password serializer. Any other name without a serializer
     * in the store throws RuntimeException. A null map yields an empty array.
     */
    private static UserProperty[] mapToArray(UserStore ustore, Map map, HashSet supported) {
        if (map == null)
            return new UserProperty[0];
        Iterator iterator = map.entrySet().iterator();
        UserProperty[] result = new UserProperty[map.size()];
        for (int i = 0; i < result.length; i++) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String propertyName = (String) entry.getKey();
            UserProperty prop = new UserProperty();
            PropertySerializer ser;
            if (!propertyName.equals("FILTER_STRING")) {
                ser = ustore.getPropertySerializer(propertyName);
                if (ser == null)
                    throw new RuntimeException("Internal: no serializer: " + propertyName);
                if (supported != null && !supported.contains(propertyName)) {
                    cat.warn("Caller does not support property type: " + propertyName);
                    continue;
                }
            } else
                ser = PasswordPropertySerializer.getInstance();
            prop.setPropertyName(propertyName);

            Object value = entry.getValue();
            if (value != null)
                prop.setPropertyValue(ser.encode(value));
            else
                prop.setPropertyValue(null);
            result[i] = prop;
        }
        return result;

    }

    private static final Category cat = Category.getCategory("org.ixretia.wasp.admin.security.UserStoreProxy");
    /**
     * Every store operation goes through this service. userStore and supported are filled on first
     * use and then reused.
     */
    PStoreService service;
    UserStore userStore;
    HashSet supported;

    public UserStoreProxy(PStoreService service) {
        this.service = service;
    }

    /**
     * PStore.getInstance(null) is called only while no store is cached. A BadPasswordException is
     * logged and rethrown as RuntimeWrappedException.
     */
    protected UserStore getUserStore() {
        try {
            if (userStore == null)
                userStore = PStore.getInstance(null).getUserStore();
            return userStore;
        } catch (BadPasswordException e) {
            cat.error("Unable to get user store instance:",e);
            throw new RuntimeWrappedException("Unable to get user store instance:",e);
        }
    }

    /**
     * The attribute names are copied once, so later changes to the local store's supported
     * attributes are not reflected.
     */
    protected HashSet getSupported() {
        if (supported == null) {
            Iterator it = getUserStore().getSupportedAttributes();
            supported = new HashSet();
            while (it.hasNext()) {
                supported.add(it.next());
            }
        }
        return supported;
    }

    public void deleteUser(String userId) throws UserStoreException {
        service.deleteUser(userId);
        // Listeners are notified only after the service call returns; if it throws, no delete
        // action is fired.
        fireDeleteUserAction(userId);
    }

    public Map getUserProperties(String userId) throws UserStoreException {
        UserStore userStore = getUserStore();
        // The service is told which attributes this side supports. Decoding then runs with no
        // unsupported set, so nothing is filtered here.
        UserProperty[] props = service.getUserProperties(userId, getSupported());
        HashMap result = arrayToMap(userStore, props, null);
        return result;
    }

    public Object getUserProperty(String userId, String key) throws UserStoreException {
        UserStore userStore = getUserStore();
        byte[] value = service.getUserProperty(userId, key, getSupported());
        PropertySerializer ser = userStore.getPropertySerializer(key);
        if (value != null)
            return ser.decode(value);
        else
            return null;
    }

    public void removeUserProperty(String userId, String key) throws UserStoreException {
        service.removeUserProperty(userId, key);
    }

    public void setUserProperties(String userId, Map properties) throws UserStoreException {
        UserStore userStore = getUserStore();
        UserProperty[] result = mapToArray(userStore, properties, null);
        // Properties the service cannot store are only logged, and the call still returns
        // normally.
        HashSet unsupported = service.setUserProperties(userId, result);
        if (unsupported != null && unsupported.size() > 0) {
            cat.warn("Server does not support these property types: " + unsupported);
        }
    }

    public void setUserProperties(String userId, UserProperty[] properties) throws UserStoreException {
        HashSet unsupported = service.setUserProperties(userId, properties);
        if (unsupported != null && unsupported.size() > 0) {
            cat.warn("Server does not support these property types: " + unsupported);
        }
    }

    public void setUserProperty(String userId, String key, Object value) throws UserStoreException {
        byte[] data;
        // A null value is sent as null data rather than encoded, just as getUserProperty returns
        // null for null data.
        if (value != null)
            data = getUserStore().getPropertySerializer(key).encode(value);
        else
            data = null;
        boolean supported = service.setUserProperty(userId, key, data);
        if (!supported) {
            cat.warn("Server does not support property type: " + key);
        }
    }

    public UserIterator getUsers() {
        return new UserIteratorImpl(service.getUsers(getSupported()));
    }

    public String[] getUserIds() {
        return service.getUserIds();
    }

    public Iterator getSupportedAttributes() {
        // Only attributes both sides support are returned: local {a, b} and service {b, c} give
        // {b}.
        HashSet serviceAttributes = service.getSupportedAttributes();
        HashSet result = new HashSet();
        Iterator it = getUserStore().getSupportedAttributes();
        while (it.hasNext()) {
            Object o = it.next();
            if (serviceAttributes.contains(o))
                result.add(o);
        }
        return result.iterator();
    }

    public PropertySerializer getPropertySerializer(String propertyKey) throws UserStoreException {
        return getUserStore().getPropertySerializer(propertyKey);
    }

    public void setPropertySerializer(String propertyKey, PropertySerializer serializer) throws UserStoreException {
        getUserStore().setPropertySerializer(propertyKey, serializer);
    }

    public boolean hasUser(String userId, Map filter) {
        UserStore userStore = getUserStore();
        return service.hasUser(userId, mapToArray(userStore, filter, null));
    }

    public UserIterator getUsers(Map filter) {
        // The filter map is encoded the same way as stored properties before the service matches
        // users against it.
        UserProperty[] array = mapToArray(getUserStore(), filter, null);

        return new UserIteratorImpl(service.getUsers(array));
    }

    /**
     * This proxy throws here whatever source is given.
     */
    public void setUserStoreSource(UserStoreSource source) {
        throw new RuntimeException("Unsupported!");
    }

}
