/*
 * Starts SplashActivity and checks the start-up work against the test server: the app must
 * register once, sign in, fetch config, shop data, the managed line list and the default rule
 * file, and store the speed-test path. Only then should it open MainActivity and finish the
 * splash.
 */
package cc.dorledex.minor;

import android.content.Intent;

import cc.dorledex.minor.common.util.AppConstants;
import cc.dorledex.minor.common.util.PrefUtil;
import cc.dorledex.minor.common.util.UserManager;
import cc.dorledex.minor.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppRun {

    @Test
    public void splashRunsStartupAndOpensMain() throws Exception {
        final android.content.Context app = RuntimeEnvironment.getApplication();
        // setup() runs the splash through create, start and resume. The null check shows the next
        // screen is not opened straight away.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        // All the start-up requests run in the background, so the test polls until every one of
        // them has happened.
        waitFor(() -> UserManager.getInstance().isLoggedIn(app) && server.requestCount("client/config") > 0
                && server.requestCount("shop/goods") > 0 && server.requestCount("shop/home") > 0
                && !PrefUtil.getString(app, AppConstants.KEY_MANAGED_LINE_OTHER, "").isEmpty()
                && server.requestCount("rule_invpn/rules_default.rule") > 0);
        // Moves the main-thread clock on 300 ms so that the splash's delayed move to the main
        // screen runs.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
        // Exactly one register call, even though the app also signs in during start-up.
        assertEquals(1, server.requestCount("client/user/register"));
        // Only the end of the stored URL is compared, because the host part comes from the test
        // server.
        assertTrue(PrefUtil.getString(app, "speed_url_2", "").endsWith("/speed/test.bin"));
    }
}
