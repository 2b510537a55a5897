/*
 * Signs in against the test server before each test, then drives purchase checks, VIP authority,
 * shop and account calls through PurchaseHelper, ServiceApi and CategoryUtils. Results are read
 * from three places: Messages copied into a list by a main-looper handler, rows in LocalDataStore,
 * and preference keys. Several tests stop the server to check failure paths, and one then starts a
 * new one.
 */
package cc.dorledex.minor.common.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cc.dorledex.minor.AppRun;
import cc.dorledex.minor.callback.CartNumListener;
import cc.dorledex.minor.common.ServiceApi;
import cc.dorledex.minor.db.LocalDataStore;
import cc.dorledex.minor.entity.Order;
import cc.dorledex.minor.entity.OrderFields;
import cc.dorledex.minor.entity.RepMsg;
import cc.dorledex.minor.entity.VerifyData;
import cc.dorledex.minor.entity.VerifyParams;
import cc.dorledex.minor.service.RefreshAuthorityInfoService;
import cc.dorledex.minor.ui.login.LoginManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountCallsTest extends AppRun {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * A concurrent list, so the test can read it while handler messages are still being added.
     */
    private final List<Message> messages = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Android recycles a Message after handleMessage returns, so a copy is stored and its
            // what and obj can be checked later.
            Message copy = Message.obtain();
            copy.copyFrom(msg);
            messages.add(copy);
        }
    };

    @Before
    public void signIn() throws Exception {
        final AtomicInteger status = new AtomicInteger();
        // The callback sets a non-zero code once login finishes, so waitFor stops on any answer;
        // the assert then checks that the login succeeded.
        LoginManager.getInstance().login(app, (code, msg) -> status.set(code));
        waitFor(() -> status.get() != 0);
        assertTrue(UserManager.getInstance().isLoggedIn(app));
    }

    private long userId() {
        return UserManager.getInstance().getUserId(app);
    }

    private OrderFields order(long id) {
        OrderFields order = new OrderFields();
        order.setOrderId(id);
        order.setOrderCode("code-" + id);
        return order;
    }

    /**
     * The signature set here is what the stored retry row must give back after decoding.
     */
    private VerifyData googleVerifyData() {
        VerifyData data = new VerifyData();
        data.setSign("sign");
        data.setSignature("signature");
        data.setSignData("{\"orderId\":\"x\"}");
        data.setPayAccount("ann");
        return data;
    }

    @Test
    public void unansweredVerificationIsStoredAndRetriedUntilTheServerAnswers() throws Exception {
        // With the server down, the verification gets no answer.
        server.stop();
        PurchaseHelper.verifyPayment(app, googleVerifyData(), order(11), "GOOGLE", handler, "MetroVIP", 4.99, "USD");
        waitFor(() -> messages.size() == 1);
        // The failed call reports 257 and keeps one pending row for this user. The row's extra
        // decodes to JSON that still holds the signature.
        assertEquals(257, messages.get(0).what);
        LocalDataStore store = new LocalDataStore(app);
        List<VerifyParams> pending = store.getVerifyFailsByUser(userId());
        assertEquals(1, pending.size());
        assertEquals("signature", JsonUtils.fromJson(PrefUtil.decode(pending.get(0).getExtra(), false),
                cc.dorledex.minor.entity.PayDynData.class).getSignature());

        // A retry by order id while the server is still down reports 12291 and leaves the row in
        // place.
        PurchaseHelper.verifyOrderById(app, userId(), 11, handler);
        waitFor(() -> messages.size() == 2);
        assertEquals(12291, messages.get(1).what);
        assertEquals(1, store.getVerifyFailsByUser(userId()).size());

        // The new server is assigned to the field, so the @After method stops this one.
        server = standin.server.BackendServer.start().useAsProxy();
        PurchaseHelper.verifyPayment(app, googleVerifyData(), order(12), "GOOGLE", handler, "MetroVIP", 4.99, "USD");
        waitFor(() -> messages.size() == 3);
        // With the server back, order 12 reports -5 and adds a second pending row, so the count
        // goes from 1 to 2.
        assertEquals(-5, messages.get(2).what);
        assertEquals(2, store.getVerifyFailsByUser(userId()).size());
    }

    @Test
    public void retriesDeleteOnceAnswered() throws Exception {
        LocalDataStore store = new LocalDataStore(app);
        // Seeds two pending rows, for orders 21 and 22, directly in the store.
        for (long id : new long[]{21, 22}) {
            VerifyParams params = new VerifyParams();
            params.setUserId(userId());
            params.setOrderId(id);
            params.setPayPlatform("GOOGLE");
            params.setCategory("MetroVIP");
            store.saveVerifyFail(params);
        }
        // One call asks for order 99, which has no row, and one asks for order 21 with user 0. The
        // two answers can arrive in either order, so each code is looked for in both positions.
        PurchaseHelper.verifyOrderById(app, userId(), 99, handler);
        PurchaseHelper.verifyOrderById(app, 0, 21, handler);
        waitFor(() -> messages.size() == 2);
        assertTrue(messages.get(0).what == 12291 || messages.get(1).what == 12291);
        assertTrue(messages.get(0).what == 12289 || messages.get(1).what == 12289);

        // The right user with an existing order reports 12290.
        PurchaseHelper.verifyOrderById(app, userId(), 21, handler);
        waitFor(() -> messages.size() == 3);
        assertEquals(12290, messages.get(2).what);
        // The pending-order sweep must empty the store, call client/user/refresh, and then send
        // ACTION_REFRESH_USER_INFO.
        PurchaseHelper.verifyPendingOrders(app, userId());
        waitFor(() -> store.getVerifyFailsByUser(userId()).isEmpty() && server.requestCount("client/user/refresh") > 0);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() > 0);
        Intent refresh = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(AppConstants.ACTION_REFRESH_USER_INFO, refresh.getAction());
    }

    @Test
    public void vipAuthorityRefreshRefusesNonVipAndSavesForVip() throws Exception {
        PrefUtil.refreshAuthorityInfo(app);
        // refreshAuthorityInfo only starts the service, so the test builds the service and calls
        // onStartCommand itself.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RefreshAuthorityInfoService.class.getName(), start.getComponent().getClassName());
        RefreshAuthorityInfoService service = Robolectric.buildService(RefreshAuthorityInfoService.class, start).create().get();
        service.onStartCommand(start, 0, 1);
        waitFor(() -> server.requestCount("vpn/authority/vip") == 1);
        // For a user who is not VIP, the request is made but nothing is stored.
        assertEquals("", PrefUtil.getString(app, AppConstants.KEY_VPN_AUTHORITY_INFO, ""));

        // Makes the signed-in user VIP until one day (86 400 000 ms) from now.
        server.makeVip(PrefUtil.getString(app, AppConstants.KEY_LOGIN_USER_NAME, ""), System.currentTimeMillis() + 86400000L);
        waitFor(() -> {
            // Calls onStartCommand again on each poll until the authority info is saved, since one
            // call may come before the server change takes effect.
            service.onStartCommand(start, 0, 2);
            return !PrefUtil.getString(app, AppConstants.KEY_VPN_AUTHORITY_INFO, "").isEmpty();
        });
        assertTrue(ConnectParamUtil.isValid(ConnectParamUtil.getVipConnectParam(app)));
    }

    @Test
    public void shopAndAccountCallsStoreWhatTheServerAnswers() throws Exception {
        PrefUtil.putString(app, "fcm_token", "fcm-1");
        // Checked straight after the call with no wait, so this upload has finished by the time it
        // returns.
        new ServiceApi().uploadFcmToken(app, ServicePath.UrlTypeEnum.PushRegisterId);
        assertEquals("fcm-1", server.pushIdOf(userId()));
        final AtomicInteger cartCount = new AtomicInteger(-1);
        new ServiceApi().fetchCartCount(app, new CartNumListener() {
            @Override
            public void onNumChange(int goodsNum) {
                cartCount.set(goodsNum);
            }

            @Override
            public void onGetErr() {
            }
        });
        Map<String, Object> bind = new HashMap<>();
        bind.put("userId", userId());
        bind.put("token", UserManager.getInstance().getToken(app));
        bind.put("email", "ann@mail.example");
        new ServiceApi().bindAccount(app, bind, handler);
        Map<String, Object> push = new HashMap<>(bind);
        push.put("registid", "jpush-1");
        new ServiceApi().registerPushId(app, push, "JPUSH");
        new ServiceApi().syncShareData(app);
        PurchaseHelper.loadShopHome(app);

        // All the calls run at once, and the test waits until every result is in: a cart count of
        // 2, one bind message, the push-id flag, and the share, shop-home and pay-way values.
        waitFor(() -> cartCount.get() == 2 && messages.size() == 1
                && PrefUtil.getBoolean(app, "j_push_updata_id_success", false)
                && !PrefUtil.getString(app, "share_msg_string", "").isEmpty()
                && !PrefUtil.getString(app, "local_shop_home", "").isEmpty()
                && !PrefUtil.getString(app, AppConstants.KEY_PAY_WAY_ORDER, "").isEmpty());
        assertEquals(1, messages.get(0).what);
        // The shop home is stored encoded; once decoded it is a JSON array starting with the VIP
        // entry.
        assertTrue(PrefUtil.decode(PrefUtil.getString(app, "local_shop_home", ""), false).startsWith("[{\"title\":\"VIP\""));
        // The pay-resource update time is stored as a time in the future.
        assertTrue(PrefUtil.getLong(app, AppConstants.KEY_PAY_RESOURCE_UPDATE, 0) > System.currentTimeMillis());

        Order order = new Order();
        order.setOrderId(31);
        PurchaseHelper.cancelOrder(app, order, handler);
        waitFor(() -> messages.size() == 2);
        // The cancel answer arrives as the second message, with the server's text in obj.
        assertEquals("order 31 cancelled", messages.get(1).obj);

        // loadRootCategory returns its result directly. State 1 comes with category 101, which is
        // also kept in UserManager.
        RepMsg root = CategoryUtils.loadRootCategory(app);
        assertEquals(1, root.getState());
        assertEquals(101, root.getCategoryId());
        assertEquals(101, UserManager.getInstance().getRootCategoryId());
    }

    @Test
    public void rootCategoryWithServerDownGivesBadNet() {
        // Sets 100 first, so the call's outcome does not depend on an earlier test.
        UserManager.getInstance().setRootCategoryId(100);
        server.stop();
        RepMsg root = CategoryUtils.loadRootCategory(app);
        // With the server stopped, the call returns a RepMsg with state 4097 instead of throwing.
        assertEquals(4097, root.getState());
    }
}
