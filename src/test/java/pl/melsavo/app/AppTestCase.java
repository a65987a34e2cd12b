package pl.melsavo.app;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.support.ServerConfig;
import pl.melsavo.app.accessors.PublicTransportHistoryAccessor;
import pl.melsavo.app.utils.Constants;
import stub.server.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs each test under Robolectric with the server stand-in on loopback and the app pointed at it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestCase {
    protected static final String USER = "jan.kowalski@example.com";
    protected static final String PASSWORD = "Haslo123";

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        ServerConfig.setOverrideUrl(server.baseUrl());
        // Each test is a new app process: it pays from the balance until the server says otherwise, and reads its
        // ticket history from this test's files (both kept in statics).
        Constants.defaultPaymentMethod = "MELSAVO";
        Field history = PublicTransportHistoryAccessor.class.getDeclaredField("instance");
        history.setAccessible(true);
        history.set(null, null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Runs the main looper (and the background tasks it waits for) until the condition holds: at least 300 rounds,
     * and on a slow machine as long as 30 s have not passed.
     */
    public void waitUntil(BooleanSupplier condition) {
        long deadline = System.nanoTime() + 30_000_000_000L;
        for (int i = 0; (i < 300 || System.nanoTime() < deadline) && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
