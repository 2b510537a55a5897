/*
 * Drives MainActivity under Robolectric against the backend server inherited from AppRun, checking
 * the connect button, the DNS choice, the line sheet, VIP gating, engine status codes and retrying
 * a failed line load. Before every test, loadLines fetches the server lines and rules and marks
 * the first-connect prompt as seen, so most tests connect on a single click. Each test writes
 * preferences, launches the activity, clicks views and then polls with waitFor until the INE
 * controller's state or the UI matches. In these tests, engine state 2 goes with the disconnect
 * label and state 4 with the launch label.
 */
package cc.dorledex.minor.ui.main;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cc.dorledex.minor.AppRun;
import cc.dorledex.minor.InVpnApplication;
import cc.dorledex.minor.R;
import cc.dorledex.minor.common.ServiceApi;
import cc.dorledex.minor.common.util.AppConstants;
import cc.dorledex.minor.common.util.PrefUtil;
import cc.dorledex.minor.common.util.UserManager;
import cc.dorledex.minor.db.LocalDataStore;
import cc.dorledex.minor.entity.VpnLine;
import cc.dorledex.minor.ui.MyVipActivity;
import cc.dorledex.minor.ui.line.LineManager;
import cc.dorledex.minor.ui.login.LoginManager;
import cc.dorledex.minor.ui.user.LogInActivity;
import cc.dorledex.minor.ui.user.ReLoginActivity;
import cc.dorledex.minor.view.sweetalert.CommonDlg;
import cc.dorledex.minor.view.sweetalert.MainTabDialog;

