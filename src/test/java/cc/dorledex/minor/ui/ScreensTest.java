/*
 * Robolectric tests for screens: the notification VPN switch, the web page screen and its title
 * extraction, and link routing through UrlAty. The switch test wires a real VpnNotifyService into
 * bindService and follows each hop by hand. The toggle starts the service, the service's
 * onStartCommand starts MainActivity, and MainActivity drives the engine, whose state is polled
 * with the inherited waitFor. The web tests check the loaded URL and the title and feed page HTML
 * to the JavaScript bridge directly. The link tests expect UrlAty to finish at once after starting
 * at most one screen.
 */
package cc.dorledex.minor.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.SwitchCompat;
import android.webkit.WebView;
import android.widget.TextView;

import cc.dorledex.minor.AppRun;
import cc.dorledex.minor.InVpnApplication;
import cc.dorledex.minor.R;
import cc.dorledex.minor.UrlAty;
import cc.dorledex.minor.common.ServiceApi;
import cc.dorledex.minor.common.util.AppConstants;
import cc.dorledex.minor.common.util.PrefUtil;
import cc.dorledex.minor.service.VpnNotifyService;
import cc.dorledex.minor.ui.line.LineManager;
import cc.dorledex.minor.ui.main.MainActivity;
import cc.dorledex.minor.ui.user.MineAty;

