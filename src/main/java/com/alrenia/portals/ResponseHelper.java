/*
 * Static helpers that set the status code and headers on a Vert.x response and then end it, one
 * helper per outcome the handlers send. Helpers that send a body encode it as JSON with the shared
 * Json.mapper, mark it as application/json and set Content-Length before writing. The others end
 * the response with no body. Each helper ends the response, so a caller must use at most one of
 * them per request.
 */
package com.alrenia.portals;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;

import io.vertx.core.http.HttpServerResponse;
import io.vertx.core.json.Json;

import java.nio.charset.StandardCharsets;

public final class ResponseHelper {
    private static final int UNAUTHENTICATED_STATUS_CODE = 401;
    private static final int BAD_REQUEST_STATUS_CODE = 400;
    private static final int NOT_FOUND = 404;

    private static final int OK_STATUS_CODE = 200;
    private static final int NO_CONTENT_STATUS_CODE = 204;
    private static final int CREATED_STATUS_CODE = 201;
    private static final int REDIRECT = 302;

    private static final int SERVICE_UNAVAILABLE = 503;

    static {
        // ErrorMessage keeps its text in a private field with no getter; making all fields visible
        // to the shared mapper lets that field be written out as a message property.
        Json.mapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.ANY);
    }

    private ResponseHelper() {
    }

    /**
     * Sends 201 with an empty body, for a creation that returns nothing.
     */
    public static void created(final HttpServerResponse response) {
        response.setStatusCode(CREATED_STATUS_CODE);
        response.end();
    }

    public static void created(final HttpServerResponse response, final Object content) {
        response.putHeader("Content-Type", "application/json");
        response.setStatusCode(CREATED_STATUS_CODE);

        final String encode = Json.encode(content);

        // The length is counted in UTF-8 bytes, not characters: the encoded string "é", quotes
        // included, is 3 characters but 4 bytes, so Content-Length is 4.
        response.putHeader("Content-Length", Integer.toString(encode.getBytes(StandardCharsets.UTF_8).length));
        response.write(encode);
        response.end();
    }

    public static void noContent(final HttpServerResponse response) {
        response.setStatusCode(NO_CONTENT_STATUS_CODE);
        response.end();
    }

    public static void ok(final HttpServerResponse response, final Object content) {
        response.putHeader("Content-Type", "application/json");
        response.setStatusCode(OK_STATUS_CODE);

        final String encode = Json.encode(content);

        response.putHeader("Content-Length", Integer.toString(encode.getBytes(StandardCharsets.UTF_8).length));
        response.write(encode);
        response.end();
    }

    public static void badRequest(final HttpServerResponse response, final String message) {
        response.putHeader("Content-Type", "application/json");
        response.setStatusCode(BAD_REQUEST_STATUS_CODE);

        // The message is wrapped so the client receives an object with a message field rather than
        // a bare JSON string.
        final String encode = Json.encode(new ErrorMessage(message));

        response.putHeader("Content-Length", Integer.toString(encode.getBytes(StandardCharsets.UTF_8).length));
        response.write(encode);
        response.end();
    }

    public static void notFound(final HttpServerResponse response) {
        response.setStatusCode(NOT_FOUND);
        response.end();
    }

    public static void unauthenticated(final HttpServerResponse response) {
        // Default text for callers that have no more specific reason to report.
        unauthenticated(response, "Not logged in.");
    }

    public static void unauthenticated(final HttpServerResponse response, final String message) {
        response.putHeader("Content-Type", "application/json");
        response.setStatusCode(UNAUTHENTICATED_STATUS_CODE);

        final String encode = Json.encode(new ErrorMessage(message));

        response.putHeader("Content-Length", Integer.toString(encode.getBytes(StandardCharsets.UTF_8).length));
        response.write(encode);
        response.end();
    }

    public static void redirect(final HttpServerResponse response, final String location) {
        response.setStatusCode(REDIRECT);
        // The target is sent only in the Location header; the 302 response has no body.
        response.putHeader("Location", location);
        response.end();
    }

    public static void serviceUnavailable(final HttpServerResponse response) {
        response.setStatusCode(SERVICE_UNAVAILABLE);
        response.end();
    }
}
