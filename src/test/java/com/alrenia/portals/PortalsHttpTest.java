/*
 * Starts a Vert.x server on a free loopback port, with routes built by RouteHandlerFactory and
 * answers written by ResponseHelper, then drives it with the JDK HTTP client and checks status
 * codes and bodies. The @BeforeAll setup must finish before any test, since every call reads the
 * shared port, and the server is closed once after all tests. Typed routes all end in echo, which
 * counts invocations in a shared counter and writes the received request back as JSON. A test can
 * therefore see both how the request was filled and whether a failing request ever reached the
 * handler.
 */
package com.alrenia.portals;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.vertx.core.Vertx;
import io.vertx.core.http.HttpServer;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.Router;
import io.vertx.ext.web.RoutingContext;
import io.vertx.ext.web.handler.BodyHandler;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Calls the library over HTTP, on a router and server joined to it as a caller would.
 */
class PortalsHttpTest {
    /**
     * One client is reused for every request the tests send.
     */
    private static final HttpClient CLIENT = HttpClient.newHttpClient();
    /**
     * The payload test reads this before and after its failing calls to show that rejected
     * requests never reach echo.
     */
    private static final AtomicInteger CALLS = new AtomicInteger();
    private static Vertx vertx;
    /**
     * Set from the bound server's actual port, because listen is asked for port 0.
     */
    private static int port;

    /** A request decoded from the body, whose name the route may overwrite. */
    public static class Person implements PortalRequest {
        @FromUrl
        private String name;
        /**
         * Unannotated and so required: a body without it is answered 400 with "city was not
         * provided.".
         */
        private String city;
        @Optional
        private String nickname;
        /**
         * A primitive left out of the body stays 0, which the echoed JSON shows as "age":0.
         */
        private int age;
    }

    /** A request filled from the URL alone. */
    public static class Lookup implements PortalRequest {
        /**
         * Filled from the :id path parameter, and sort below from the query string; both are
         * required, so /lookup/7 without sort is refused.
         */
        @FromUrl
        private String id;
        @FromUrl
        private String sort;
    }

    /** A request without a public no-arg constructor. */
    public static class Needy implements PortalRequest {
        /**
         * With only this constructor the params route cannot create the request, and the test
         * expects the generic 400 message.
         */
        public Needy(final String reason) {
        }
    }

    @BeforeAll
    static void start() throws Exception {
        vertx = Vertx.vertx();
        final Router router = Router.router(vertx);
        // Registered before the routes so the body has been read by the time a later handler
        // decodes it.
        router.route().handler(BodyHandler.create());
        router.get("/none").handler(RouteHandlerFactory.requestWithNoArguments(
                (event, value) -> ResponseHelper.ok(event.response(), value.getClass().getSimpleName())));
        router.post("/people").handler(RouteHandlerFactory.requestWithPayload(Person.class, PortalsHttpTest::echo));
        router.get("/lookup/:id").handler(RouteHandlerFactory.requestWithParams(Lookup.class, PortalsHttpTest::echo));
        router.get("/needy").handler(RouteHandlerFactory.requestWithParams(Needy.class, PortalsHttpTest::echo));
        router.put("/people/:name").handler(
                RouteHandlerFactory.requestWithPayloadAndParams(Person.class, PortalsHttpTest::echo));
        // Maps each kind to one ResponseHelper method; any unknown kind, including
        // "serviceUnavailable", falls to the 503 default.
        router.get("/respond/:kind").handler(event -> {
            switch (event.pathParam("kind")) {
                case "ok": ResponseHelper.ok(event.response(), "é"); break;
                case "created": ResponseHelper.created(event.response()); break;
                case "createdBody": ResponseHelper.created(event.response(), new JsonObject().put("id", 1).getMap()); break;
                case "noContent": ResponseHelper.noContent(event.response()); break;
                case "badRequest": ResponseHelper.badRequest(event.response(), "bad"); break;
                case "notFound": ResponseHelper.notFound(event.response()); break;
                case "unauthenticated": ResponseHelper.unauthenticated(event.response()); break;
                case "unauthenticatedOwn": ResponseHelper.unauthenticated(event.response(), "expired"); break;
                case "redirect": ResponseHelper.redirect(event.response(), "/elsewhere?a=b c"); break;
                default: ResponseHelper.serviceUnavailable(event.response());
            }
        });
        // listen is asynchronous, so this future lets setup block until the server is bound, or
        // rethrow the bind failure from get.
        final CompletableFuture<HttpServer> listening = new CompletableFuture<>();
        vertx.createHttpServer().requestHandler(router).listen(0, "127.0.0.1", result -> {
            if (result.succeeded()) {
                listening.complete(result.result());
            } else {
                listening.completeExceptionally(result.cause());
            }
        });
        port = listening.get().actualPort();
    }

