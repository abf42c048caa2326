package org.garnetor.webservice.server;

/**
 * Stand-in for the web-service runtime's service context: what the container hands a service
 * when it deploys it.
 */
public interface WebServiceContext {
}
