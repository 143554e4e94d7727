package io.quarkus.runner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Starts the service once, as GeneratedMain does, on a free port. */
class ApplicationImplTest {
    static ApplicationImpl app;
    static int port;

    @BeforeAll
    static void start() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty("quarkus.http.port", String.valueOf(port));
        System.setProperty("quarkus.http.cors", "true");
        System.setProperty("quarkus.http.cors.origins", "http://allowed.test");
        System.setProperty("quarkus.http.auth.permission.closed.paths", "/closed/*");
        System.setProperty("quarkus.http.auth.permission.closed.policy", "deny");
        System.setProperty("quarkus.http.limits.max-body-size", "1K");
        app = new ApplicationImpl();
        app.start(new String[] { "a", "b" });
    }

    @AfterAll
    static void stop() {
        app.stop();
    }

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
        assertTrue(send(request("/")).body().contains("<h1>http-service</h1>"));
        assertEquals(404, send(request("/nope")).statusCode());
    }

    @Test
    void healthEndpointsReportUp() throws Exception {
        for (String path : new String[] { "", "/live", "/ready", "/group", "/well", "/started" }) {
            HttpResponse<String> health = send(request("/q/health" + path));
            assertEquals(200, health.statusCode(), path);
            assertTrue(health.headers().firstValue("content-type").get().startsWith("application/json"));
            assertTrue(health.body().contains("\"status\": \"UP\""), path);
            assertEquals(path.isEmpty() || path.equals("/ready"), health.body().contains("Graceful Shutdown"), path);
        }
    }

    @Test
    void filtersAnswerCorsThenDenyClosedPathsAndPassOthers() throws Exception {
        HttpResponse<String> allowed = send(preflight("http://allowed.test"));
        assertEquals("http://allowed.test", allowed.headers().firstValue("access-control-allow-origin").get());
        assertTrue(send(preflight("http://other.test")).headers().firstValue("access-control-allow-origin").isEmpty());
        // No identity store: the basic mechanism is dropped and the anonymous caller gets 403, as in Quarkus.
        assertEquals(403, send(request("/closed/page")).statusCode());
        assertEquals(200, send(request("/index.html")).statusCode());
    }

    static HttpRequest.Builder preflight(String origin) {
        return request("/").method("OPTIONS", HttpRequest.BodyPublishers.noBody()).header("Origin", origin)
                .header("Access-Control-Request-Method", "GET");
    }

    @Test
    void rejectsBodyOverLimit() throws Exception {
        assertEquals(413, send(request("/").POST(HttpRequest.BodyPublishers.ofString("x".repeat(2048)))).statusCode());
    }
}
