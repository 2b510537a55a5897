/*
 * Static helpers that read the signed-in user's token, the accounts, a per-install id, network
 * interfaces, telephony and connectivity state, and package info. Each one returns a fallback
 * value, such as "", 0 or a fixed address, instead of failing. The exception is getToken, which
 * needs the application created first.
 */
package cc.dorledex.minor.common.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cc.dorledex.minor.InVpnApplication;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;
import java.util.UUID;

/**
 * Facts about the device, the network and this install.
 */
public class AppUtil {

    /**
     * The signed-in user's token, "" when signed out.
     */
    public static String getToken() {
        // Uses the application instance, so it works only after InVpnApplication.onCreate has run.
        return UserManager.getInstance().getToken(InVpnApplication.getInstance());
    }

    /**
     * The name of the device's first account, "" when none is visible to the app.
     */
    public static String getAccountName(Context context) {
        Account[] accounts = AccountManager.get(context).getAccounts();
        return accounts.length > 0 ? accounts[0].name : "";
    }

    /**
     * An id made once for this install and kept.
     */
    public static String getDeviceId(Context context) {
        String id = PrefUtil.getString(context, "device_id", "");
        if (TextUtils.isEmpty(id)) {
            // A random UUID with its hyphens removed: 32 hex characters, stored so that later
            // calls return the same id.
            id = UUID.randomUUID().toString().replace("-", "");
            PrefUtil.putString(context, "device_id", id);
        }
        return id;
    }

    /**
     * The first hardware address among the network interfaces, as "aa:bb:cc:dd:ee:ff".
     */
    public static String getMacAddress(Context context) {
        try {
            // If getNetworkInterfaces returns null, Collections.list throws, and the catch below
            // falls through to the fixed address.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = nif.getHardwareAddress();
                if (mac != null && mac.length == 6) {
                    StringBuilder sb = new StringBuilder();
                    for (byte b : mac) {
                        // For a byte, %x formats the unsigned value, so a byte of -85 gives "ab",
                        // not a signed form.
                        sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b));
                    }
                    return sb.toString();
                }
            }
        } catch (Exception e) {
            AppLogger.error("AppUtil", "mac: " + e.getMessage());
        }
        // The fallback when no interface has a 6-byte address or the lookup throws.
        return "02:00:00:00:00:00";
    }

    public static int getStatusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Returns 0 when the platform has no status_bar_height dimension.
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * The network's country in lower case, else the device locale's.
     */
    public static String getCountryCode(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = tm == null ? null : tm.getNetworkCountryIso();
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        // Lowercasing with Locale.US keeps the result stable under any device locale; "US" becomes
        // "us". If the locale has no country either, this returns "".
        return country.toLowerCase(Locale.US);
    }

    /**
     * "WIFI", "MOBILE" and so on; "" when offline.
     */
    public static String getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) InVpnApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) return "";
        // Any connected type other than Wi-Fi or mobile, such as Ethernet, reports "OTHER".
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "WIFI";
            case ConnectivityManager.TYPE_MOBILE:
                return "MOBILE";
            default:
                return "OTHER";
        }
    }

    public static String getOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? "" : tm.getNetworkOperatorName();
    }

    public static String getMcc(Context context) {
        String op = networkOperator(context);
        // The operator string begins with the 3-digit MCC. "310260" gives "310", and anything
        // shorter than 3 characters gives "".
        return op.length() >= 3 ? op.substring(0, 3) : "";
    }

    public static String getMnc(Context context) {
        String op = networkOperator(context);
        // Whatever follows the MCC: "310260" gives "260". A string of exactly 3 characters has no
        // MNC and gives "".
        return op.length() > 3 ? op.substring(3) : "";
    }

    private static String networkOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String op = tm == null ? null : tm.getNetworkOperator();
        return op == null ? "" : op;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int dipToPx(Context context, float dp) {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel. For example,
        // 10 dp at density 2.75 is 27.5, which gives 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
