/*
 * Copies server Fields into preferences: user identity and VIP state, VPN authorities, client
 * switches, and payment settings. It also rebuilds the engine's ConnectParam from a stored
 * authority. Both VIP and free authorities are stored as JSON with vpnAccount and vpnPassword
 * keys. toConnectParam reads them back through Fields, so those keys must match Fields' property
 * names.
 */
package cc.dorledex.minor.common.util;

import android.content.Context;
import android.text.TextUtils;

import cc.dorledex.minor.entity.Fields;

import com.wifiin.inesdk.sdkEntity.ConnectParam;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns the server's fields into stored user info, VPN authority and client settings, and the
 * stored authority back into the engine's ConnectParam.
 */
public class ConnectParamUtil {

    public static Map<String, Object> buildLoginParams(Context context, String account, String password, String loginType) {
        Map<String, Object> map = new HashMap<>();
        map.put("openId", account);
        map.put("password", password);
        map.put("loginType", loginType);
        // The login map keys must match what the login interface expects; os and clientVersion are
        // added for every login type.
        map.put("os", AppConstants.PLATFORM_ANDROID);
        map.put("clientVersion", AppUtil.getVersionName(context));
        return map;
    }

    /**
     * Stores who the user is and the VIP state the server gave; a missing token keeps the stored one.
     */
    public static void saveUserInfo(Context context, Fields fields, String password) {
        // Each value is written only when present. A zero user id, or an empty token, name or
        // password, leaves the stored value as it was.
        if (fields == null) return;
        if (fields.getUserId() > 0) {
            PrefUtil.putLong(context, AppConstants.KEY_LOGIN_USER_ID, fields.getUserId());
        }
        if (!TextUtils.isEmpty(fields.getToken())) {
            PrefUtil.putString(context, AppConstants.KEY_LOGIN_TOKEN, fields.getToken());
        }
        if (!TextUtils.isEmpty(fields.getUserName())) {
            PrefUtil.putString(context, AppConstants.KEY_LOGIN_USER_NAME, fields.getUserName());
        }
        if (!TextUtils.isEmpty(password)) {
            // Stored as Base64 of the UTF-8 bytes, in the standard alphabet (flag false), so
            // PrefUtil.decode with false reverses it.
            PrefUtil.putString(context, AppConstants.KEY_LOGIN_USER_PASS, PrefUtil.encode(password, false));
        }
        // The VIP flag and end time are always overwritten, even when the server sent defaults.
        PrefUtil.putBoolean(context, AppConstants.KEY_USER_IS_VIP, fields.isVip());
        PrefUtil.putLong(context, AppConstants.KEY_USER_VIP_END_TIME, fields.getVipEndTime());
    }

    public static void saveAuthority(Context context, Fields fields) {
        PrefUtil.putString(context, AppConstants.KEY_VPN_AUTHORITY_INFO, authorityJson(fields));
    }

    /**
     * The free VPN account the server gave, stored and made into a ConnectParam.
     */
    public static ConnectParam buildConnectParam(Context context, Fields fields) {
        // Writes the free authority first, then reads it back, so the ConnectParam returned
        // reflects exactly what was stored.
        PrefUtil.putString(context, AppConstants.KEY_FREE_VPN_AUTHORITY_INFO, authorityJson(fields));
        return getFreeConnectParam(context);
    }

    public static ConnectParam getVipConnectParam(Context context) {
        // Returns null when the stored text does not parse to Fields. After clear, the stored text
        // is "".
        return toConnectParam(PrefUtil.getString(context, AppConstants.KEY_VPN_AUTHORITY_INFO, ""));
    }

    public static ConnectParam getFreeConnectParam(Context context) {
        return toConnectParam(PrefUtil.getString(context, AppConstants.KEY_FREE_VPN_AUTHORITY_INFO, ""));
    }

    public static boolean isValid(ConnectParam param) {
        // A ConnectParam counts only when both the user name and the password are non-empty. A
        // null result from the getters fails this check.
        return param != null && !TextUtils.isEmpty(param.getUserName()) && !TextUtils.isEmpty(param.getPassword());
    }

    public static void saveClientConfig(Context context, Fields fields) {
        PrefUtil.putInt(context, AppConstants.KEY_APPS_FLYER_SWITCH, fields.getAppsFlyerSwitch());
        PrefUtil.putBoolean(context, AppConstants.KEY_SMART_MODELS_SWITCH_B, fields.isSmartMode());
    }

    /**
     * Stores the payment settings and when to ask for them again (a day later).
     */
    public static void savePayResource(Context context, Fields fields) {
        PrefUtil.putString(context, AppConstants.KEY_PAY_WAY_ORDER, fields.getPayWayOrder());
        PrefUtil.putString(context, AppConstants.KEY_PAY_GOOGLE_PUBLIC_KEY, fields.getGooglePublicKey());
        // Stores the time when a refresh is next due: the current time plus one day.
        // PrefUtil.isExpired on this value turns true once that moment has passed.
        PrefUtil.putLong(context, AppConstants.KEY_PAY_RESOURCE_UPDATE, System.currentTimeMillis() + AppConstants.MILLIS_PER_DAY);
    }

    public static boolean isSmartMode(Context context) {
        return PrefUtil.getBoolean(context, AppConstants.KEY_SMART_MODELS_SWITCH_B, false);
    }

    /**
     * Forgets both VPN authorities.
     */
    public static void clear(Context context) {
        // Writes "" instead of removing the key, so the getters then parse an empty string.
        PrefUtil.putString(context, AppConstants.KEY_VPN_AUTHORITY_INFO, "");
        PrefUtil.putString(context, AppConstants.KEY_FREE_VPN_AUTHORITY_INFO, "");
    }

    private static String authorityJson(Fields fields) {
        Map<String, String> authority = new HashMap<>();
        authority.put("vpnAccount", fields.getVpnAccount());
        authority.put("vpnPassword", fields.getVpnPassword());
        return JsonUtils.toJson(authority);
    }

    /**
     * Reuses Fields as the parse target because the stored keys match its VPN account and password
     * properties.
     */
    private static ConnectParam toConnectParam(String json) {
        Fields fields = JsonUtils.fromJson(json, Fields.class);
        if (fields == null) return null;
        ConnectParam param = new ConnectParam();
        param.setUserName(fields.getVpnAccount());
        param.setPassword(fields.getVpnPassword());
        return param;
    }
}