    @AfterAll
    static void stop() {
        vertx.close();
    }

    /**
     * One generic handler serves every typed route: it counts the call, then answers 200 with the
     * filled request as JSON.
     */
    private static <T extends PortalRequest> void echo(final RoutingContext event, final T value) {
        CALLS.incrementAndGet();
        ResponseHelper.ok(event.response(), value);
    }

    private static HttpResponse<String> call(final String method, final String path, final String body) throws Exception {
        // A null body sends no body at all, which the GET calls use; an empty string still goes
        // through ofString, which the payload test needs.
        final HttpRequest.BodyPublisher publisher = body == null
                ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body);
        final HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + path))
                .method(method, publisher).build();
        return CLIENT.send(request, HttpResponse.BodyHandlers.ofString());
    }

    private static void assertAnswer(final int status, final String body, final HttpResponse<String> response) {
        assertEquals(status, response.statusCode());
        assertEquals(body, response.body());
    }

    @Test
    void noArgumentsHandlerReceivesEmptyRequest() throws Exception {
        assertAnswer(200, "\"EmptyRequest\"", call("GET", "/none", null));
    }

    @Test
    void payloadIsDecodedThenValidated() throws Exception {
        final HttpResponse<String> decoded = call("POST", "/people", "{\"name\":\"Ann\",\"city\":\"Oslo\"}");
        assertEquals(200, decoded.statusCode());
        // Compared as JSON objects so key order does not matter; the absent optional nickname
        // comes back as null and age as 0.
        assertEquals(new JsonObject().put("name", "Ann").put("city", "Oslo").putNull("nickname").put("age", 0),
                new JsonObject(decoded.body()));

        final int calls = CALLS.get();
        assertAnswer(400, "{\"message\":\"city was not provided.\"}", call("POST", "/people", "{\"name\":\"Ann\"}"));
        // Truncated JSON, an empty body and the literal null all fail decoding and get the same
        // generic message.
        for (final String body : new String[] {"{\"name\":", "", "null"}) {
            assertAnswer(400, "{\"message\":\"Failed to process your request.\"}", call("POST", "/people", body));
        }
        assertEquals(calls, CALLS.get());
    }

    @Test
    void paramsFillFromUrlFieldsThenValidate() throws Exception {
        assertAnswer(200, "{\"id\":\"7\",\"sort\":\"asc\"}", call("GET", "/lookup/7?sort=asc", null));
        assertAnswer(400, "{\"message\":\"sort was not provided.\"}", call("GET", "/lookup/7", null));
        assertAnswer(400, "{\"message\":\"Failed to process your request.\"}", call("GET", "/needy", null));
    }

    @Test
    void urlParamsOverwriteOnlyFromUrlFieldsOfTheBody() throws Exception {
        // name arrives from both the path (Bea) and the body (Ann), and city from both the query
        // (Rome) and the body (Oslo); only the @FromUrl name takes the URL value.
        final HttpResponse<String> response = call("PUT", "/people/Bea?city=Rome", "{\"name\":\"Ann\",\"city\":\"Oslo\"}");
        assertEquals(200, response.statusCode());
        final JsonObject person = new JsonObject(response.body());
        assertEquals("Bea", person.getString("name"));
        assertEquals("Oslo", person.getString("city"));
    }

    @Test
    void responseHelperWritesStatusHeadersAndBody() throws Exception {
        final HttpResponse<String> ok = call("GET", "/respond/ok", null);
        assertAnswer(200, "\"é\"", ok);
        // The body is two quote bytes plus the two UTF-8 bytes of é, so 4 shows the header counts
        // bytes, not the 3 characters.
        assertEquals("4", ok.headers().firstValue("Content-Length").orElse(null));
        assertEquals("application/json", ok.headers().firstValue("Content-Type").orElse(null));
        assertAnswer(201, "", call("GET", "/respond/created", null));
        assertAnswer(201, "{\"id\":1}", call("GET", "/respond/createdBody", null));
        assertAnswer(204, "", call("GET", "/respond/noContent", null));
        assertAnswer(400, "{\"message\":\"bad\"}", call("GET", "/respond/badRequest", null));
        assertAnswer(404, "", call("GET", "/respond/notFound", null));
        assertAnswer(401, "{\"message\":\"Not logged in.\"}", call("GET", "/respond/unauthenticated", null));
        assertAnswer(401, "{\"message\":\"expired\"}", call("GET", "/respond/unauthenticatedOwn", null));
        final HttpResponse<String> redirect = call("GET", "/respond/redirect", null);
        assertAnswer(302, "", redirect);
        // The Location header is expected to carry the target exactly as given, with the space
        // left unencoded.
        assertEquals("/elsewhere?a=b c", redirect.headers().firstValue("Location").orElse(null));
        assertAnswer(503, "", call("GET", "/respond/serviceUnavailable", null));
    }
}
