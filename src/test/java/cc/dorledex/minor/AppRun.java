package cc.dorledex.minor;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.server.BackendServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh server stand-in that the app reaches through its proxy setting.
 */
public abstract class AppRun {

    protected BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start().useAsProxy();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Lets the main thread run posted work, its clock moving with real time, until the condition holds (10 s at most).
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            if (condition.call()) return;
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }
}
