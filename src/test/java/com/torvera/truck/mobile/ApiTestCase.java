package com.torvera.truck.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the app under Robolectric against a MockWebServer at the API setting (api.url, set by the
 * pom to this machine). Answers are given per path; each request is kept in order.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ApiTestCase {

    protected MockWebServer server;
    private final Map<String, List<MockResponse>> answers = new HashMap<>();

    @Before
    public void startServer() throws IOException {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The query string is dropped, so answers are keyed by path alone.
                String path = request.getPath().split("\\?")[0];
                synchronized (answers) {
                    List<MockResponse> list = answers.get(path);
                    if (list == null || list.isEmpty()) {
                        // A path with no answer gets a 404 rather than hanging.
                        return new MockResponse().setResponseCode(404);
                    }
                    // Answers are handed out in turn, and the last one is kept and repeated from
                    // then on.
                    return list.size() > 1 ? list.remove(0) : list.get(0);
                }
            }
        });
        // test.api.port must be set as a system property; if it is missing, unboxing the null port
        // throws.
        server.start(InetAddress.getByName("127.0.0.1"), Integer.getInteger("test.api.port"));
    }

    @After
    public void stopServer() throws IOException {
        server.shutdown();
    }

    /** Answers the path with this JSON; several calls for one path answer in turn, the last one from then on. */
    protected void answer(String path, String json) {
        synchronized (answers) {
            answers.computeIfAbsent(path, k -> new ArrayList<>()).add(new MockResponse().setBody(json));
        }
    }

    /** The next request the server got, or fails after five seconds; the main looper runs meanwhile. */
    protected RecordedRequest next() throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            // A short poll lets the main looper run between tries, since its callbacks may be what
            // sends the request.
            RecordedRequest request = server.takeRequest(10, TimeUnit.MILLISECONDS);
            if (request != null) {
                return request;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError("no request reached the server");
    }

    /** The next request to this path, passing over others. */
    protected RecordedRequest next(String path) throws InterruptedException {
        // There is no limit of its own: it ends only through next()'s timeout, and each call to
        // next() has a fresh five seconds.
        while (true) {
            RecordedRequest request = next();
            if (request.getPath().split("\\?")[0].equals(path)) {
                return request;
            }
        }
    }

    /** Runs the main looper until the condition holds, or fails after five seconds. */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more run after the condition holds, to carry out whatever it made due.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sends, then leaves the screen, with every answer held back; then lets this answer through
     * and runs the main looper until it has reached the app. Returns what the app threw on its way.
     */
    protected List<Throwable> answeredAfterLeaving(Step send, Step leave, String json) throws Exception {
        CountDownLatch left = new CountDownLatch(1);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // Every request waits here until the screen has been left, so no answer arrives
                // early.
                left.await();
                // This dispatcher replaces the per-path answers for the rest of the test.
                return new MockResponse().setBody(json);
            }
        });
        List<Throwable> thrown = new ArrayList<>();
        // Errors RxJava cannot deliver, such as those for a screen that is already gone, are
        // collected here instead of crashing.
        RxJavaPlugins.setErrorHandler(thrown::add);
        AtomicInteger delivered = new AtomicInteger();
        // Each scheduled task is wrapped so that tasks finishing on the main looper are counted as
        // deliveries.
        RxJavaPlugins.setScheduleHandler(task -> () -> {
            try {
                task.run();
            } finally {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    delivered.incrementAndGet();
                }
            }
        });
        try {
            send.run();
            leave.run();
            // The count is reset so that only deliveries after the answer is released are counted.
            delivered.set(0);
            left.countDown();
            await(() -> delivered.get() > 0);
        } finally {
            // The RxJava hooks are restored even when a step or the wait fails.
            RxJavaPlugins.reset();
        }
        return thrown;
    }

    protected interface Step {
        void run() throws Exception;
    }
}
