package org.garnetor.security.pstore;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the user stores: tells registered listeners of deleted users.
 */
public abstract class AbstractUserStore implements UserStore {

    /**
     * Told of each user deleted from the store.
     */
    public interface Listener {
        void userDeleted(String userId);
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    protected void fireDeleteUserAction(String userId) {
        for (Listener listener : listeners) {
            listener.userDeleted(userId);
        }
    }
}
