/*
 * Points the app's OkHttpUtils client at a local MockWebServer and lets tests wait until the app's
 * calls have finished. start must run before drain, since drain reads the client that start
 * stores. Each start replaces the global client.
 */
package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.mockwebserver.MockWebServer;

/**
 * Answers the maker's backend in tests: every request's scheme, host and port are rewritten to a
 * MockWebServer on this machine through OkHttpUtils.initClient.
 */
public final class Backend {
    private static OkHttpClient client;

    public static MockWebServer start() throws IOException {
        final MockWebServer server = new MockWebServer();
        server.start();
        client = new OkHttpClient.Builder().addInterceptor(chain -> {
            Request request = chain.request();
            // Only scheme, host and port change; path and query stay, so tests can assert the path
            // the app asked for.
            HttpUrl url = request.url().newBuilder().scheme("http")
                    .host(server.getHostName()).port(server.getPort()).build();
            return chain.proceed(request.newBuilder().url(url).build());
        }).build();
        OkHttpUtils.initClient(client);
        return server;
    }

    /** Waits until no call is in flight, then runs the callbacks posted to the main looper. */
    public static void drain() throws InterruptedException {
        // Waits at most 1000 × 10 ms, about 10 s, counting only this dispatcher's running calls; a
        // call still running after that is left as it is.
        for (int i = 0; i < 1000 && client.dispatcher().runningCallsCount() > 0; i++) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
