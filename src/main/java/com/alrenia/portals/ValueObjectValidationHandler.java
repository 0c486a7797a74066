/*
 * Checks that every field declared directly on the request class, except those marked Optional,
 * holds a non-null value before passing the object on. It stops at the first null it meets and
 * answers 400 with that field's name, and the next handler is then not called. Fields inherited
 * from superclasses are not examined, since getDeclaredFields returns only the class's own fields.
 */
package com.alrenia.portals;

import io.vertx.ext.web.RoutingContext;

import java.lang.reflect.Field;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

class ValueObjectValidationHandler <T extends PortalRequest> implements DecodingHandler<T> {

    private static final Logger LOGGER = LogManager.getLogger();

    private final DecodingHandler<T> handler;

    ValueObjectValidationHandler(final DecodingHandler<T> handler) {
        this.handler = handler;
    }

    @Override
    public void handle(final RoutingContext event, final T value) {
        final Field[] declaredFields = value.getClass().getDeclaredFields();

        for (int i = 0; i < declaredFields.length; i++) {
            final boolean wasAccessible = declaredFields[i].isAccessible();
            declaredFields[i].setAccessible(true);
            try {
                // For example, a null field named email yields a 400 body of {"message":"email was
                // not provided."}. When several fields are null, the one reported depends on
                // reflection order, which Java does not specify.
                if (!declaredFields[i].isAnnotationPresent(Optional.class) && declaredFields[i].get(value) == null) {
                    ResponseHelper.badRequest(event.response(), String.format("%s was not provided.", declaredFields[i].getName()));
                    return;
                }
            } catch (IllegalAccessException e) {
                // An unreadable field is logged and treated as present, so it does not block the
                // request.
                LOGGER.warn("Failed to validate field.", e);
            }

            declaredFields[i].setAccessible(wasAccessible);
        }

        // Reached only when no required field was null.
        this.handler.handle(event, value);
    }
}
