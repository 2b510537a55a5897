/*
 * Exercises the account screens against the inherited backend server: email sign-in through
 * LogInActivity, device sign-in through LoginManager, the re-login prompt, the mine page and the
 * VIP purchase page. Accounts, VIP grants and goods are set up on the server first. UserManager or
 * the preferences are then polled until they reflect that setup, and only then is the screen
 * built, so it sees the new state. Success is checked through UserManager and the stored
 * preferences, and errors through the latest toast.
 */
package cc.dorledex.minor.ui.user;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.dorledex.minor.AppRun;
import cc.dorledex.minor.R;
import cc.dorledex.minor.common.ServiceApi;
import cc.dorledex.minor.common.util.AppConstants;
import cc.dorledex.minor.common.util.PrefUtil;
import cc.dorledex.minor.common.util.PurchaseHelper;
import cc.dorledex.minor.common.util.UserManager;
import cc.dorledex.minor.ui.MyVipActivity;
import cc.dorledex.minor.ui.WidgetSwitchAty;
import cc.dorledex.minor.ui.login.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import standin.billing.BillingStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserScreensTest extends AppRun {

    private final Context app = RuntimeEnvironment.getApplication();

    private LogInActivity signIn(String account, String password) {
        // Builds a fresh LogInActivity, fills both fields and clicks sign-in; the activity is
        // returned so the caller can check whether it finished.
        LogInActivity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.id_login_account)).setText(account);
        ((EditText) login.findViewById(R.id.id_login_password)).setText(password);
        login.findViewById(R.id.id_login_btn).performClick();
        return login;
    }

    @Test
    public void signInStoresTheUser() throws Exception {
        server.addAccount("ann@mail.example", "secret");
        final LogInActivity login = signIn("ann@mail.example", "secret");
        // The activity finishing is the sign that sign-in succeeded; after that the user is stored
        // as signed in but not VIP.
        waitFor(login::isFinishing);
        assertTrue(UserManager.getInstance().isLoggedIn(app));
        assertEquals("ann@mail.example", PrefUtil.getString(app, AppConstants.KEY_LOGIN_USER_NAME, ""));
        assertFalse(UserManager.getInstance().isVip(app));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        server.addAccount("ann@mail.example", "secret");
        signIn("ann@mail.example", "guess");
        // The toast shows the server's own error text, and no user is stored.
        waitFor(() -> "wrong account or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserManager.getInstance().isLoggedIn(app));
    }

    @Test
    public void emptyFieldSendsNothing() {
        // An empty password is caught on the click itself: a toast shows at once, the activity
        // stays open, and no login request reaches the server.
        LogInActivity login = signIn("ann@mail.example", "");
        assertEquals(app.getString(R.string.login_empty_field), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertEquals(0, server.requestCount("client/user/login"));
    }

    @Test
    public void reLoginShowsTheMessageAndOffersSignIn() {
        // The text passed in "msg" is shown as given; the button opens sign-in and finishes the
        // prompt.
        Intent intent = new Intent(app, ReLoginActivity.class).putExtra("msg", app.getString(R.string.ine_err_3032));
        ReLoginActivity relogin = Robolectric.buildActivity(ReLoginActivity.class, intent).setup().get();
        assertEquals(app.getString(R.string.ine_err_3032), ((TextView) relogin.findViewById(R.id.id_relogin_msg)).getText().toString());
        relogin.findViewById(R.id.id_relogin_btn).performClick();
        assertEquals(LogInActivity.class.getName(), shadowOf(relogin).getNextStartedActivity().getComponent().getClassName());
        assertTrue(relogin.isFinishing());
    }

    private void deviceSignIn() throws Exception {
        // The reference starts as null, so waitFor can tell "no callback yet" apart from any
        // status code; anything other than LOGIN_OK fails the test.
        final AtomicReference<Integer> status = new AtomicReference<>();
        LoginManager.getInstance().login(app, (code, msg) -> status.set(code));
        waitFor(() -> status.get() != null);
        assertEquals(LoginManager.LOGIN_OK, (int) status.get());
    }

    @Test
    public void deviceSignInWithServerDownGivesBadNet() throws Exception {
        server.stop();
        final AtomicReference<String> message = new AtomicReference<>();
        // With the server down, the callback gets LOGIN_FAILED with the bad-network string, joined
        // here as code:message.
        LoginManager.getInstance().login(app, (code, msg) -> message.set(code + ":" + msg));
        waitFor(() -> message.get() != null);
        assertEquals(LoginManager.LOGIN_FAILED + ":" + app.getString(R.string.common_bad_net), message.get());
        assertFalse(UserManager.getInstance().isLoggedIn(app));
    }

    @Test
    public void minePageShowsAccountVipStateAndMessages() throws Exception {
        ActivityController<MineAty> signedOut = Robolectric.buildActivity(MineAty.class).setup();
        // Signed out, the account row reads the sign-in string and opens LogInActivity.
        assertEquals(app.getString(R.string.sign_in), ((TextView) signedOut.get().findViewById(R.id.id_mine_account)
                .findViewById(R.id.settings_item_msg)).getText().toString());
        signedOut.get().findViewById(R.id.id_mine_account).performClick();
        assertEquals(LogInActivity.class.getName(), shadowOf(signedOut.get()).getNextStartedActivity().getComponent().getClassName());

        deviceSignIn();
        String account = PrefUtil.getString(app, AppConstants.KEY_LOGIN_USER_NAME, "");
        // The VIP end time is given in epoch milliseconds; the mine page formats it into its
        // end-time view.
        server.makeVip(account, 1893499200000L);
        UserManager.getInstance().refreshUserInfo();
        waitFor(() -> UserManager.getInstance().isVip(app));
        new ServiceApi().syncMessages(app);
        // The message sync must store an unread count of 2, which is the number the message row
        // shows.
        waitFor(() -> PrefUtil.getInt(app, AppConstants.KEY_UNREAD_COUNT, 0) == 2);

        // A second MineAty is built after sign-in, because the first one was set up while signed
        // out.
        final MineAty mine = Robolectric.buildActivity(MineAty.class).setup().get();
        assertEquals(account, ((TextView) mine.findViewById(R.id.id_mine_account).findViewById(R.id.settings_item_msg)).getText().toString());
        assertEquals("Until 2030-01-01", ((TextView) mine.findViewById(R.id.id_mine_vip).findViewById(R.id.id_item_vip_end_time)).getText().toString());
        assertEquals("2", ((TextView) mine.findViewById(R.id.id_mine_message).findViewById(R.id.seting_notify)).getText().toString());
        mine.findViewById(R.id.id_mine_vip).performClick();
        assertEquals(MyVipActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
        mine.findViewById(R.id.id_mine_notify).performClick();
        assertEquals(WidgetSwitchAty.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void vipPageShowsGoodsAndBillingAnswersUnpaid() throws Exception {
        deviceSignIn();
        // Syncs the goods for VIP category 1 and waits until they are stored locally before the
        // page is built.
        PurchaseHelper.syncVipCategory(1, app);
        waitFor(() -> !PrefUtil.getString(app, AppConstants.KEY_LOCAL_VIP_GOODS, "").isEmpty());
        MyVipActivity vip = Robolectric.buildActivity(MyVipActivity.class).setup().get();
        assertEquals(app.getString(R.string.not_vip), ((TextView) vip.findViewById(R.id.id_vip_state)).getText().toString());
        LinearLayout goods = (LinearLayout) vip.findViewById(R.id.id_vip_goods);
        // Two goods become two buttons, each labelled with its duration, price and currency.
        assertEquals(2, goods.getChildCount());
        Button month = (Button) goods.getChildAt(0);
        assertEquals("Buy VIP 1 month 4.99 USD", month.getText().toString());
        // Before payment, billing answers unpaid, so the click shows a toast and no verify request
        // is sent.
        month.performClick();
        assertEquals(app.getString(R.string.pay_unpaid), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.requestCount("pay/verify"));

        // After payForTest, the same click gets "payment not confirmed" and the user stays
        // non-VIP.
        BillingStandIn.payForTest();
        month.performClick();
        waitFor(() -> "payment not confirmed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserManager.getInstance().isVip(app));
    }
}
