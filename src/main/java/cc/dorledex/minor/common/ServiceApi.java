/*
 * Wraps the app's server calls: each request method takes a parameter map, adds shared fields such
 * as time, language and nonce, posts it through one HttpClient to the URL that ServicePath
 * resolves for a UrlTypeEnum, and parses the JSON reply into ServiceData or another entity. The
 * higher-level methods build on those primitives. Some run on TaskExecutor and report back through
 * an Android Handler or a listener. Others block the caller and write results straight into
 * PrefUtil, UserManager, ConnectParamUtil, LineManager or LocalDataStore. Callers of the blocking
 * methods must keep them off the main thread.
 */
package cc.dorledex.minor.common;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import cc.dorledex.minor.callback.CartNumListener;
import cc.dorledex.minor.common.net.HttpClient;
import cc.dorledex.minor.common.util.AppConstants;
import cc.dorledex.minor.common.util.AppLogger;
import cc.dorledex.minor.common.util.AppUtil;
import cc.dorledex.minor.common.util.Analytics;
import cc.dorledex.minor.common.util.ConnectParamUtil;
import cc.dorledex.minor.common.util.DateUtil;
import cc.dorledex.minor.common.util.JsonUtils;
import cc.dorledex.minor.common.util.PrefUtil;
import cc.dorledex.minor.common.util.ServicePath;
import cc.dorledex.minor.common.util.ServicePath.UrlTypeEnum;
import cc.dorledex.minor.common.util.TaskExecutor;
import cc.dorledex.minor.common.util.UserManager;
import cc.dorledex.minor.db.LocalDataStore;
import cc.dorledex.minor.entity.Cart;
import cc.dorledex.minor.entity.CartGoods;
import cc.dorledex.minor.entity.MessageDetail;
import cc.dorledex.minor.entity.RepMsg;
import cc.dorledex.minor.entity.ServiceData;
import cc.dorledex.minor.entity.ShareMsgData;
import cc.dorledex.minor.entity.VpnLine;
import cc.dorledex.minor.ui.line.LineManager;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.wifiin.inesdk.sdkEntity.ConnectParam;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no shared state besides its own HttpClient, so the background tasks freely create fresh
 * instances for single calls.
 */
public class ServiceApi {
    /**
     * Instance field rather than static, so every object computes the same simple class name
     * again; it only tags log lines.
     */
    private final String TAG = ServiceApi.class.getSimpleName();

    /**
     * Shared by all instances; SecureRandom handles concurrent nextInt calls, so nonces can be
     * drawn from any background task.
     */
    private static final SecureRandom NONCE_RANDOM = new SecureRandom();

    /**
     * Created once per ServiceApi in the constructor and reused by every request method, including
     * the anonymous tasks that call it from worker threads.
     */
    private HttpClient httpClient = null;

    public ServiceApi() {
        httpClient = new HttpClient();
    }

    /**
     * Blocking request that returns the parsed ServiceData; a reply JsonUtils cannot parse yields
     * whatever fromJson returns for it, which callers here treat as null.
     */
    public ServiceData request(Context context, UrlTypeEnum urlTypeEnum, @NonNull Map<String, Object> map) {
        AppLogger.verbose(TAG, "调用" + urlTypeEnum + "接口");

        // Mutates the caller's map in place, so a map reused for a second call carries the
        // previous time and nonce until they are overwritten here.
        addCommonParams(context, urlTypeEnum, map);

        // Request URL comes from ServicePath per enum value; the raw reply is logged at error
        // level for every call.
        String dataStr = httpClient.request(ServicePath.getUrl(context, urlTypeEnum), map);
        AppLogger.error(TAG, urlTypeEnum + "接口 服务器返回来的数据：" + dataStr);

        return JsonUtils.fromJson(dataStr, ServiceData.class);
    }

    /**
     * 请求接口， 指定url
     *
     * @param serviceUrl 服务器地址
     * @param map        携带的参数数组
     * @return 返回实体数据
     */
    public ServiceData requestUrl(String serviceUrl, @NonNull Map<String, Object> map) {
        String dataStr = httpClient.request(serviceUrl, map);
        AppLogger.error(TAG, serviceUrl + "接口 服务器返回来的数据：" + dataStr);
        return JsonUtils.fromJson(dataStr, ServiceData.class);
    }

    /**
     * Same pipeline as request, but parses into the caller's class for endpoints whose reply does
     * not fit ServiceData.
     */
    public <T> T requestTyped(Context context, UrlTypeEnum urlTypeEnum, @NonNull Map<String, Object> map, Class<T> clazz) {
        AppLogger.verbose(TAG, "调用" + urlTypeEnum + "接口");

        addCommonParams(context, urlTypeEnum, map);

        String dataStr = httpClient.request(ServicePath.getUrl(context, urlTypeEnum), map);
        AppLogger.error(TAG, urlTypeEnum + "接口 服务器返回来的数据：" + dataStr);

        return JsonUtils.fromJson(dataStr, clazz);
    }

