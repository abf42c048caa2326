package org.garnetor.security.pstore;

/**
 * The protected store: the program's user store and key store, one shared instance.
 */
public class PStore {

    private static final PStore INSTANCE = new PStore();

    private final UserStore userStore = new MemoryUserStore();
    private final KeyStore keyStore = new KeyStore();

    /**
     * The shared store. The name picks a store configuration; the in-memory store has one, which
     * every name (null too) gives.
     */
    public static PStore getInstance(String name) throws BadPasswordException {
        return INSTANCE;
    }

    public UserStore getUserStore() {
        return userStore;
    }

    public KeyStore getKeyStore() {
        return keyStore;
    }
}