import com.wifiin.inesdk.INEControler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppRun {

    /**
     * The Robolectric application context, used for every preference write and string lookup
     * below.
     */
    private Context app;
    /**
     * The VPN engine controller owned by the application; tests read its state and its last
     * connect parameters from it.
     */
    private INEControler ine;

    @Before
    public void loadLines() {
        app = RuntimeEnvironment.getApplication();
        ine = InVpnApplication.getInstance().getIneControler();
        // line(index) reads the lines loaded here from LineManager, so if this request fails,
        // setup fails for every test in the class.
        assertTrue(new ServiceApi().requestServerLines(app));
        // The downloaded rules give the normaldns result that the first test expects;
        // lineWithoutRuleFileUsesSystemDns clears them to get systemdns instead.
        new ServiceApi().downloadRules(app);
        // With the flag set to "true", a button click connects without a prompt;
        // firstConnectShowsLinePromptOnce sets it back to "false" to get the dialog.
        PrefUtil.putString(app, "dialog_flag", "true");
    }

    /**
     * Takes a line by its position in the "test" list that loadLines filled.
     */
    private VpnLine line(int index) {
        return LineManager.getInstance().getLines("test").get(index);
    }

    private void chooseLine(VpnLine line) {
        // "TabUser" makes launch connect to the saved line; the smart-choice tests use "TabOther"
        // with a group id instead.
        PrefUtil.putString(app, AppConstants.KEY_AUTO_SELECT_TAB, "TabUser");
        PrefUtil.saveSelectedLine(app, line);
    }

    private MainActivity launch() {
        // setup() runs create, start and resume, so the views exist and the startup requests have
        // begun by the time this returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private String buttonText(MainActivity main) {
        // The label on the main VPN button is how these tests follow the connect state in the UI.
        return ((Button) main.findViewById(R.id.id_iv_vpn_btn)).getText().toString();
    }

    @Test
    public void buttonConnectsWithRuleDnsThenDisconnects() throws Exception {
        chooseLine(line(0));
        final MainActivity main = launch();
        // Waits for exactly one messages request and one version request, so the label is checked
        // after the startup work has run.
        waitFor(() -> server.requestCount("client/user/messages") == 1 && server.requestCount("client/version") == 1);
        assertEquals(app.getString(R.string.launch), buttonText(main));
        main.findViewById(R.id.id_iv_vpn_btn).performClick();
        // The label changes to connecting at the moment of the click, before the engine reports
        // any state.
        assertEquals(app.getString(R.string.connecting), buttonText(main));
        waitFor(() -> ine.getINEState() == 2 && app.getString(R.string.disconnect).equals(buttonText(main)));
        // The DNS and DNS type come from the engine's connect parameters, which reflect the rules
        // downloaded in setup.
        assertEquals("168.95.1.1", ine.getConnectParam().getDns());
        assertEquals("normaldns", ine.getConnectParam().getDnsType());
        // Exactly one call to the free-authority endpoint was made for this connect.
        assertEquals(1, server.requestCount("vpn/authority/free"));
        assertEquals("Taiwan ·1", ((TextView) main.findViewById(R.id.id_tv_current_line)).getText().toString());

        // A second click on the same button disconnects, and it also clears the application's
        // static connected flag.
        main.findViewById(R.id.id_iv_vpn_btn).performClick();
        waitFor(() -> ine.getINEState() == 4 && app.getString(R.string.launch).equals(buttonText(main)));
        assertFalse(InVpnApplication.isVpnConnected);
    }

    @Test
    public void lineWithoutRuleFileUsesSystemDns() throws Exception {
        new LocalDataStore(app).filterLineRules(new HashMap<String, VpnLine>());
        chooseLine(line(0));
        MainActivity main = launch();
        main.findViewById(R.id.id_iv_vpn_btn).performClick();
        waitFor(() -> ine.getINEState() == 2);
        assertEquals("8.8.8.8", ine.getConnectParam().getDns());
        assertEquals("systemdns", ine.getConnectParam().getDnsType());
    }

    @Test
    public void firstConnectShowsLinePromptOnce() throws Exception {
        // With the flag at "false", the click shows a MainTabDialog instead of connecting;
        // confirming the dialog connects and writes "true" back, so the prompt appears only once.
        PrefUtil.putString(app, "dialog_flag", "false");
        chooseLine(line(0));
        MainActivity main = launch();
        main.findViewById(R.id.id_iv_vpn_btn).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof MainTabDialog);
        prompt.findViewById(R.id.id_tab_sure).performClick();
        waitFor(() -> ine.getINEState() == 2);
        assertEquals("true", PrefUtil.getString(app, "dialog_flag", ""));
    }

    private RecyclerView openSheet(MainActivity main) throws Exception {
        // Opens the line sheet and then lays the list out at a fixed 480x1600; without an explicit
        // measure and layout, the RecyclerView has no view holders to find.
        main.findViewById(R.id.id_rl_line_switch).performClick();
        final RecyclerView recycler = (RecyclerView) main.findViewById(R.id.id_recycler_line);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 1600);
        return recycler;
    }

    private View row(RecyclerView recycler, int position) {
        // Lays the list out again before every lookup, because expanding a group changes the item
        // count; a position that is not laid out gives a null holder, and reading itemView then
        // throws.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 1600);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void sheetShowsGroupsExpandsAndConnectsTappedFreeLine() throws Exception {
        // No line is saved before launch, so any connect here comes only from tapping a row.
        final MainActivity main = launch();
        RecyclerView recycler = openSheet(main);
        // Collapsed, the list holds two group rows; expanding group 0 adds one line row, for three
        // in all, and that line sits at position 1 just under its header.
        assertEquals(2, recycler.getAdapter().getItemCount());
        assertEquals("Taiwan", ((TextView) row(recycler, 0).findViewById(R.id.id_tv_group_name)).getText().toString());
        row(recycler, 0).findViewById(R.id.id_rl_group_switch).performClick();
        assertEquals(3, recycler.getAdapter().getItemCount());
        row(recycler, 1).findViewById(R.id.id_item_rl_line_content).performClick();
        waitFor(() -> ine.getINEState() == 2);
        // Tapping the line saves it as the selected line as well as connecting to it.
        assertEquals(line(0), PrefUtil.getSelectedLine(app));
        assertEquals("Taiwan ·1", ((TextView) main.findViewById(R.id.id_tv_current_line)).getText().toString());
    }

    @Test
    public void vipLineSendsSignedOutUserToSignInAndNonVipToVipPage() throws Exception {
        MainActivity main = launch();
        RecyclerView recycler = openSheet(main);
        // With group 1 expanded, the rows from 2 onward are its lines, so row 3 is the second line
        // of that group.
        row(recycler, 1).findViewById(R.id.id_rl_group_switch).performClick();
        row(recycler, 3).findViewById(R.id.id_item_rl_line_content).performClick();
        // Signed out, tapping that line starts LogInActivity instead of connecting.
        assertEquals(LogInActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // With a user id stored, the same tap opens MyVipActivity instead; the engine is still at
        // state 4, so neither tap connected.
        PrefUtil.putLong(app, AppConstants.KEY_LOGIN_USER_ID, 7L);
        row(recycler, 3).findViewById(R.id.id_item_rl_line_content).performClick();
        assertEquals(MyVipActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(4, ine.getINEState());
    }

    @Test
    public void groupRowPicksLineOfThatGroup() throws Exception {
        server.line(2).addProperty("host", "127.0.0.1");
        MainActivity main = launch();
        RecyclerView recycler = openSheet(main);
        // Tapping a group title rather than a line picks a line from that group: 1601 is stored as
        // the auto group id, and the selected line belongs to it with mode 0.
        row(recycler, 1).findViewById(R.id.id_item_rl_line_title).performClick();
        waitFor(() -> ine.getINEState() == 2);
        assertEquals(1601, PrefUtil.getInt(app, "KEY_AUTO_GROUP_ID", 0));
        assertEquals(1601, PrefUtil.getSelectedLine(app).getGroupId());
        assertEquals(0, PrefUtil.getSelectedLine(app).getMode());

        // Once the server marks that line as auto, selectAutoLine for the same group returns it
        // with mode 1, so the mode follows the server's auto property.
        server.line(2).addProperty("auto", 1);
        final AtomicReference<VpnLine> chosen = new AtomicReference<>();
        LineManager.getInstance().selectAutoLine(app, 1601, (result, line) -> chosen.set(line));
        waitFor(() -> chosen.get() != null);
        assertEquals(1, chosen.get().getMode());
    }

    @Test
    public void smartChoiceWithServerDownShowsBadNet() throws Exception {
        // "TabOther" with a stored group id makes the button pick a line for group 1611 instead of
        // using a saved one.
        PrefUtil.putString(app, AppConstants.KEY_AUTO_SELECT_TAB, "TabOther");
        PrefUtil.putInt(app, "KEY_AUTO_GROUP_ID", 1611);
        MainActivity main = launch();
        // The server is stopped after launch, so only the pick made on the click fails; the result
        // is the bad-network toast, and the engine stays at state 4.
        server.stop();
        main.findViewById(R.id.id_iv_vpn_btn).performClick();
        waitFor(() -> app.getString(R.string.common_bad_net).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(4, ine.getINEState());
    }

    @Test
    public void smartChoiceWithUnknownGroupAsksToChoose() throws Exception {
        PrefUtil.putString(app, AppConstants.KEY_AUTO_SELECT_TAB, "TabOther");
        // Group id 99 gives no line to pick, so the click only asks the user to choose first.
        PrefUtil.putInt(app, "KEY_AUTO_GROUP_ID", 99);
        MainActivity main = launch();
        main.findViewById(R.id.id_iv_vpn_btn).performClick();
        waitFor(() -> app.getString(R.string.please_first_choose).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void broadcastsAndStartCommandDriveTheVpn() throws Exception {
        // The "start_vpn" extra asks the activity to connect as soon as it launches.
        Intent start = new Intent(app, MainActivity.class).putExtra("cmd", "start_vpn");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, start).setup();
        View sheet = controller.get().findViewById(R.id.bottom_sheet);
        // No line has been saved yet, so the start command leaves the line sheet expanded instead
        // of connecting.
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(sheet).getState());
        controller.destroy();

        chooseLine(line(0));
        // A fresh instance with the same start intent now has a saved line, so it connects.
        controller = Robolectric.buildActivity(MainActivity.class, start).setup();
        waitFor(() -> ine.getINEState() == 2);
        // The broadcasts are scoped to the app's package; stop brings the engine to state 4 and
        // start brings it back to 2 while the activity is alive.
        app.sendBroadcast(new Intent(AppConstants.ACTION_STOP_VPN).setPackage(app.getPackageName()));
        waitFor(() -> ine.getINEState() == 4);
        app.sendBroadcast(new Intent(AppConstants.ACTION_START_VPN).setPackage(app.getPackageName()));
        waitFor(() -> ine.getINEState() == 2);
        controller.destroy();
    }

    @Test
    public void engineCodesShowTheirMessagesAndRoutes() throws Exception {
        final MainActivity main = launch();
        VpnStateNotifier notifier = VpnStateNotifier.getInstance();
        // The notifier is called directly rather than through the engine: 3004 maps to its own
        // string, and 3030 gives a fixed text with the code in brackets.
        notifier.vpnStartError(3004, "no line");
        waitFor(() -> app.getString(R.string.ine_err_3004).equals(ShadowToast.getTextOfLatestToast()));
        notifier.proxyServerStatusChanged(3030, "proxy");
        waitFor(() -> "Proxy server error (3030)".equals(ShadowToast.getTextOfLatestToast()));
        // 3036 falls into the hurry-feedback string, formatted with the code.
        notifier.proxyServerStatusChanged(3036, "other");
        waitFor(() -> app.getString(R.string.ine_err_hurry_feedback, "3036").equals(ShadowToast.getTextOfLatestToast()));

        // 3031 starts ReLoginActivity with its string in the "msg" extra instead of showing a
        // toast.
        notifier.proxyServerStatusChanged(3031, "elsewhere");
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent relogin = shadowOf(main).getNextStartedActivity();
        assertEquals(ReLoginActivity.class.getName(), relogin.getComponent().getClassName());
        assertEquals(app.getString(R.string.ine_err_3031), relogin.getStringExtra("msg"));

        notifier.proxyServerStatusChanged(3034, "no vip");
        // Waits until the dialog is both a CommonDlg and showing before clicking; its confirm
        // button opens MyVipActivity.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonDlg && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.id_dlg_confirm).performClick();
        assertEquals(MyVipActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ignoredAndUnforwardedCodesChangeNothing() throws Exception {
        chooseLine(line(0));
        final MainActivity main = launch();
        main.findViewById(R.id.id_iv_vpn_btn).performClick();
        waitFor(() -> ine.getINEState() == 2 && app.getString(R.string.disconnect).equals(buttonText(main)));
        // Toasts are reset after the connect, so the null check below sees only what these three
        // codes produce.
        ShadowToast.reset();
        // None of these three codes may disconnect, change the button label or show a toast.
        VpnStateNotifier.getInstance().proxyServerStatusChanged(3043, "ignored");
        VpnStateNotifier.getInstance().proxyServerStatusChanged(3037, "not forwarded");
        VpnStateNotifier.getInstance().vpnStartError(3008, "not forwarded");
        // The condition is always true, so this call only gives waitFor its own pass before the
        // checks below.
        waitFor(() -> true);
        assertEquals(2, ine.getINEState());
        assertEquals(app.getString(R.string.disconnect), buttonText(main));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noAuthorityGives4000() throws Exception {
        chooseLine(line(0));
        MainActivity main = launch();
        // The server is stopped between launch and click, so the connect fails when it fetches
        // authority; this is shown with the 4000 string, and the engine stays at state 4.
        server.stop();
        main.findViewById(R.id.id_iv_vpn_btn).performClick();
        waitFor(() -> app.getString(R.string.ine_err_4000).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(4, ine.getINEState());
    }

    @Test
    public void vipMemberConnectsVipLineWithVipAuthority() throws Exception {
        final AtomicInteger status = new AtomicInteger();
        // Signs in by device first, then the server grants VIP until one day from now (86,400,000
        // ms later), and the user info is refreshed until isVip reads true.
        LoginManager.getInstance().login(app, (code, msg) -> status.set(code));
        waitFor(() -> status.get() != 0);
        server.makeVip(PrefUtil.getString(app, AppConstants.KEY_LOGIN_USER_NAME, ""), System.currentTimeMillis() + 86400000L);
        UserManager.getInstance().refreshUserInfo();
        waitFor(() -> UserManager.getInstance().isVip(app));
        chooseLine(line(2));
        MainActivity main = launch();
        main.findViewById(R.id.id_iv_vpn_btn).performClick();
        waitFor(() -> ine.getINEState() == 2);
        assertTrue(ine.getConnectParam().getUserName().startsWith("vip-"));
        assertEquals("1.0.0.1", ine.getConnectParam().getDns());
        assertEquals(0, server.requestCount("vpn/authority/free"));
    }

    @Test
    public void linesThatCannotBeLoadedShowTheErrorViewUntilRetryWorks() throws Exception {
        // The zeroed last-request time, the "cn" country and the stopped server together make the
        // sheet open on its error view, with the list gone.
        PrefUtil.putLong(app, AppConstants.KEY_LAST_REQUEST_LINE_TIME, 0L);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("cn");
        server.stop();
        final MainActivity main = launch();
        main.findViewById(R.id.id_rl_line_switch).performClick();
        final View errView = main.findViewById(R.id.id_line_err);
        assertEquals(View.VISIBLE, errView.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.id_recycler_line).getVisibility());
        assertEquals(app.getString(R.string.line_load_err), ((TextView) errView.findViewById(R.id.id_err_text)).getText().toString());
        // A retry while the server is still down leaves the error view visible.
        errView.findViewById(R.id.id_err_retry).performClick();
        waitFor(() -> true);
        assertEquals(View.VISIBLE, errView.getVisibility());

        // A new backend server replaces the stopped one in the inherited field; the next retry
        // hides the error view and shows the two group rows.
        server = standin.server.BackendServer.start().useAsProxy();
        errView.findViewById(R.id.id_err_retry).performClick();
        waitFor(() -> errView.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.id_recycler_line).getVisibility());
        assertEquals(2, ((RecyclerView) main.findViewById(R.id.id_recycler_line)).getAdapter().getItemCount());
    }
}
