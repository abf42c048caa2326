package org.garnetor.webservice.server;

/**
 * Stand-in for the web-service runtime's life cycle interface: the container calls init when it
 * deploys the service and destroy when it takes it down.
 */
public interface Initializable {

    void init(WebServiceContext serviceContext);

    void destroy();
}
