package org.garnetor.security.server;

import javax.security.auth.Subject;

/**
 * The credentials received with a call: who the caller is.
 */
public class ReceivedCredentials {

    private final Subject subject;

    public ReceivedCredentials(Subject subject) {
        this.subject = subject;
    }

    public Subject getSubject() {
        return subject;
    }
}
