/*
 * Verifies in-app payments with the server and keeps failed verifications in LocalDataStore so
 * they can be retried. It also cancels orders and caches VIP goods, shop home blocks and pay
 * resources in preferences. verifyPayment is the first attempt. When the server gives no response
 * or status -5, it saves a VerifyParams row whose extra field holds encoded PayDynData JSON.
 * verifyPendingOrders and verifyOrderById read those rows back and rebuild the request with
 * requestVerify. On any response other than -5 they log the purchase from the saved price and
 * delete the row. Callers get results as Handler messages whose what field holds the server status
 * or a fixed code.
 */
package cc.dorledex.minor.common.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cc.dorledex.minor.common.ServiceApi;
import cc.dorledex.minor.db.LocalDataStore;
import cc.dorledex.minor.entity.Fields;
import cc.dorledex.minor.entity.Order;
import cc.dorledex.minor.entity.OrderFields;
import cc.dorledex.minor.entity.PayDynData;
import cc.dorledex.minor.entity.RepMsg;
import cc.dorledex.minor.entity.ServiceData;
import cc.dorledex.minor.entity.VerifyData;
import cc.dorledex.minor.entity.VerifyParams;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static helpers for payment verification, order cancel and cached shop and VIP data. Methods that
 * call ServiceApi.request directly run it on the caller's thread and only return once it has a
 * result; the ones wrapped in TaskExecutor.execute return at once.
 */
public class PurchaseHelper {

    private static final String TAG = PurchaseHelper.class.getSimpleName();

    /**
     * Blocks on the network call. The caller's verifyData is modified in place: its edition is set
     * before sending. The handler gets the server status and message, or what 257 when there is no
     * response. The purchase is logged to analytics only on status 1.
     */
    public static void verifyPayment(Context context, VerifyData verifyData, OrderFields orderFields, String payPlatform, Handler handler, String category, double salePrice, String currency) {

        verifyData.setEdition("MINOR");

        Map<String, Object> params = new HashMap<>(16);

        params.put("userId", UserManager.getInstance().getUserId(context));
        params.put("token", UserManager.getInstance().getToken(context));

        params.put("payPlatform", payPlatform);
        params.put("orderId", orderFields.getOrderId());
        params.put("orderCode", orderFields.getOrderCode());

        params.put("verifyData", verifyData);
        params.put("time", DateUtil.currentTime());
        params.put("lang", PrefUtil.getLanguage(context));

        ServiceApi api = new ServiceApi();

        ServiceData data = api.request(context, ServicePath.UrlTypeEnum.PayVerify, params);
        if (handler != null) {
            Message msg = handler.obtainMessage();
            if (data != null) {
                msg.what = data.getStatus();
                msg.obj = data.getMsg();
                if (data.getStatus() == 1) {
                    Analytics.logPurchase(context, payPlatform, salePrice, currency);
                }
            } else {
                msg.what = 257;
            }
            handler.sendMessage(msg);
        }

        //验证失败就记录验证失败的订单
        if (data == null || data.getStatus() == -5) {
            long userId = UserManager.getInstance().getUserId(context);
            if (userId > 0) {
                String extraData = null;
                VerifyParams verifyFail = new VerifyParams();
                verifyFail.setUserId(userId);
                verifyFail.setOrderId(orderFields.getOrderId());
                verifyFail.setOrderCode(orderFields.getOrderCode());
                verifyFail.setPayPlatform(payPlatform);
                verifyFail.setPaypalId(verifyData.getPaypalId());
                verifyFail.setSign(verifyData.getSign());
                verifyFail.setCategory(category);

                PayDynData payDynData = new PayDynData();
                payDynData.setSalePrice(salePrice);
                payDynData.setCurrency(currency);
                // The Google-only fields are kept so requestVerify can rebuild the same verifyData
                // from the stored row.
                if ("GOOGLE".equalsIgnoreCase(payPlatform)) {
                    payDynData.setSignature(verifyData.getSignature());
                    payDynData.setSignData(verifyData.getSignData());
                    payDynData.setPayAccount(verifyData.getPayAccount());
                }
                extraData = JsonUtils.toJson(payDynData);
                // Encoded with the false flag. requestVerify and reportPurchase decode with the
                // same flag, so both sides must change together.
                verifyFail.setExtra(PrefUtil.encode(extraData, false));

                LocalDataStore dataStore = new LocalDataStore(context, AppConstants.DB_PATH_FORMAT);
                dataStore.saveVerifyFail(verifyFail);
            }
        }
    }

