/*
 * Checks the dialogs MainActivity shows around launch and disconnect: update offers from the
 * version check, forced updates, and the rating flow after a VPN session. The version tests set
 * the server's versions before launch and wait on the version request count. The rating tests call
 * connectAndDisconnect, which saves a line, connects and disconnects, and can backdate the
 * usage-day preferences so that the disconnect counts as a second day in a row. The rating dialogs
 * are fragments, found by tag once the fragment manager holds them.
 */
package cc.dorledex.minor.ui.main;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;

import cc.dorledex.minor.AppRun;
import cc.dorledex.minor.InVpnApplication;
import cc.dorledex.minor.R;
import cc.dorledex.minor.common.ServiceApi;
import cc.dorledex.minor.common.util.AppConstants;
import cc.dorledex.minor.common.util.PrefUtil;
import cc.dorledex.minor.ui.line.LineManager;
import cc.dorledex.minor.view.sweetalert.CommonDlg;
import cc.dorledex.minor.view.sweetalert.MainTabDialog;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.wifiin.inesdk.INEControler;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainDialogsTest extends AppRun {

    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void newerVersionOffersUpdateAndIgnoreIsRemembered() throws Exception {
        server.setVersions("2.0.5.0", "2.0.0.0");
        final MainActivity main = launch();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MainTabDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The sure button opens the download link given by the server.
        dialog.findViewById(R.id.id_tab_sure).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals("http://ws.service.example/download/minor.apk", open.getDataString());

        // Ignoring stores the offered version; ShadowDialog.reset clears the old dialog, so the
        // null check only sees a dialog from the second launch, which makes its version request
        // but shows nothing.
        dialog.findViewById(R.id.id_tab_ignore).performClick();
        assertEquals("2.0.5.0", PrefUtil.getString(app, AppConstants.KEY_IGNORE_CHECK_UPDATE, ""));
        ShadowDialog.reset();
        launch();
        waitFor(() -> server.requestCount("client/version") == 2);
        waitFor(() -> true);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void versionBelowMinimumForcesUpdate() throws Exception {
        server.setVersions("2.0.5.0", "2.0.5.0");
        // A free authority is stored before launch; the forced update empties it, and the "x"
        // default below shows that the key now holds "" rather than being absent.
        PrefUtil.putString(app, AppConstants.KEY_FREE_VPN_AUTHORITY_INFO, "{\"vpnAccount\":\"a\",\"vpnPassword\":\"b\"}");
        launch();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonDlg);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Not cancelable, so the back key cannot dismiss the forced update.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("", PrefUtil.getString(app, AppConstants.KEY_FREE_VPN_AUTHORITY_INFO, "x"));
    }

    @Test
    public void sameVersionShowsNothing() throws Exception {
        // Without setVersions, one version request leads to no dialog.
        launch();
        waitFor(() -> server.requestCount("client/version") == 1);
        waitFor(() -> true);
        assertNull(ShadowDialog.getLatestDialog());
    }

    private MainActivity connectAndDisconnect(boolean secondDay) throws Exception {
        assertTrue(new ServiceApi().requestServerLines(app));
        PrefUtil.putString(app, "dialog_flag", "true");
        PrefUtil.putString(app, AppConstants.KEY_AUTO_SELECT_TAB, "TabUser");
        PrefUtil.saveSelectedLine(app, LineManager.getInstance().getLines("test").get(0));
        if (secondDay) {
            // Whole days since the epoch, minus one, marks yesterday as the last use day; for
            // example, 19,000 days gives 18,999. With a streak of 1 stored, today's disconnect
            // counts as the second serial day.
            PrefUtil.putLong(app, "last_use_vpn_day", System.currentTimeMillis() / (1000 * 3600 * 24) - 1);
            PrefUtil.putInt(app, "serial_use_vpn_days", 1);
        }
        final INEControler ine = InVpnApplication.getInstance().getIneControler();
        MainActivity main = launch();
        main.findViewById(R.id.id_iv_vpn_btn).performClick();
        waitFor(() -> ine.getINEState() == 2);
        main.findViewById(R.id.id_iv_vpn_btn).performClick();
        waitFor(() -> ine.getINEState() == 4);
        return main;
    }

    private DialogFragment fragment(MainActivity main, String tag) throws Exception {
        // Polls until the tagged fragment is added, because the rating dialogs only appear after
        // the disconnect.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void fiveStarsOpenTheStorePage() throws Exception {
        final Map<String, JSONObject> events = new ConcurrentHashMap<>();
        // Records each tracked analytics event by name with its properties, so the ReviewPopup
        // event can be checked later.
        SensorsDataAPI.sharedInstance(app).setTrackEventCallBack((event, properties) -> {
            events.put(event, properties);
            return true;
        });
        final MainActivity main = connectAndDisconnect(true);
        DialogFragment praise = fragment(main, "praiseFrag");
        // The fifth star opens the store page and saves 5 as the last praise level; the
        // ReviewPopup event records stars 5 and feedback false.
        praise.getDialog().findViewById(R.id.id_iv_start_e).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("https://play.google.com/store/apps/details?id=cc.dorledex.minor",
                shadowOf(main).getNextStartedActivity().getDataString());
        assertEquals(5, PrefUtil.getInt(app, "last_praise_level", 0));
        waitFor(() -> events.containsKey("ReviewPopup"));
        assertEquals(5, events.get("ReviewPopup").getInt("stars"));
        assertFalse(events.get("ReviewPopup").getBoolean("feedback"));
    }

    @Test
    public void fewStarsLeadToFeedback() throws Exception {
        final MainActivity main = connectAndDisconnect(true);
        // Star b leads to the feedback fragment, whose button sends a SENDTO mail intent; 2 is
        // saved as the praise level.
        fragment(main, "praiseFrag").getDialog().findViewById(R.id.id_iv_start_b).performClick();
        DialogFragment feedback = fragment(main, "feedbackFrag");
        feedback.getDialog().findViewById(R.id.id_tv_go_feedback).performClick();
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@mail.example", mail.getDataString());
        assertEquals(2, PrefUtil.getInt(app, "last_praise_level", 0));
    }

    @Test
    public void disconnectOnFirstDayAsksForNoRating() throws Exception {
        // Without backdating, the disconnect starts a streak of 1 and no praise fragment is ever
        // added.
        MainActivity main = connectAndDisconnect(false);
        waitFor(() -> true);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("praiseFrag"));
        assertEquals(1, PrefUtil.getInt(app, "serial_use_vpn_days", 0));
    }
}
