/*
 * Robolectric tests that run background jobs against the test server inherited from AppRun: rule
 * downloads and reading them back for a chosen line, the speed probe and its analytics event, and
 * the accelerated-app list. The tests work through shared singletons (LineManager,
 * AccelerateAppManager and the application's engine controller), so state set in one step is read
 * in the next. The rules test must fetch server lines before it selects a line. Asynchronous work
 * is awaited with the inherited waitFor rather than stepped by hand.
 */
package cc.dorledex.minor.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;

import cc.dorledex.minor.AppRun;
import cc.dorledex.minor.InVpnApplication;
import cc.dorledex.minor.common.ServiceApi;
import cc.dorledex.minor.entity.AppInfo;
import cc.dorledex.minor.entity.VpnLine;
import cc.dorledex.minor.ui.intelligentmodel.AccelerateAppManager;
import cc.dorledex.minor.ui.line.LineManager;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest extends AppRun {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void ruleFilesAreDownloadedOnceADayAndReadBackAtConnect() throws Exception {
        // Server lines must load before LineManager can hand out the test line used below.
        assertTrue(new ServiceApi().requestServerLines(app));
        new ServiceApi().downloadRules(app);
        assertEquals(1, server.requestCount("rule_invpn/rules_default.rule"));
        // Two calls in a row still leave a single request for the tw rule file, so the second call
        // reuses what the first stored.
        new ServiceApi().downloadRules(app);
        assertEquals(1, server.requestCount("rule_invpn/rules_tw.rule"));
        // The downloaded rules end up in the database file at DB_PATH_FORMAT under the app data
        // directory.
        assertTrue(new File(String.format(AppConstants.DB_PATH_FORMAT, app.getApplicationInfo().dataDir)).isFile());

        VpnLine vipLine = LineManager.getInstance().getLines("test").get(2);
        PrefUtil.saveSelectedLine(app, vipLine);
        String rule = PrefUtil.getRule(app, InVpnApplication.getInstance().getIneControler());
        assertTrue(rule.contains("dns-server = 1.0.0.1"));
        assertEquals(rule, InVpnApplication.getInstance().getIneControler().getRule());
    }

    @Test
    public void speedTestDownloadsTheProbeFileAndSetsTheNextDay() throws Exception {
        // Fetching the probe URL stores it under speed_url_2 asynchronously and sets
        // speed_url_download_time to a moment later than now.
        new ServiceApi().measureSpeedUrl(app, ServicePath.UrlTypeEnum.Probe);
        waitFor(() -> !PrefUtil.getString(app, "speed_url_2", "").isEmpty());
        assertTrue(PrefUtil.getLong(app, "speed_url_download_time", 0) > System.currentTimeMillis());
        // Tracked events are collected in a concurrent map because tracking finishes
        // asynchronously and is awaited with waitFor.
        final Map<String, JSONObject> events = new ConcurrentHashMap<>();
        SensorsDataAPI.sharedInstance(app).setTrackEventCallBack((event, properties) -> {
            events.put(event, properties);
            return true;
        });
        long before = System.currentTimeMillis();
        // The result key speed_type_after_vpn must get a timestamp at least one day (86400000 ms)
        // after the start, and the probe file must be fetched exactly once.
        new SpeedTester(app, false, false).startSpeedTest(null, null, "speed_type_after_vpn");
        waitFor(() -> PrefUtil.getLong(app, "speed_type_after_vpn", 0) > 0);
        assertEquals(1, server.requestCount("speed/test.bin"));
        assertTrue(PrefUtil.getLong(app, "speed_type_after_vpn", 0) >= before + 86400000L);
        // The DailTest event must name the stored probe URL and report a download speed.
        waitFor(() -> events.containsKey("DailTest"));
        assertEquals(PrefUtil.getString(app, "speed_url_2", ""), events.get("DailTest").getString("download_url"));
        assertTrue(events.get("DailTest").has("download_speed"));
    }

    /**
     * Registers a launcher activity for a package, so the package manager lists it as an installed
     * app with the given label.
     */
    private void install(String packageName, String label) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        info.nonLocalizedLabel = label;
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, info);
    }

    @Test
    public void acceleratedAppsAreListedSavedAndHandedToTheEngine() {
        install("org.example.mail", "Mail");
        install("org.example.maps", "Maps");
        install("org.example.news", "News");
        // Clearing the cache makes the manager rebuild its list; the size of 4 means one entry is
        // listed beyond the three installed here.
        AccelerateAppManager manager = AccelerateAppManager.getInstance();
        manager.clearCache();
        assertTrue(manager.loadInstalledApps(app));
        assertEquals(4, manager.getInstalledApps().size());
        // searchApps matches by name, and for Ma the second hit is Maps.
        AppInfo maps = manager.searchApps("Ma").get(1);
        assertEquals("Maps", maps.getAppName());
        manager.addAcceleratedApp(app, maps);
        // Adding the same package again through a new AppInfo still leaves a single entry for the
        // engine.
        manager.addAcceleratedApp(app, new AppInfo("Maps", "org.example.maps"));
        assertEquals(Collections.singletonList("org.example.maps"),
                InVpnApplication.getInstance().getIneControler().getAcceleratedApps());
        // The saved JSON holds sortKey 0, while the entry returned by a later search has sortKey
        // 1.
        assertEquals("[{\"appName\":\"Maps\",\"packageName\":\"org.example.maps\",\"sortKey\":0}]",
                PrefUtil.getString(app, "accelerate_app_list", ""));
        assertEquals(1, manager.searchApps("Ma").get(1).getSortKey());
        // Removing the app empties the engine's list again.
        manager.removeAcceleratedApp(app, maps);
        assertEquals(Collections.emptyList(), InVpnApplication.getInstance().getIneControler().getAcceleratedApps());
    }
}