    /**
     * Rebuilds a verify request from a stored row, blocking on the network. For GOOGLE rows, the
     * signature fields come from the decoded PayDynData. If extra is empty or does not decode, the
     * row's sign is sent as the signature and its verification as signData. Other platforms send
     * only the sign.
     */
    public static ServiceData requestVerify(Context context, VerifyParams params) {
        VerifyData verifyData = new VerifyData();
        verifyData.setSign(params.getSign());
        if ("GOOGLE".equalsIgnoreCase(params.getPayPlatform())) {
            String extraJson = null;
            PayDynData payDynData = null;
            String extra = params.getExtra();
            if (!TextUtils.isEmpty(extra)) {
                extraJson = PrefUtil.decode(extra, false);
                if (!TextUtils.isEmpty(extraJson)) {
                    payDynData = JsonUtils.fromJson(extraJson, PayDynData.class);
                }
            }
            if ("GOOGLE".equalsIgnoreCase(params.getPayPlatform())) {
                if (payDynData != null) {
                    verifyData.setPayAccount(payDynData.getPayAccount());
                    verifyData.setSignData(payDynData.getSignData());
                    verifyData.setSignature(payDynData.getSignature());
                } else {
                    verifyData.setSignature(params.getSign());
                    verifyData.setSignData(params.getVerification());
                }
            }
        }


        Map<String, Object> urlParams = new HashMap<>(16);
        verifyData.setEdition("MINOR");
        urlParams.put("verifyData", verifyData);

        urlParams.put("userId", UserManager.getInstance().getUserId(context));
        urlParams.put("token", UserManager.getInstance().getToken(context));
        urlParams.put("payPlatform", params.getPayPlatform());
        urlParams.put("orderId", params.getOrderId());
        urlParams.put("orderCode", params.getOrderCode());

        urlParams.put("time", DateUtil.currentTime());
        urlParams.put("lang", PrefUtil.getLanguage(context));

        ServiceApi api = new ServiceApi();
        return api.request(context, ServicePath.UrlTypeEnum.PayVerify, urlParams);
    }

    /**
     * Blocks on the network call. The order id is sent as a string. The handler gets the server
     * status and message, or what 4097 when there is no response.
     */
    public static void cancelOrder(final Context context, final Order order, Handler handler) {
        AppLogger.error(TAG, "req cancel:");
        Map<String, Object> params = new HashMap<>();
        params.put("userId", UserManager.getInstance().getUserId(context));
        params.put("token", UserManager.getInstance().getToken(context));

        params.put("orderId", String.valueOf(order.getOrderId()));

        params.put("time", DateUtil.currentTime());
        params.put("lang", PrefUtil.getLanguage(context));

        ServiceApi api = new ServiceApi();

        ServiceData data = api.request(context, ServicePath.UrlTypeEnum.OrderCancel, params);
        if (handler != null) {
            Message msg = handler.obtainMessage();
            if (data != null) {
                msg.what = data.getStatus();
                msg.obj = data.getMsg();
            } else {
                msg.what = 4097;
            }
            handler.sendMessage(msg);
        }
    }

