/*
 * Copies URL parameters into the request object's own fields marked with FromUrl, matching each
 * parameter by the field's name, then passes the object on. Reflective access is opened per field
 * and reset afterward. In the factory's chains it runs before ValueObjectValidationHandler, so a
 * parameter missing from the URL leaves a null that the validation step rejects unless the field
 * is marked Optional.
 */
package com.alrenia.portals;

import io.vertx.ext.web.RoutingContext;

import java.lang.reflect.Field;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

class ParameterDecodingHandler <T extends PortalRequest> implements DecodingHandler<T> {
    private static final Logger LOGGER = LogManager.getLogger();
    private final DecodingHandler<T> handler;

    ParameterDecodingHandler(final DecodingHandler<T> handler) {
        this.handler = handler;
    }

    @Override
    public void handle(final RoutingContext event, final T value) {
        final Field[] declaredFields = value.getClass().getDeclaredFields();

        for (int i = 0; i < declaredFields.length; i++) {
            final boolean wasAccessible = declaredFields[i].isAccessible();
            declaredFields[i].setAccessible(true);
            try {
                if (declaredFields[i].isAnnotationPresent(FromUrl.class)) {
                    // getParam returns null when the parameter is absent, and the value is
                    // assigned regardless, so a FromUrl field already filled from the JSON body is
                    // overwritten, even with null.
                    final String fieldValue = event.request().getParam(declaredFields[i].getName());
                    declaredFields[i].set(value, fieldValue);
                }
            } catch (IllegalAccessException e) {
                // A failed assignment is only logged; the loop continues and the object still
                // reaches the next handler.
                LOGGER.warn("Failed to validate field.", e);
            } finally {
                // Restoring the earlier flag in finally leaves the field's accessibility as it
                // was, even when the assignment throws.
                declaredFields[i].setAccessible(wasAccessible);
            }
        }

        this.handler.handle(event, value);
    }
}
