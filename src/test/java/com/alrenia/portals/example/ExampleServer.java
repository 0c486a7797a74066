package com.alrenia.portals.example;

import com.alrenia.portals.FromUrl;
import com.alrenia.portals.Optional;
import com.alrenia.portals.PortalRequest;
import com.alrenia.portals.ResponseHelper;
import com.alrenia.portals.RouteHandlerFactory;

import io.vertx.core.Vertx;
import io.vertx.ext.web.Router;
import io.vertx.ext.web.handler.BodyHandler;

/**
 * Example program: puts each of the four route handler kinds on a route of its own and serves
 * them on localhost, on the port given as the first argument (8080 when none is given).
 */
public final class ExampleServer {

    /** A greeting sent as JSON; on PUT the route's name overwrites the body's. */
    public static class Greeting implements PortalRequest {
        @FromUrl
        private String name;
        private String text;
        @Optional
        private String mood;
    }

    /** A greeting looked up from the URL alone. */
    public static class GreetingQuery implements PortalRequest {
        @FromUrl
        private String name;
        /**
         * The query may omit lang without failing validation, unlike name.
         */
        @FromUrl
        @Optional
        private String lang;
    }

    private ExampleServer() {
    }

    public static void main(final String[] args) {
        // A non-numeric argument throws NumberFormatException before Vert.x is started.
        final int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        final Vertx vertx = Vertx.vertx();
        final Router router = Router.router(vertx);
        // Must precede the payload routes so that the body is available to them.
        router.route().handler(BodyHandler.create());
        router.get("/ping").handler(RouteHandlerFactory.requestWithNoArguments(
                (event, request) -> ResponseHelper.noContent(event.response())));
        router.post("/greetings").handler(RouteHandlerFactory.requestWithPayload(Greeting.class,
                (event, greeting) -> ResponseHelper.created(event.response(), greeting)));
        router.get("/greetings/:name").handler(RouteHandlerFactory.requestWithParams(GreetingQuery.class,
                (event, query) -> ResponseHelper.ok(event.response(), query)));
        router.put("/greetings/:name").handler(RouteHandlerFactory.requestWithPayloadAndParams(Greeting.class,
                (event, greeting) -> ResponseHelper.ok(event.response(), greeting)));
        // Binds to localhost only, so the server is not reachable from other hosts.
        vertx.createHttpServer().requestHandler(router).listen(port, "localhost", result -> {
            if (result.succeeded()) {
                System.out.println("Listening on http://localhost:" + result.result().actualPort());
            } else {
                System.err.println("Failed to listen: " + result.cause().getMessage());
                // On bind failure, closing the Vert.x instance lets the program exit instead of
                // idling with no server.
                vertx.close();
            }
        });
    }
}