    /**
     * Share-message variant used by the three share sync tasks; the map is not annotated NonNull,
     * and addCommonParams skips a null map.
     */
    public ShareMsgData requestShareMsg(Context context, UrlTypeEnum urlTypeEnum, Map<String, Object> map) {
        AppLogger.verbose(TAG, "调用" + urlTypeEnum + "接口");

        addCommonParams(context, urlTypeEnum, map);

        String dataStr = httpClient.request(ServicePath.getUrl(context, urlTypeEnum), map);
        AppLogger.error(TAG, urlTypeEnum + "接口 服务器返回来的数据：" + dataStr);

        return JsonUtils.fromJson(dataStr, ShareMsgData.class);

    }

    /**
     * Unlike request, this uses HttpClient.requestWithName, which also receives the context and a
     * readable request name, and returns a RepMsg with an HTTP-style state.
     */
    public ServiceData requestWithMsg(Context context, UrlTypeEnum urlTypeEnum, @NonNull Map<String, Object> map, String requestName) {
        AppLogger.error(TAG, "调用" + urlTypeEnum + "接口");

        addCommonParams(context, urlTypeEnum, map);

        RepMsg repMsg = httpClient.requestWithName(context, ServicePath.getUrl(context, urlTypeEnum), map, requestName);

        ServiceData serviceData = null;
        // Only a state of 200 is parsed; any other state leaves serviceData null, which login
        // turns into its 256 failure code.
        if (repMsg.getState() == 200) {
            AppLogger.error(TAG, urlTypeEnum + "接口 服务器返回来的数据：" + repMsg.getText());
            serviceData = JsonUtils.fromJson(repMsg.getText(), ServiceData.class);

        }

        return serviceData;
    }

    /**
     * Adds the fields the server expects on most calls: time, lang and nonce. A null map is left
     * untouched, and a null urlTypeEnum still gets all three fields.
     */
    private void addCommonParams(Context context, UrlTypeEnum urlTypeEnum, Map<String, Object> map) {
        if (map != null) {
            // The login call is the only one sent without a time field; every other type, and
            // null, gets the current time from DateUtil.
            if (!UrlTypeEnum.UserLogin.equals(urlTypeEnum))
                map.put("time", DateUtil.currentTime());
            map.put("lang", PrefUtil.getLanguage(context));
            // A fresh nonce per call, so two requests built from the same map still differ.
            map.put("nonce", generateNonce());
        }
    }

    private static String generateNonce() {
        // Produces eight decimal digits with leading zeros kept: nextInt returns 0 to 99999999,
        // adding 100000000 forces a nine-digit number, and dropping its first digit leaves eight,
        // e.g. 42 becomes 100000042 and then "00000042".
        return String.valueOf(100000000 + NONCE_RANDOM.nextInt(100000000)).substring(1);
    }

    /**
     * Sends the map exactly as given, without common params or JSON parsing, and returns
     * HttpClient's raw RepMsg.
     */
    public RepMsg requestRaw(Context context, UrlTypeEnum urlTypeEnum, Map<String, Object> map) {
        return httpClient.requestMsg(ServicePath.getUrl(context, urlTypeEnum), map);
    }

