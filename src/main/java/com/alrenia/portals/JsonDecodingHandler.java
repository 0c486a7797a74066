/*
 * Starts a pipeline by parsing the request body as JSON into the given request class, then hands
 * the result to the next DecodingHandler. A body that does not parse, or that parses to null, gets
 * a 400 response and stops the chain. The static block configures the process-wide Vert.x
 * Json.mapper, which ResponseHelper also configures, so these settings affect every encode and
 * decode done through it.
 */
package com.alrenia.portals;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.module.paranamer.ParanamerModule;

import io.vertx.core.Handler;
import io.vertx.core.json.DecodeException;
import io.vertx.core.json.Json;
import io.vertx.ext.web.RoutingContext;

class JsonDecodingHandler <T extends PortalRequest> implements Handler<RoutingContext> {

    private final Class<T> clazz;
    private final DecodingHandler<T> handler;

    static {
        // Letting Jackson see fields of any visibility allows request classes with private fields
        // and no setters to be filled; Paranamer supplies constructor parameter names so such
        // classes can be built through their constructors.
        Json.mapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.ANY);
        Json.mapper.registerModule(new ParanamerModule());
    }

    JsonDecodingHandler(final Class<T> clazz, final DecodingHandler<T> handler) {
        this.clazz = clazz;
        this.handler = handler;
    }

    @Override
    public void handle(RoutingContext event) {
        T request = null;
        try {
            request = Json.decodeValue(event.getBodyAsString(), clazz);
        } catch (final DecodeException e) {
            // A malformed or empty body leaves the request null, and is answered below.
        }
        // A JSON body of null decodes without error but yields null, so both that case and a
        // failed decode reach this check.
        if (request == null) {
            ResponseHelper.badRequest(event.response(), "Failed to process your request.");
            return;
        }
        handler.handle(event, request);
    }
}
