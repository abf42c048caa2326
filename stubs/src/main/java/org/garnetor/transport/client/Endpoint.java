package org.garnetor.transport.client;

/**
 * Stand-in for the web-service runtime's client endpoint: the URL a service is reached at.
 */
public class Endpoint {

    private final String url;

    public Endpoint(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
