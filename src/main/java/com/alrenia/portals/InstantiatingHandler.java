/*
 * Starts a pipeline by creating a fresh request object through its public no-argument constructor
 * and passing it, with the context, to the next DecodingHandler. If reflection fails to create the
 * object, the client gets a 400 response and the next handler is not called.
 */
package com.alrenia.portals;

import io.vertx.core.Handler;
import io.vertx.ext.web.RoutingContext;

import java.lang.reflect.InvocationTargetException;

class InstantiatingHandler <T extends PortalRequest> implements Handler<RoutingContext> {
    private final Class<T> clazz;
    private final DecodingHandler<T> handler;

    InstantiatingHandler(final Class<T> clazz, final DecodingHandler<T> handler) {
        this.clazz = clazz;
        this.handler = handler;
    }

    @Override
    public void handle(final RoutingContext event) {
        try {
            // getConstructor only finds public constructors, so a request class without a public
            // no-argument one always lands in the catch below.
            final T instance = clazz.getConstructor().newInstance();
            handler.handle(event, instance);
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException | InvocationTargetException e) {
            ResponseHelper.badRequest(event.response(), "Failed to process your request.");
        }
    }
}