import com.wifiin.inesdk.INEControler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppRun {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void notificationSwitchStartsAndStopsTheVpn() throws Exception {
        // This setup runs before the switch screen is built, and with it in place the switch opens
        // checked.
        assertTrue(new ServiceApi().requestServerLines(app));
        PrefUtil.putString(app, "dialog_flag", "true");
        PrefUtil.putString(app, AppConstants.KEY_AUTO_SELECT_TAB, "TabUser");
        PrefUtil.saveSelectedLine(app, LineManager.getInstance().getLines("test").get(0));
        VpnNotifyService service = Robolectric.buildService(VpnNotifyService.class).create().get();
        // Binding VpnNotifyService returns the binder of the instance created here, so the screen
        // talks to that service.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, VpnNotifyService.class), service.onBind(new Intent()));
        final INEControler ine = InVpnApplication.getInstance().getIneControler();

        WidgetSwitchAty aty = Robolectric.buildActivity(WidgetSwitchAty.class).setup().get();
        SwitchCompat toggle = (SwitchCompat) aty.findViewById(R.id.id_notify_switch);
        assertTrue(toggle.isChecked());
        assertEquals(app.getString(R.string.line_notify_vpn_control_tile),
                ((TextView) aty.findViewById(R.id.actionbar_title)).getText().toString());
        // Turning the switch off and on queues two service intents: the first has the notification
        // service action, and the second carries cmd startVpn.
        toggle.setChecked(false);
        toggle.setChecked(true);
        assertEquals("cc.speedin.international.global.vpn.notification.service", shadowOf(aty).getNextStartedService().getAction());
        Intent started = shadowOf(aty).getNextStartedService();
        assertEquals("startVpn", started.getStringExtra("cmd"));
        // The service is driven by hand with that intent, and it in turn starts MainActivity with
        // cmd start_vpn.
        service.onStartCommand(started, 0, 1);
        Intent main = shadowOf(service).getNextStartedActivity();
        assertEquals("start_vpn", main.getStringExtra("cmd"));
        Robolectric.buildActivity(MainActivity.class, main).setup();
        // Building MainActivity from that intent moves the engine to state 2 and stores that the
        // notification switch is in use.
        waitFor(() -> ine.getINEState() == 2);
        assertTrue(PrefUtil.getBoolean(app, AppConstants.KEY_NOTIFICATION_USE_SWITCH, false));

        // Turning the switch off moves the engine to state 4 and clears the stored flag.
        toggle.setChecked(false);
        waitFor(() -> ine.getINEState() == 4);
        assertFalse(PrefUtil.getBoolean(app, AppConstants.KEY_NOTIFICATION_USE_SWITCH, true));
    }

    @Test
    public void webPageLoadsWithGivenOrPageTitleAndBackCloses() throws Exception {
        android.app.Activity caller = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // start passes the title and URL on to WebActivity, which loads the URL and shows the
        // given title.
        WebActivity.start(caller, "Help", "http://ws.service.example/help");
        Intent intent = shadowOf(caller).getNextStartedActivity();
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView view = (WebView) web.findViewById(R.id.web_activity_wb);
        assertEquals("http://ws.service.example/help", shadowOf(view).getLastLoadedUrl());
        TextView title = (TextView) web.findViewById(R.id.actionbar_title);
        assertEquals("Help", title.getText().toString());

        // Without a title extra, the screen takes its title from the page.
        Intent untitled = new Intent(app, WebActivity.class).putExtra("web_url", "http://ws.service.example/about");
        WebActivity second = Robolectric.buildActivity(WebActivity.class, untitled).setup().get();
        WebView secondView = (WebView) second.findViewById(R.id.web_activity_wb);
        // The HtmlViewer bridge is called directly with page HTML. setAccessible lets reflection
        // invoke it even if the bridge class is not public, and the <title> text reaches the
        // action bar asynchronously.
        Object bridge = shadowOf(secondView).getJavascriptInterface("HtmlViewer");
        Method showHtml = bridge.getClass().getMethod("showHTML", String.class);
        showHtml.setAccessible(true);
        showHtml.invoke(bridge, "<html><head><title>About us</title></head></html>");
        waitFor(() -> "About us".equals(((TextView) second.findViewById(R.id.actionbar_title)).getText().toString()));

        second.findViewById(R.id.actionbar_back_btn).performClick();
        assertTrue(second.isFinishing());
    }

    @Test
    public void extractBetweenFindsTextBetweenTags() {
        WebActivity web = new WebActivity();
        // With false, only the text between the tags is returned. With true, the tags are kept and
        // text outside them is dropped. Empty, missing or null input gives an empty string.
        assertEquals("T", web.extractBetween("<title>T</title>", "<title>", "</title>", false));
        assertEquals("<title>T</title>", web.extractBetween("x<title>T</title>y", "<title>", "</title>", true));
        assertEquals("", web.extractBetween("<title></title>", "<title>", "</title>", false));
        assertEquals("", web.extractBetween("no tags", "<title>", "</title>", false));
        assertEquals("", web.extractBetween(null, "<title>", "</title>", false));
    }

    /**
     * Opens UrlAty on a VIEW intent, checks that it finishes right away, and returns the activity
     * it started, or null if it started none.
     */
    private Intent openLink(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        UrlAty aty = Robolectric.buildActivity(UrlAty.class, view).create().get();
        assertTrue(aty.isFinishing());
        return shadowOf(aty).getNextStartedActivity();
    }

    @Test
    public void linksOpenTheScreenTheyName() {
        assertEquals(MyVipActivity.class.getName(), openLink("minor://vip").getComponent().getClassName());
        assertEquals(MineAty.class.getName(), openLink("minor://mine").getComponent().getClassName());
        // The url and title query values of a web link are URL-decoded into the web_url and
        // web_title extras.
        Intent web = openLink("minor://web?title=Price%20list&url=http%3A%2F%2Fws.service.example%2Fnews");
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://ws.service.example/news", web.getStringExtra("web_url"));
        assertEquals("Price list", web.getStringExtra("web_title"));
        // A plain http link is passed to the web screen as its URL.
        assertEquals("http://ws.service.example/a", openLink("http://ws.service.example/a").getStringExtra("web_url"));
        // An unknown minor link starts nothing.
        assertNull(openLink("minor://unknown?x=1"));
        // Even an intent without data makes UrlAty finish.
        UrlAty plain = Robolectric.buildActivity(UrlAty.class, new Intent(app, UrlAty.class)).create().get();
        assertTrue(plain.isFinishing());
    }
}
