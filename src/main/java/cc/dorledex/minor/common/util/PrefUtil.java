package cc.dorledex.minor.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Base64;

import cc.dorledex.minor.common.ServiceApi;
import cc.dorledex.minor.db.LocalDataStore;
import cc.dorledex.minor.entity.AppInfo;
import cc.dorledex.minor.entity.MessageDetail;
import cc.dorledex.minor.entity.VpnLine;
import cc.dorledex.minor.service.RefreshAuthorityInfoService;

import com.wifiin.inesdk.INEControler;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The app's stored settings (one SharedPreferences file) and the helpers built on them.
 */
public class PrefUtil {

    private static final String PREF_NAME = "metro_pref";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String def) {
        return prefs(context).getString(key, def);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static long getLong(Context context, String key, long def) {
        return prefs(context).getLong(key, def);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static int getInt(Context context, String key, int def) {
        return prefs(context).getInt(key, def);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        return prefs(context).getBoolean(key, def);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * The language chosen under "language"; when none or "auto" is stored, the device's language.
     */
    public static String getLanguage(Context context) {
        String lang = getString(context, AppConstants.KEY_LANGUAGE, AppConstants.LANG_AUTO);
        if (TextUtils.isEmpty(lang) || AppConstants.LANG_AUTO.equals(lang)) {
            lang = Locale.getDefault().getLanguage();
        }
        return lang;
    }

    /**
     * Applies the chosen language to the activity; called before its content is set.
     */
    public static void initActivity(Activity activity) {
        String lang = getString(activity, AppConstants.KEY_LANGUAGE, AppConstants.LANG_AUTO);
        if (!TextUtils.isEmpty(lang) && !AppConstants.LANG_AUTO.equals(lang)) {
            Configuration config = activity.getResources().getConfiguration();
            config.setLocale(new Locale(lang));
            activity.getResources().updateConfiguration(config, activity.getResources().getDisplayMetrics());
        }
    }

    /**
     * Base64 of the UTF-8 bytes; flag picks the URL-safe alphabet.
     */
    public static String encode(String value, boolean flag) {
        if (value == null) return null;
        return Base64.encodeToString(value.getBytes(UTF8), flag ? Base64.URL_SAFE | Base64.NO_WRAP : Base64.NO_WRAP);
    }

    /**
     * Reverses encode with the same flag; null stays null and text that does not decode gives null.
     */
    public static String decode(String value, boolean flag) {
        if (value == null) return null;
        try {
            return new String(Base64.decode(value, flag ? Base64.URL_SAFE | Base64.NO_WRAP : Base64.NO_WRAP), UTF8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * The line the user chose, stored as JSON under selected_line_obj; an empty value means none.
     */
    public static VpnLine getSelectedLine(Context context) {
        return JsonUtils.fromJson(getString(context, AppConstants.KEY_SELECTED_LINE_OBJ, ""), VpnLine.class);
    }

    public static void saveSelectedLine(Context context, VpnLine line) {
        putString(context, AppConstants.KEY_SELECTED_LINE_OBJ, line == null ? "" : JsonUtils.toJson(line));
    }

    /**
     * True when the line is chosen automatically within a group.
     */
    public static boolean isAutoSelect(Context context) {
        return "TabOther".equals(getString(context, AppConstants.KEY_AUTO_SELECT_TAB, "TabOther"));
    }

    /**
     * The stored rule file of the chosen line, else its default rule file; it is also handed to
     * the engine. Null when neither is stored. Reads the database, so call it off the main thread.
     */
    public static String getRule(Context context, INEControler ine) {
        VpnLine line = getSelectedLine(context);
        if (line == null) return null;
        LocalDataStore store = new LocalDataStore(context);
        String rule = store.getLineRuleFile(line.getRuleUrl()).getRuleFile();
        if (TextUtils.isEmpty(rule)) {
            rule = store.getLineRuleFile(line.getDefaultRuleUrl()).getRuleFile();
        }
        ine.setRule(rule);
        return rule;
    }

    /**
     * Smart routing of abroad lines needs the chosen line's rule files; fetches those that are
     * missing or a day old. Blocks, so call it off the main thread.
     */
    public static void setupIntelliModule(Context context) {
        new ServiceApi().downloadRules(context);
    }

    public static void refreshAuthorityInfo(Context context) {
        context.startService(new Intent(context, RefreshAuthorityInfoService.class));
    }

    public static void updateAcceleratedApps(Context context, INEControler ine, List<AppInfo> apps) {
        List<String> packages = new ArrayList<>();
        for (AppInfo app : apps) {
            packages.add(app.getPackageName());
        }
        ine.setAcceleratedApps(packages);
    }

    /**
     * Ids of the messages already read, joined with "|".
     */
    public static String getReadMessageIds(Context context) {
        return getString(context, AppConstants.KEY_READ_MSG_LIST, "");
    }

    /**
     * Stores the messages and the number of them whose id is not among readIds.
     */
    public static void saveMessages(Context context, List<MessageDetail> messages, String readIds) {
        List<Long> read = CategoryUtils.parseLongList(readIds);
        int unread = 0;
        for (MessageDetail message : messages) {
            if (!read.contains(message.getId())) unread++;
        }
        putString(context, "my_messages", JsonUtils.toJson(messages));
        putInt(context, AppConstants.KEY_UNREAD_COUNT, unread);
    }

    /**
     * True once the time given has passed; 0 always counts as passed.
     */
    public static boolean isExpired(long time) {
        return System.currentTimeMillis() >= time;
    }

    public static void markLoggedIn(Context context) {
        putBoolean(context, AppConstants.KEY_USER_LOGIN_STATE, true);
    }

    public static void saveVipState(Context context) {
        putBoolean(context, AppConstants.KEY_USER_IS_VIP, true);
    }

    /**
     * Opens a mail to the app's feedback address.
     */
    public static void openFeedback(FragmentActivity activity) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:feedback" + AppConstants.MAIL_DOMAIN_SUFFIX));
        intent.putExtra(Intent.EXTRA_SUBJECT, AppConstants.APP_NAME_MINOR + " " + AppUtil.getVersionName(activity));
        activity.startActivity(intent);
    }
}
