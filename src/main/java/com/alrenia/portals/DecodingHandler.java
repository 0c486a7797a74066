/*
 * Receives a routing context along with its already decoded request object.
 */
package com.alrenia.portals;

import io.vertx.ext.web.RoutingContext;

public interface DecodingHandler<X extends PortalRequest> {
    void handle(RoutingContext event, X value);
}