    /**
     * Submits one background task per stored row for the user. The pool is unbounded, so the rows
     * are verified in parallel. A null context or negative user id returns at once; zero is let
     * through.
     */
    public static void verifyPendingOrders(final Context context, final long userId) {
        if (context == null || userId < 0) return;

        final LocalDataStore store = new LocalDataStore(context, AppConstants.DB_PATH_FORMAT);
        List<VerifyParams> verifyFailList = store.getVerifyFailsByUser(userId);

        // Created on the calling thread, so that thread needs a Looper. Every message it receives,
        // whatever its what, triggers the refresh broadcast.
        final Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Intent intent = new Intent("cc.speedin.international.global.receiver_refresh_user_info");
                context.sendBroadcast(intent);
                return true;
            }
        });

        AppLogger.error(TAG, "这个用户需要验签的订单：" + verifyFailList);

        if (verifyFailList != null && verifyFailList.size() > 0) {
            for (final VerifyParams params : verifyFailList) {
                TaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        ServiceData data = requestVerify(context, params);
                        // Any response other than -5 counts as settled, other failure statuses
                        // included. The row is then deleted and will not be retried.
                        if (data != null && data.getStatus() != -5) {
                            //成功了就删除
                            reportPurchase(context, params);
                            store.deleteVerifyFail(userId, params.getOrderId());
                            // Only rows with the MetroVIP category refresh user info. That reply
                            // arrives at the handler above, which sends the broadcast.
                            if ("MetroVIP".equalsIgnoreCase(params.getCategory())) {
                                ServiceApi api = new ServiceApi();
                                api.refreshUserInfo(context, handler);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Without a handler it does nothing. Bad arguments send 12291 at once on the caller's thread.
     * Otherwise a background task sends 12289 when no row is stored, 12290 when the row verified
     * and was deleted, and 12291 on no response or -5, with the row kept.
     */
    public static void verifyOrderById(final Context context, final long userId, final long orderId, final Handler handler) {
        if (handler == null) return;

        if (context == null || userId <= 0 || orderId <= 0) {
            handler.sendEmptyMessage(12291);
            return;
        }

        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                final LocalDataStore store = new LocalDataStore(context, AppConstants.DB_PATH_FORMAT);
                VerifyParams verifyFail = store.getVerifyFail(context, userId, orderId);
                if (verifyFail != null) {
                    ServiceData data = requestVerify(context, verifyFail);
                    if (data != null && data.getStatus() != -5) {
                        //成功了就删除
                        reportPurchase(context, verifyFail);
                        store.deleteVerifyFail(userId, verifyFail.getOrderId());
                        msg.what = 12290;
                    } else {
                        msg.what = 12291;
                    }
                } else {
                    msg.what = 12289;
                }
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Decodes the stored extra back to PayDynData. It logs a purchase only when a currency is
     * present and the sale price is above zero, so rows saved without price data are deleted
     * without being logged.
     */
    private static void reportPurchase(Context context, VerifyParams verifyParams) {
        if (verifyParams != null) {
            String category = verifyParams.getCategory();
            String extra = verifyParams.getExtra();
            String extraJson = null;
            PayDynData payDynData = null;
            if (!TextUtils.isEmpty(extra)) {
                extraJson = PrefUtil.decode(extra, false);
                if (!TextUtils.isEmpty(extraJson)) {
                    payDynData = JsonUtils.fromJson(extraJson, PayDynData.class);
                }
            }

            if (payDynData != null && !TextUtils.isEmpty(payDynData.getCurrency()) && payDynData.getSalePrice() > 0) {
                Analytics.logPurchase(context, category, payDynData.getSalePrice(), payDynData.getCurrency());
            }
        }
    }

    /**
     * The page argument affects only the goods request. The category list is always page 1 of 10.
     * When the root lookup fails or no child category comes back, nothing is cached and no goods
     * are fetched.
     */
    public static void syncVipCategory(final int page, final Context context) {

        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {

                ServiceApi serviceApi = new ServiceApi();
                RepMsg rootMsg = serviceApi.getRootCategory(context, "MetroVIP");
                AppLogger.error(TAG, "rootCategory:" + rootMsg);
                if (rootMsg.getState() == 1) {
                    long interiorCategoryId = rootMsg.getCategoryId();

                    Map<String, Object> params = new HashMap<>(16);
                    params.put("page", 1);
                    params.put("pageSize", 10);
                    params.put("parentCategoryId", interiorCategoryId);
                    params.put("time", DateUtil.currentTime());
                    params.put("lang", PrefUtil.getLanguage(context));

                    ServiceApi api = new ServiceApi();
                    ServiceData data = api.request(context, ServicePath.UrlTypeEnum.CategoryList, params);
                    if (data != null && data.getStatus() == 1) {
                        if (data.getFields() != null && data.getFields().getCategorys() != null && data.getFields().getCategorys().size() > 0) {
                            //获取到了分类信息，加载商品
                            PrefUtil.putString(context, "vip_goods_category_info", JsonUtils.toJson(data.getFields().getCategorys().get(0)));
                            fetchVipGoods(data.getFields().getCategorys().get(0).getCategoryId(), page, context);
                        }
                    }
                }
            }
        });
    }

    /**
     * Runs on the syncVipCategory task's thread. The goods JSON and fetch time are written only
     * for a non-empty list, so an empty or failed page keeps the previous cache.
     */
    private static void fetchVipGoods(long categoryId, final int page, Context context) {
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("pageSize", 30);
        params.put("categoryId", categoryId);
        params.put("time", DateUtil.currentTime());

        ServiceApi api = new ServiceApi();
        ServiceData data = api.requestWithPropertyValues(context, ServicePath.UrlTypeEnum.GoodsList, params);

        if (data != null && data.getStatus() == 1) {
            Fields fields = data.getFields();
            if (fields == null || fields.getGoods() == null) return;

            List<?> goodses = fields.getGoods();
            AppLogger.error(TAG, "goods:" + goodses);
            if (goodses != null && goodses.size() > 0) {
                AppLogger.error(TAG, "请求vip商品成功");
                PrefUtil.putString(context, "local_vip_goods", JsonUtils.toJson(goodses));
                PrefUtil.putLong(context, "last_time_local_vip_goods", System.currentTimeMillis());
            }
        }
    }

    /**
     * Sends an empty parameter map. The blocks are stored as encoded JSON only when at least one
     * comes back, so an empty reply keeps the previous cached home.
     */
    public static void loadShopHome(final Context context) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>(1);
                ServiceApi api = new ServiceApi();
                ServiceData data = api.requestWithMsg(context, ServicePath.UrlTypeEnum.ShopHome, params, "打开商城");
                AppLogger.error(TAG, "shop data:" + data);
                if (data != null && data.getStatus() == 1) {
                    if (data.getFields() == null || data.getFields().getBlocks() == null || data.getFields().getBlocks().size() <= 0) {
                        return;
                    }

                    PrefUtil.putString(context, "local_shop_home", PrefUtil.encode(JsonUtils.toJson(data.getFields().getBlocks()), false));
                }
            }
        });
    }

    /**
     * Runs only for a logged-in user, and only when PrefUtil.isExpired accepts the time stored
     * under key_pay_resource_update. That time reads as 0 when nothing is stored.
     */
    public static void updatePayResource(final Context context) {
        if (!UserManager.getInstance().isLoggedIn(context)) return;

        long inRange = PrefUtil.getLong(context, "key_pay_resource_update", 0l);
        if (!PrefUtil.isExpired(inRange)) return;

        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>(0);
                params.put("userId", UserManager.getInstance().getUserId(context));
                params.put("token", UserManager.getInstance().getToken(context));
                params.put("edition", "MINOR");
                ServiceApi api = new ServiceApi();
                ServiceData data = api.request(context, ServicePath.UrlTypeEnum.PayResource, params);
                if (data != null && data.getStatus() == 1 && data.getFields() != null) {
                    ConnectParamUtil.savePayResource(context, data.getFields());
                }
            }
        });
    }
}