    /**
     * Starts a background fetch of share type 1 and caches the returned info list as JSON with its
     * success time; nothing is reported back to the caller.
     */
    public void syncShareData(final Context context) {
        AppLogger.warn(TAG, "SplashActivity 开启子线程请求分享数据");
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<String, Object>();
                final long userId = UserManager.getInstance().getUserId(context);
                String token = UserManager.getInstance().getToken(context);
                params.put("userId", userId);
                params.put("token", token);
                // The time and lang put here are overwritten by addCommonParams inside
                // requestShareMsg, which also adds the nonce.
                params.put("time", DateUtil.currentTime());
                params.put("lang", PrefUtil.getLanguage(context));
                params.put("shareType", 1);

                // A new ServiceApi, and so a new HttpClient, is used for this one call.
                ServiceApi serviceApi = new ServiceApi();
                ShareMsgData shareMsgData = serviceApi.requestShareMsg(context, UrlTypeEnum.ShareMsg, params);

                //保存 分享信息 到sp
                if (null != shareMsgData && shareMsgData.getStatus() == 1 && shareMsgData.getFields() != null && shareMsgData.getFields().getInfo() != null) {
                    // An empty list leaves the previously cached share JSON and timestamp as they
                    // were, so a blank reply never erases good data.
                    if (shareMsgData.getFields().getInfo().size() > 0) {
                        PrefUtil.putString(context, "share_msg_string", JsonUtils.toJsonWithoutIds(shareMsgData.getFields().getInfo()));
                        PrefUtil.putLong(context, "share_msg_success_time", System.currentTimeMillis());
                    }
                }
            }
        });
    }

    /**
     * Same flow as syncShareData but for share type 2, stored under the daily share keys so the
     * two caches never overwrite each other.
     */
    public void syncEveryShareData(final Context context) {
        AppLogger.warn(TAG, "开启子线程请求每日分享数据");
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<String, Object>();
                final long userId = UserManager.getInstance().getUserId(context);
                String token = UserManager.getInstance().getToken(context);
                params.put("userId", userId);
                params.put("token", token);
                params.put("time", DateUtil.currentTime());
                params.put("lang", PrefUtil.getLanguage(context));
                // Share type selects the server's message set: 1 for the general share, 2 for the
                // daily share, 3 for the latest activity share.
                params.put("shareType", 2);

                ServiceApi serviceApi = new ServiceApi();
                ShareMsgData shareMsgData = serviceApi.requestShareMsg(context, UrlTypeEnum.ShareMsg, params);

                //缓存 分享信息
                if (null != shareMsgData && shareMsgData.getStatus() == 1 && shareMsgData.getFields() != null && shareMsgData.getFields().getInfo() != null) {
                    if (shareMsgData.getFields().getInfo().size() > 0) {
                        PrefUtil.putString(context, "every_share_msg", JsonUtils.toJsonWithoutIds(shareMsgData.getFields().getInfo()));
                        PrefUtil.putLong(context, "every_share_msg_success_time", System.currentTimeMillis());
                    }
                }
            }
        });
    }

    /**
     * Share type 3 variant that caches the activity share info under its own pair of preference
     * keys.
     */
    public void syncActivityShareData(final Context context) {
        AppLogger.warn(TAG, "开启子线程请求最新活动分享数据");
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<String, Object>();
                final long userId = UserManager.getInstance().getUserId(context);
                String token = UserManager.getInstance().getToken(context);
                params.put("userId", userId);
                params.put("token", token);
                params.put("time", DateUtil.currentTime());
                params.put("lang", PrefUtil.getLanguage(context));
                params.put("shareType", 3);

                ServiceApi serviceApi = new ServiceApi();
                ShareMsgData shareMsgData = serviceApi.requestShareMsg(context, UrlTypeEnum.ShareMsg, params);

                //缓存 分享信息
                if (null != shareMsgData && shareMsgData.getStatus() == 1 && shareMsgData.getFields() != null && shareMsgData.getFields().getInfo() != null) {
                    if (shareMsgData.getFields().getInfo().size() > 0) {
                        PrefUtil.putString(context, "activity_share_msg", JsonUtils.toJsonWithoutIds(shareMsgData.getFields().getInfo()));
                        PrefUtil.putLong(context, "activity_share_msg_success_time", System.currentTimeMillis());
                    }
                }
            }
        });
    }

    /**
     * Fetches the speed-test address in the background and caches both the whole reply and its url
     * field.
     */
    public void measureSpeedUrl(final Context context, final UrlTypeEnum urlTypeEnum) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                AppLogger.error(TAG, "调用测速地址接口");
                // A null map is passed on, so no common params are added for this endpoint.
                String dataStr = httpClient.request(ServicePath.getUrl(context, urlTypeEnum), null);
                AppLogger.error(TAG, "测速地址 接口 服务器返回来的数据：" + dataStr);
                if (!TextUtils.isEmpty(dataStr)) {
                    ServiceData serviceData = JsonUtils.fromJson(dataStr, ServiceData.class);
                    if (null != serviceData && 1 == serviceData.getStatus()) {
                        if (serviceData.getFields() != null) {
                            PrefUtil.putString(context, "speed_url", dataStr);
                            PrefUtil.putString(context, "speed_url_2", serviceData.getFields().getUrl());
                            // Stores the earliest time of the next allowed download, not the time
                            // of this one: saving at time T writes T plus
                            // AppConstants.MILLIS_PER_DAY.
                            PrefUtil.putLong(context, "speed_url_download_time", System.currentTimeMillis() + AppConstants.MILLIS_PER_DAY); //24小时后才能下次更新
                        }
                    }
                }
            }
        });
    }

    /**
     * @param context : 上下文
     * @param map     : 要传递的参数
     */
    private String saveAppFlatAds(final Context context, Map<String, Object> map) {
        AppLogger.verbose(TAG, "调用 AppFlat 接口");

        String dataStr = httpClient.request(ServicePath.getUrl(context, UrlTypeEnum.AppFlat), map);
        AppLogger.error(TAG, "AppFlat 服务器返回来的数据：" + dataStr);

        // Returned as the empty string when the reply is empty, which also skips caching and
        // saveAdPosition.
        String position = "";
        //按广告位缓存到sp
        if (!TextUtils.isEmpty(dataStr)) {
            // The ad slot code comes from the caller's map under "position", as a String; each
            // known code has its own preference key holding the raw JSON reply.
            position = (String) map.get("position");
            switch (position) {
                case "200":  // 用户信息 banner
                    PrefUtil.putString(context, "user_info_banner", dataStr);
                    AppLogger.verbose(TAG, "保存banner换量json" + dataStr);
                    break;
                case "600":  //首页广告位
                    PrefUtil.putString(context, "home_page_ad", dataStr);
                    AppLogger.verbose(TAG, "保存首页广告位换量json" + dataStr);
                    break;
                case "700":  //商城首页广告位
                    PrefUtil.putString(context, "store_page_ad", dataStr);
                    AppLogger.verbose(TAG, "保存首页广告位换量json" + dataStr);
                    break;
                case "800":  //首页签到广告位
                    PrefUtil.putString(context, "home_check_ad", dataStr);
                    AppLogger.verbose(TAG, "保存首页签到广告位换量json" + dataStr);
                    break;
                case "900":  //线路页头部广告位
                    PrefUtil.putString(context, "lines_top_ad", dataStr);
                    AppLogger.verbose(TAG, "保存线路页头部广告位换量json" + dataStr);
                    break;
                case "1000":  //断开VPN广告位
                    PrefUtil.putString(context, "home_stop_vpn_ad", dataStr);
                    AppLogger.verbose(TAG, "保存断开VPN广告位换量json" + dataStr);
                    break;
                case "1100":  //首页视频tab广告位
                    PrefUtil.putString(context, "home_tab_video_ad", dataStr);
                    AppLogger.verbose(TAG, "保存断开VPN广告位换量json" + dataStr);
                    break;
                case "1400":  // VIP页头部banner
                    PrefUtil.putString(context, "vip_page_head_ad", dataStr);
                    AppLogger.verbose(TAG, "保存VIP头部广告位换量json" + dataStr);
                    break;
                case "1500":  // 首页轮播banner
                    PrefUtil.putString(context, "home_cycler_ad", dataStr);
                    break;
                case "1700":  // 未登录线路页头部banner
                    PrefUtil.putString(context, "lines_top_unLogin_ad", dataStr);
                    break;
            }
            // Runs for every non-empty reply, including slot codes that matched no case and
            // therefore had nothing cached.
            UserManager.getInstance().saveAdPosition(position);
        }
        return position;
    }

    /**
     * 获取 服务权限
     */
    public void requestAuthority(final Context context) {
        Map<String, Object> map = new HashMap<String, Object>();
        long userId = UserManager.getInstance().getUserId(context);
        String token = UserManager.getInstance().getToken(context);
        map.put("userId", userId);
        map.put("token", token);
        // Blocking call with userId and token plus the common params; nothing is stored unless the
        // status is 1.
        ServiceData serviceData = request(context, UrlTypeEnum.InVpnAuthority, map);

        if (null != serviceData) {
            if (1 == serviceData.getStatus()) {
                //重新保存vpn账号信息
                ConnectParamUtil.saveAuthority(context, serviceData.getFields());
                // Schedules the next permission refresh one minute ahead, e.g. a success at
                // 1,000,000 ms stores 1,060,000 ms.
                long next_time = System.currentTimeMillis() + 60 * 1000; // 60 秒 后 下一次更新权限
                PrefUtil.putLong(context, "next_time_authority_update", next_time);
            }
        }
    }

    /**
     * 请求免流权限
     */
    public ConnectParam requestFreeAuthority(Context context) {
        ConnectParam connectParam = null;
        Map<String, Object> map = new HashMap<>();
        // The MAC address from AppUtil serves as the device key for this request.
        String deviceId = AppUtil.getMacAddress(context.getApplicationContext());
        map.put("mac", deviceId);
        ServiceData serviceData = request(context, UrlTypeEnum.FreeAuthority, map);

        if (null != serviceData) {
            if (1 == serviceData.getStatus()) {
                // Builds connection settings from the reply's fields; any other status, or a
                // failed request, returns null.
                connectParam = ConnectParamUtil.buildConnectParam(context, serviceData.getFields());
            }
        }

        return connectParam;
    }

    /**
     * Logs in on a worker thread and reports through the handler: what holds the server status, or
     * 256 when no usable reply came back; obj holds the server message; arg1 echoes the login
     * type.
     */
    public void login(final Context context, final String userName, final String password, final int type, final Handler handler) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                //在点击登录按钮时保存 用户名
                PrefUtil.putString(context, "login_user_name", userName);

                // ConnectParamUtil builds the login map, and the type is sent as a string;
                // addCommonParams then adds lang and nonce but no time for this request type.
                Map<String, Object> map = ConnectParamUtil.buildLoginParams(context, userName, password, String.valueOf(type));
                // requestWithMsg is used so that a non-200 HTTP state yields null and goes to the
                // 256 branch.
                ServiceData serviceData = new ServiceApi().requestWithMsg(context, UrlTypeEnum.UserLogin, map, "用户登录");
                Message message = handler.obtainMessage();
                if (null != serviceData) {
                    // Status 119 is handled like 1 for saving user data; the handler still
                    // receives the original status, so the UI can tell the two apart.
                    if (1 == serviceData.getStatus() || 119 == serviceData.getStatus()) {
                        //保存登录信息
                        ConnectParamUtil.saveUserInfo(context, serviceData.getFields(), password);
                        //判断 VIP
                        if (serviceData.getFields().isVip()) {
                            PrefUtil.saveVipState(context.getApplicationContext());
                        }
                        // The id is read from UserManager after the login data has been saved; the
                        // analytics login, push alias and logged-in mark only happen when it is
                        // positive.
                        final long userId = UserManager.getInstance().getUserId(context);
                        if (userId > 0) {
                            //推送id上传
                            SensorsDataAPI sensorsDataAPI = SensorsDataAPI.sharedInstance(context);
                            sensorsDataAPI.login(String.valueOf(userId));

                            // Registers the user id as a push alias; the callback result is
                            // ignored.
                            PushAgent.getInstance(context).addAlias(String.valueOf(userId), "SpeedInId", new UTrack.ICallBack() {
                                @Override
                                public void onMessage(boolean b, String s) {
                                }
                            });
                            PrefUtil.markLoggedIn(context);
                        }
                    }
                    // Set for every parsed reply, success or not, so the UI can show the server
                    // message for failures too.
                    message.what = serviceData.getStatus();
                    message.obj = serviceData.getMsg();

                } else {
                    message.what = 256;
                }
                // Set on both branches so the receiver always knows which login type this result
                // belongs to.
                message.arg1 = type;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Reloads the user's data in the background and posts a bare result code to the handler: 1 on
     * success, -5 for a rejected token, otherwise -1.
     */
    public void refreshUserInfo(final Context context, final Handler handler) {
        if (null == context) return;
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> map = new HashMap<String, Object>();
                long userId = UserManager.getInstance().getUserId(context);
                String lang = PrefUtil.getLanguage(context);
                String token = UserManager.getInstance().getToken(context);
                map.put("userId", userId);
                map.put("lang", lang);
                map.put("token", token);
                ServiceData serviceData = new ServiceApi().request(context, UrlTypeEnum.Refresh, map);
                // Stays -1 for a network failure and for any status other than 1 or -5.
                int result = -1;
                if (null != serviceData) {
                    if (1 == serviceData.getStatus()) {
                        //刷新用户信息成功
                        ConnectParamUtil.saveUserInfo(context, serviceData.getFields(), "");

                        //track 用户刷新
                        Analytics.trackUserRefresh(context);

                        result = 1;
                        AppLogger.error(TAG, "得到的刷新信息：" + serviceData);
                    } else if (-5 == serviceData.getStatus()) {
                        result = -5;  //用户token 错误， 被顶号
                    }
                }
                // A null handler is allowed; the refresh still updates stored user data.
                if (null != handler) {
                    handler.sendEmptyMessage(result);
                }
            }
        });

    }

    /**
     * Asks the server about a newer client version for the current version name and posts the
     * whole ServiceData as obj with what 1, or what 256 when the request failed.
     */
    public void checkUpdate(final Context context, final Handler handler) {
        if (null == context) return;
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> map = new HashMap<String, Object>();
                String versionName = AppUtil.getVersionName(context);
                map.put("clientVersion", versionName);
                map.put("os", "ANDROID");
                String edition = "MINOR";
                map.put("edition", edition);
                map.put("time", DateUtil.currentTime());
                // The server status is not checked here; the handler receives any parsed reply and
                // must judge it.
                ServiceData serviceData = new ServiceApi().request(context, UrlTypeEnum.CheckUpdate, map);
                if (null != handler) {
                    Message message = handler.obtainMessage();
                    if (null != serviceData) {
                        message.what = 1;
                        message.obj = serviceData;
                    } else {
                        message.what = 256;
                    }
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Resolves a root category id, first from UserManager's cache and then from the server. The
     * RepMsg state is 1 with the id, 8193 for an empty name, 4097 for a failed request, or the
     * server status with its message.
     */
    public RepMsg getRootCategory(final Context context, String rootCategoryName) {
        RepMsg repMsg = new RepMsg();
        // An empty name returns before any lookup or network call.
        if (rootCategoryName == null || rootCategoryName.length() == 0) {
            repMsg.setState(8193);
            return repMsg;
        }
        long rootId = 0;
        switch (rootCategoryName) {
            case "MetroVIP":
                rootId = UserManager.getInstance().getMetroVipCategoryId();
                break;
            case "SpeedinGoods":
                rootId = UserManager.getInstance().getSpeedinGoodsCategoryId();
                break;
        }
        // Only the two names in the switch have a cache; any other name always goes to the server,
        // and its id is never stored.
        if (rootId > 0) {
            repMsg.setState(1);
            repMsg.setCategoryId(rootId);
            return repMsg;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("rootCategoryName", rootCategoryName);
        // Blocking request, so callers must not be on the main thread.
        ServiceData serviceData = request(context, UrlTypeEnum.RootCategory, map);
        if (serviceData != null) {
            if (serviceData.getStatus() == 1) {
                if (serviceData.getFields() != null) {
                    if (serviceData.getFields().getRootCategoryId() > 0) {
                        rootId = serviceData.getFields().getRootCategoryId();
                        // Caches the id only for the two known names, so their later lookups skip
                        // the network.
                        switch (rootCategoryName) {
                            case "MetroVIP":
                                UserManager.getInstance().setMetroVipCategoryId(rootId);
                                break;
                            case "SpeedinGoods":
                                UserManager.getInstance().setSpeedinGoodsCategoryId(rootId);
                                break;
                        }
                        repMsg.setState(1);
                        repMsg.setCategoryId(rootId);
                        return repMsg;
                    }
                }
            }else{
                // Server rejection: passes the status and message on unchanged.
                repMsg.setState(serviceData.getStatus());
                repMsg.setText(serviceData.getMsg());
                return repMsg;
            }
        } else {
            // No parsed reply at all, reported as 4097.
            repMsg.setState(4097);
            return repMsg;
        }

        // Reached when status is 1 but the fields or a positive id are missing; the RepMsg goes
        // back without a state set here.
        return repMsg;
    }

    /**
     * Sends the map without common params and parses with JsonUtils.fromJsonPropertyValue, the
     * parser used for replies that carry property values.
     */
    public ServiceData requestWithPropertyValues(Context context, UrlTypeEnum urlTypeEnum, @NonNull Map<String, Object> map) {
        AppLogger.verbose(TAG, "调用" + urlTypeEnum + "接口");

        String dataStr = httpClient.request(ServicePath.getUrl(context, urlTypeEnum), map);
        AppLogger.error(TAG, urlTypeEnum + "接口 服务器返回来的数据：" + dataStr);

        return JsonUtils.fromJsonPropertyValue(dataStr, ServiceData.class);
    }

    /**
     * Sends the map without common params and parses through JsonUtils.fromJsonPayData for payment
     * replies.
     */
    public ServiceData requestWithPayData(Context context, UrlTypeEnum urlTypeEnum, @NonNull Map<String, Object> map) {
        AppLogger.verbose(TAG, "调用" + urlTypeEnum + "接口");

        String dataStr = httpClient.request(ServicePath.getUrl(context, urlTypeEnum), map);
        AppLogger.error(TAG, urlTypeEnum + "接口 服务器返回来的数据：" + dataStr);

        return JsonUtils.fromJsonPayData(dataStr, ServiceData.class);
    }

    /**
     * Sends the map without common params and parses through JsonUtils.fromJsonPromotion for
     * promotion replies.
     */
    public ServiceData requestWithPromotions(Context context, UrlTypeEnum urlTypeEnum, @NonNull Map<String, Object> map) {
        AppLogger.verbose(TAG, "调用" + urlTypeEnum + "接口");

        String dataStr = httpClient.request(ServicePath.getUrl(context, urlTypeEnum), map);
        AppLogger.error(TAG, urlTypeEnum + "接口 服务器返回来的数据：" + dataStr);

        return JsonUtils.fromJsonPromotion(dataStr, ServiceData.class);
    }

    /**
     * Fetches client configuration at most once per stored interval and sends 4097 to the handler
     * when a new config was saved.
     */
    public void fetchClientConfig(final Context context, final Handler handler) {
        if (context == null) return;

        // 每天最多请求一次
        long sendTime = PrefUtil.getLong(context, "req_client_cfg_info_time", 0L);
        // Gate on the last successful fetch: with a stored time T, any call at or before T plus
        // MILLIS_PER_DAY returns at once; a stored 0 never blocks.
        if (System.currentTimeMillis() <= sendTime + AppConstants.MILLIS_PER_DAY) {
            return;
        }

        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The host depends on whether AppLogger is enabled, so debug-logging builds reach
                // a different server; the path still comes from ServicePath.
                String urlString = (!AppLogger.isEnabled() ? "http://ws.service.example/" : "http://devws.service.example/") + ServicePath.getPath(UrlTypeEnum.ClientConf);
                Map<String, Object> map = new HashMap<>();
                map.put("os", "ANDROID");
                // A null type is passed, so the map gets time, lang and nonce, because requestUrl
                // itself adds nothing.
                addCommonParams(context, null, map);

                ServiceData serviceData = requestUrl(urlString, map);
                if (null != serviceData) {
                    if (1 == serviceData.getStatus()) {
                        if (serviceData.getFields() != null) {
                            ConnectParamUtil.saveClientConfig(context, serviceData.getFields());
                        }

                        // The timestamp is written only after status 1, so a failed or rejected
                        // fetch is tried again on the next call.
                        PrefUtil.putLong(context, "req_client_cfg_info_time", System.currentTimeMillis());

                        if (handler != null) {
                            handler.sendEmptyMessage(4097);
                        }

                    }
                }
            }
        });
    }

    /**
     * 绑定账号
     */
    public void bindAccount(final Context context, final Map<String, Object> map, final Handler handler) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The caller's map is used as is, plus common params; it must already hold the
                // account fields.
                ServiceData serviceData = request(context, UrlTypeEnum.BindAccount, map);
                Message message = handler.obtainMessage();
                if (null != serviceData) {
                    message.what = serviceData.getStatus();
                    message.obj = serviceData.getMsg();
                } else {
                    // A null reply is reported as 4097; otherwise what carries the server status
                    // and obj its message.
                    message.what = 4097;
                }
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Registers a push id in the background; only the JPUSH provider, compared case-insensitively,
     * gets a stored success flag.
     */
    public void registerPushId(final Context context, final Map<String, Object> map, final String provider) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ServiceData serviceData = request(context, UrlTypeEnum.PushRegisterId, map);
                if (null != serviceData) {
                    if (1 == serviceData.getStatus()) {
                        // update registration state
                        if ("JPUSH".equalsIgnoreCase(provider)) {
                            // Any other provider, or a failed request, leaves the flag unchanged.
                            PrefUtil.putBoolean(context, "j_push_updata_id_success", true);
                        }

                    }
                }
            }
        });
    }

    /**
     * Uploads the stored FCM token synchronously on the calling thread; it does nothing unless a
     * positive user id and a non-empty token both exist.
     */
    public void uploadFcmToken(Context context, UrlTypeEnum urlTypeEnum) {
        final Long userId = UserManager.getInstance().getUserId(context);
        String fcmToken = PrefUtil.getString(context, "fcm_token", "");
        AppLogger.warn(TAG, "调用FCM推送上传接口 userId === " + userId + " token === " + (TextUtils.isEmpty(fcmToken) ? "" : "***"));
        // The log line above masks the token value as "***" and prints only whether one exists.
        if (userId > 0 && (!TextUtils.isEmpty(fcmToken))) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("pushProvider", "FCM");
            map.put("userId", userId);
            map.put("registid", fcmToken);
            // Goes straight to HttpClient, so no time, lang or nonce is added; the result is only
            // logged.
            String responseString = httpClient.request(ServicePath.getUrl(context, urlTypeEnum), map);

            AppLogger.error(TAG, "FCM上传 接口 服务器返回来的数据：" + responseString);
            ServiceData serviceData = JsonUtils.fromJson(responseString, ServiceData.class);
            if (serviceData != null) {
                AppLogger.warn(TAG, "FCM上传 接口 上传结果 status === " + serviceData.getStatus() + " msg === " + serviceData.getMsg());
            } else {
                AppLogger.error(TAG, "FCM上传 接口 网络请求失败");
            }
        }
    }

    /**
     * Downloads the message list in the background and stores it together with the ids already
     * marked read.
     */
    public void syncMessages(final Context context) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Map<String, Object> params = new HashMap<String, Object>();
                // Logged-in users ask for type 2 with their credentials; otherwise type 1 is sent
                // without any user fields.
                if (UserManager.getInstance().isLoggedIn(context)) {
                    params.put("token", UserManager.getInstance().getToken(context));
                    params.put("userId", UserManager.getInstance().getUserId(context));
                    params.put("type", 2);
                } else {
                    params.put("type", 1);
                }
                // Only the first page of up to 100 messages is fetched.
                params.put("page", 1);
                params.put("pageSize", 100);
                params.put("time", DateUtil.currentTime());
                params.put("lang", PrefUtil.getLanguage(context));
                params.put("os", "ANDROID");

                ServiceApi serviceApi = new ServiceApi();
                ServiceData serviceData = serviceApi.request(context, UrlTypeEnum.MyMessage, params);

                if (null != serviceData && null != serviceData.getFields() && null != serviceData.getFields().getList()) {
                    List<MessageDetail> messages = serviceData.getFields().getList();
                    //读取已读消息id列表
                    String strReadIds = PrefUtil.getReadMessageIds(context);
                    // The saved read ids go along with the new list so PrefUtil can keep their
                    // read state.
                    PrefUtil.saveMessages(context, messages, strReadIds);
                }
            }
        });
    }

    /**
     * Counts the items in the user's cart and reports the total to the listener; with no user id
     * or token it returns without a request.
     */
    public void fetchCartCount(final Context context, final CartNumListener listener) {
        final long userId = UserManager.getInstance().getUserId(context);
        String token = UserManager.getInstance().getToken(context);
        if (userId <= 0 || TextUtils.isEmpty(token)) {
            return;
        }

        // Built on the calling thread, so that thread needs a Looper, and the listener is called
        // back on it.
        final Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 4097:
                        if (listener != null) {
                            listener.onNumChange(msg.arg1);
                        }
                        break;
                }
                return true;
            }
        });
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The id and token are read again inside the task instead of reusing the values
                // checked above.
                Map<String, Object> params = new HashMap<>(2);
                params.put("userId", UserManager.getInstance().getUserId(context));
                params.put("token", UserManager.getInstance().getToken(context));

                ServiceData serviceData = request(context, UrlTypeEnum.CartList, params);
                if (null != serviceData) {
                    if (1 == serviceData.getStatus()) {
                        final Message message = handler.obtainMessage();

                        // Total of item counts across all carts, e.g. carts holding goods with
                        // counts 2 and 3 plus one present with count 1 give 5.
                        int value = 0;
                        // calculate total number
                        if (serviceData.getFields() != null && serviceData.getFields().getCart() != null && serviceData.getFields().getCart().size() > 0) {
                            List<Cart> carts = serviceData.getFields().getCart();
                            for (Cart cart : carts) {
                                List<CartGoods> cartGoodsList = cart.getGoods();
                                if (cartGoodsList != null) {
                                    for (CartGoods cartGoods : cartGoodsList) {
                                        // Goods flagged as present are left out of the total.
                                        if (!cartGoods.isPresent()) {
                                            value += cartGoods.getCount();
                                        }
                                    }
                                }
                            }
                        }

                        // The handler only reacts to 4097; a failed request or non-1 status sends
                        // nothing, so the listener is not called.
                        message.what = 4097;
                        message.arg1 = value;
                        handler.sendMessage(message);
                    }
                }
            }
        });
    }

    /**
     * Asks the server for the line groups and lines, stores them and hands them to LineManager.
     * Blocks on the network; false when no lines came back.
     */
    public boolean requestServerLines(Context context) {
        // Identifies the client as the Android MINOR edition; the reply must carry both groups and
        // lines.
        Map<String, Object> map = new HashMap<>();
        map.put("os", "ANDROID");
        map.put("edition", "MINOR");
        ServiceData serviceData = request(context, UrlTypeEnum.LineList, map);
        // Any missing part counts as failure, and then nothing is stored and LineManager is left
        // as it was.
        if (serviceData == null || serviceData.getStatus() != 1 || serviceData.getFields() == null
                || serviceData.getFields().getGroups() == null || serviceData.getFields().getLines() == null) {
            return false;
        }
        // Groups and lines are cached as JSON together with the fetch time before LineManager gets
        // them.
        PrefUtil.putString(context, AppConstants.KEY_LINE_GROUP_OTHER, JsonUtils.toJson(serviceData.getFields().getGroups()));
        PrefUtil.putString(context, AppConstants.KEY_MANAGED_LINE_OTHER, JsonUtils.toJson(serviceData.getFields().getLines()));
        PrefUtil.putLong(context, AppConstants.KEY_LAST_REQUEST_LINE_TIME, System.currentTimeMillis());
        LineManager.getInstance().setLines(serviceData.getFields().getGroups(), serviceData.getFields().getLines());
        return true;
    }

    /**
     * Brings the lines' rule files up to date in the background.
     */
    public void requestUrlRules(final Context context) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs the blocking download on TaskExecutor; no result reaches the caller.
                downloadRules(context);
            }
        });
    }

    /**
     * Downloads each line's rule file and default rule file that is missing or a day old into
     * LocalDataStore. Blocks on the network.
     */
    public void downloadRules(Context context) {
        // Loads the saved lines first when none are available, so rule files can be fetched before
        // any server line request.
        LineManager lineManager = LineManager.getInstance();
        if (!lineManager.hasAvailableLines()) {
            lineManager.loadLines(context);
        }
        // Keyed by URL so a rule file shared by several lines is downloaded once; the line kept is
        // the last one seen with that URL.
        Map<String, VpnLine> ruleUrls = new HashMap<>();
        for (VpnLine line : lineManager.getLines("rules")) {
            if (!TextUtils.isEmpty(line.getRuleUrl())) ruleUrls.put(line.getRuleUrl(), line);
            if (!TextUtils.isEmpty(line.getDefaultRuleUrl())) ruleUrls.put(line.getDefaultRuleUrl(), line);
        }
        // With no rule URLs at all there is nothing to check, and LocalDataStore is not opened.
        if (ruleUrls.isEmpty()) return;
        LocalDataStore store = new LocalDataStore(context);
        // filterLineRules picks which URLs need a download; each is fetched sequentially with no
        // extra params.
        for (String url : store.filterLineRules(ruleUrls).keySet()) {
            String rule = httpClient.request(url, null);
            // An empty reply skips the update, so the existing rule file stays in place.
            if (!TextUtils.isEmpty(rule)) {
                store.updateRuleFile(url, rule);
            }
        }
    }
}
