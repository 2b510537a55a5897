/*
 * Routes the app's events to the SensorsData SDK, builds purchase and user-refresh events, and
 * sets the user profile. It also links AppsFlyer to the user's id. Every event passes through
 * logEvent, which turns the parameter map into a JSONObject for track.
 */
package cc.dorledex.minor.common.util;

import android.content.Context;

import cc.dorledex.minor.entity.VpnLineName;

import com.appsflyer.AppsFlyerLib;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands the app's events to the SensorsData SDK and AppsFlyer.
 */
public class Analytics {

    public static void logEvent(Context context, String event, Map<String, Object> params) {
        SensorsDataAPI.sharedInstance(context).track(event, new JSONObject(params));
    }

    /**
     * The price is stored boxed as a Double, so it reaches the SDK as a number, not as text.
     */
    public static void logPurchase(Context context, String category, double price, String currency) {
        Map<String, Object> params = new HashMap<>();
        params.put("category", category);
        params.put("price", price);
        params.put("currency", currency);
        logEvent(context, "Purchase", params);
    }

    /**
     * The line's English name, else its first name; "" without names.
     */
    public static String formatLineName(List<VpnLineName> names) {
        // An empty name is returned when there is no list to choose from.
        if (names == null || names.isEmpty()) return "";
        for (VpnLineName name : names) {
            // The language match ignores case, so "EN" counts too. With [("zh","A"), ("EN","B")]
            // this returns "B".
            if ("en".equalsIgnoreCase(name.getLanguage())) return name.getName();
        }
        return names.get(0).getName();
    }

    /**
     * Sends two profile properties: VIP state and the effective language. Any failure is only
     * logged, so the caller never sees it.
     */
    public static void reportUser(Context context) {
        try {
            JSONObject profile = new JSONObject();
            profile.put("is_vip", UserManager.getInstance().isVip(context));
            profile.put("lang", PrefUtil.getLanguage(context));
            SensorsDataAPI.sharedInstance(context).profileSet(profile);
        } catch (Exception e) {
            AppLogger.error("Analytics", "profile: " + e.getMessage());
        }
    }

    public static void setUserId(Context context, long userId) {
        AppsFlyerLib.getInstance().setCustomerUserId(String.valueOf(userId));
    }

    public static void initAppsFlyer(Context context) {
        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", null, context);
    }

    public static void trackUserRefresh(Context context) {
        Map<String, Object> params = new HashMap<>();
        params.put("user_id", UserManager.getInstance().getUserId(context));
        logEvent(context, "UserRefresh", params);
    }
}
