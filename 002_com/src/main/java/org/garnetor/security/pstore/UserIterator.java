package org.garnetor.security.pstore;

import java.util.NoSuchElementException;

/**
 * A walk over the users of a store.
 */
public interface UserIterator {

    boolean hasNext();

    UserEntry next() throws NoSuchElementException;
}
