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
}
