/*
 * Boots the application once on a free port, with system properties that turn on CORS for one
 * origin, deny every request under /closed/ and cap request bodies at 1K. The tests then send real
 * requests through the JDK HTTP client to check metrics, health, filter order and the body limit,
 * and compare container beans with the objects the running service holds. The static app and port
 * are set in start before any test runs and are shared by all of them; stop shuts the service down
 * after the last one.
 */
package io.quarkus.runner;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.netty.channel.EventLoopGroup;
import io.quarkus.arc.Arc;
import io.quarkus.arc.ArcContainer;
import io.quarkus.jackson.runtime.JacksonConfigSupport;
import io.quarkus.netty.BossEventLoopGroup;
import io.quarkus.netty.MainEventLoopGroup;
import io.quarkus.oidc.runtime.DefaultTokenIntrospectionUserInfoCache;
import io.quarkus.oidc.runtime.TenantConfigBean;
import io.quarkus.qute.runtime.MessageBundleRecorder.BundleContext;
import io.quarkus.qute.runtime.QuteRecorder.QuteContext;
import io.quarkus.runtime.RuntimeValue;
import io.quarkus.runtime.annotations.CommandLineArguments;
import io.quarkus.smallrye.graphql.client.runtime.GraphQLClientSupport;
import io.quarkus.smallrye.reactivemessaging.runtime.SmallRyeReactiveMessagingRecorder.SmallRyeReactiveMessagingContext;
import io.quarkus.vertx.core.runtime.VertxCoreRecorder;
import io.quarkus.vertx.http.runtime.security.BasicAuthenticationMechanism;
import io.smallrye.context.SmallRyeManagedExecutor;
import io.vertx.core.Vertx;
import io.vertx.core.impl.VertxInternal;
import io.vertx.ext.web.Router;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;

import javax.enterprise.util.AnnotationLiteral;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Starts the service once, as GeneratedMain does, on a free port. */
class ApplicationImplTest {
    static ApplicationImpl app;
    static int port;

    @BeforeAll
    static void start() throws Exception {
        // Binding port 0 lets the OS choose a free port; the socket is closed at once so the
        // application can bind that port itself.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // These properties are set before the application is built and started, so that its
        // configuration picks them up.
        System.setProperty("quarkus.http.port", String.valueOf(port));
        System.setProperty("quarkus.http.cors", "true");
        System.setProperty("quarkus.http.cors.origins", "http://allowed.test");
        System.setProperty("quarkus.http.auth.permission.closed.paths", "/closed/*");
        System.setProperty("quarkus.http.auth.permission.closed.policy", "deny");
        // A 1K limit is 1024 bytes, so the 2048-byte body sent in rejectsBodyOverLimit is over it.
        System.setProperty("quarkus.http.limits.max-body-size", "1K");
        app = new ApplicationImpl();
        // These arguments are read back later as the bean qualified with CommandLineArguments.
        app.start(new String[] { "a", "b" });
    }

    @AfterAll
    static void stop() {
        app.stop();
    }

