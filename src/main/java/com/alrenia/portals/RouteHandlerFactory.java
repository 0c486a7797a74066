/*
 * Builds the Vert.x route handlers by chaining the decoding steps in a fixed order. A first step
 * creates the request object, either empty from its constructor or from the JSON body. Where the
 * route uses them, ParameterDecodingHandler then copies URL parameters into it, and
 * ValueObjectValidationHandler rejects it if a required field is still null. Only then does the
 * caller's handler run. Each step either hands the same object to the next one or ends the
 * response itself.
 */
package com.alrenia.portals;

import io.vertx.core.Handler;
import io.vertx.ext.web.RoutingContext;

public final class RouteHandlerFactory {
    private RouteHandlerFactory() {
    }

    public static <T extends PortalRequest> Handler<RoutingContext>
    requestWithNoArguments(final DecodingHandler<EmptyRequest> handler) {
        // EmptyRequest declares no fields, so no validation step is added, and the caller's
        // handler is reached whenever the instance can be built.
        return new InstantiatingHandler<>(EmptyRequest.class, handler);
    }

    public static <T extends PortalRequest> Handler<RoutingContext>
    requestWithPayload(final Class<T> requestClazz, final DecodingHandler<T> handler) {
        return new JsonDecodingHandler<>(requestClazz, new ValueObjectValidationHandler<>(handler));
    }

    public static <T extends PortalRequest> Handler<RoutingContext>
    requestWithParams(final Class<T> requestClazz, final DecodingHandler<T> handler) {
        // The request class needs a public no-argument constructor here, since
        // InstantiatingHandler builds it that way before the parameters are filled.
        return new InstantiatingHandler<>(
                requestClazz,
                new ParameterDecodingHandler<>(
                        new ValueObjectValidationHandler<>(
                                handler)));
    }

    public static <T extends PortalRequest> Handler<RoutingContext>
    requestWithPayloadAndParams(final Class<T> requestClazz, final DecodingHandler<T> handler) {
        // Parameters are applied after the body is decoded, so for FromUrl fields the URL value
        // replaces whatever the body held.
        return new JsonDecodingHandler<>(
                requestClazz,
                new ParameterDecodingHandler<>(
                        new ValueObjectValidationHandler<>(
                                handler)));
    }
}