    /**
     * A new client is built for each call, and the call blocks until the whole body has been read
     * as a String.
     */
    static HttpResponse<String> send(HttpRequest.Builder request) throws Exception {
        return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    static HttpRequest.Builder request(String path) {
        return HttpRequest.newBuilder(URI.create("http://localhost:" + port + path));
    }

    @Test
    void servesMetricsIndexPageAndNotFound() throws Exception {
        HttpResponse<String> metrics = send(request("/q/metrics").header("Accept", "text/plain"));
        assertEquals(200, metrics.statusCode());
        assertTrue(metrics.body().contains("base_memory_usedHeap_bytes"), metrics.body());
        // The root path serves the index page, while an unmapped path must fall through to 404.
        assertTrue(send(request("/")).body().contains("<h1>http-service</h1>"));
        assertEquals(404, send(request("/nope")).statusCode());
    }

    @Test
    void healthEndpointsReportUp() throws Exception {
        // The empty entry checks the /q/health endpoint itself, and the others check its
        // sub-paths.
        for (String path : new String[] { "", "/live", "/ready", "/group", "/well", "/started" }) {
            HttpResponse<String> health = send(request("/q/health" + path));
            assertEquals(200, health.statusCode(), path);
            assertTrue(health.headers().firstValue("content-type").get().startsWith("application/json"));
            assertTrue(health.body().contains("\"status\": \"UP\""), path);
            // The Graceful Shutdown check must appear only on the combined and readiness reports;
            // for example, "/live" expects it to be absent.
            assertEquals(path.isEmpty() || path.equals("/ready"), health.body().contains("Graceful Shutdown"), path);
        }
    }

    @Test
    void filtersAnswerCorsThenDenyClosedPathsAndPassOthers() throws Exception {
        // The preflight from the configured origin gets that origin echoed back, while the one
        // from another origin gets no allow-origin header at all.
        HttpResponse<String> allowed = send(preflight("http://allowed.test"));
        assertEquals("http://allowed.test", allowed.headers().firstValue("access-control-allow-origin").get());
        assertTrue(send(preflight("http://other.test")).headers().firstValue("access-control-allow-origin").isEmpty());
        // No identity store: the basic mechanism is dropped and the anonymous caller gets 403, as in Quarkus.
        assertEquals(403, send(request("/closed/page")).statusCode());
        // This path is outside /closed/, so it passes both the CORS and the permission filters.
        assertEquals(200, send(request("/index.html")).statusCode());
    }

    /**
     * An OPTIONS request that carries Origin and Access-Control-Request-Method is what makes it a
     * CORS preflight.
     */
    static HttpRequest.Builder preflight(String origin) {
        return request("/").method("OPTIONS", HttpRequest.BodyPublishers.noBody()).header("Origin", origin)
                .header("Access-Control-Request-Method", "GET");
    }

    @Test
    void rejectsBodyOverLimit() throws Exception {
        assertEquals(413, send(request("/").POST(HttpRequest.BodyPublishers.ofString("x".repeat(2048)))).statusCode());
    }

    @Test
    void syntheticBeansServeWhatTheServiceHolds() {
        ArcContainer arc = Arc.container();
        // The router is read from the startup context under this key and unwrapped from its
        // RuntimeValue, so the test has the same instance the service used.
        Router router = (Router) ((RuntimeValue<?>) ApplicationImpl.STARTUP_CONTEXT.getValue("proxykey64")).getValue();
        assertSame(router, arc.instance(Router.class).get());
        // The Mutiny router bean is only a wrapper, so its delegate must be that same router
        // instance.
        assertSame(router, arc.instance(io.vertx.mutiny.ext.web.Router.class).get().getDelegate());
        VertxInternal vertx = (VertxInternal) VertxCoreRecorder.getVertx().get();
        assertSame(vertx, arc.instance(Vertx.class).get());
        // Each qualifier literal picks one group: the main qualifier must give the Vert.x event
        // loop group, and the boss qualifier must give the acceptor group.
        assertSame(vertx.getEventLoopGroup(), arc.instance(EventLoopGroup.class, MainEventLoopGroup.Literal.INSTANCE).get());
        assertSame(vertx.getAcceptorEventLoopGroup(),
                arc.instance(EventLoopGroup.class, BossEventLoopGroup.Literal.INSTANCE).get());
        // The empty anonymous subclass builds a runtime instance of the qualifier annotation for
        // the lookup.
        assertArrayEquals(new String[] { "a", "b" },
                arc.instance(String[].class, new AnnotationLiteral<CommandLineArguments>() {
                }).get());
        for (Class<?> type : List.of(SmallRyeManagedExecutor.class, BasicAuthenticationMechanism.class,
                GraphQLClientSupport.class, TenantConfigBean.class, DefaultTokenIntrospectionUserInfoCache.class,
                SmallRyeReactiveMessagingContext.class, QuteContext.class, BundleContext.class, JacksonConfigSupport.class)) {
            // For these beans only the type of the resolved instance is checked, not whether it is
            // the same object.
            assertTrue(type.isInstance(arc.instance(type).get()), type.getName());
        }
    }
}
