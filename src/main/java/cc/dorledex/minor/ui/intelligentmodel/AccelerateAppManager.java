/*
 * Holds process-wide app state for the accelerate feature in one shared instance. It keeps three
 * collections: the installed apps loaded from AppScanner, the apps chosen for acceleration, and a
 * cache of icons keyed by package name. Adding or removing an accelerated app saves the whole list
 * to preferences as JSON under accelerate_app_list, then pushes it to the INEControler through
 * PrefUtil.updateAcceleratedApps, so memory, preferences and the SDK stay aligned.
 * setAcceleratedApps and clearCache change memory only. searchApps filters installed apps by name
 * and marks the accelerated ones through their sort key.
 */
package cc.dorledex.minor.ui.intelligentmodel;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import cc.dorledex.minor.InVpnApplication;
import cc.dorledex.minor.R;
import cc.dorledex.minor.common.util.AppLogger;
import cc.dorledex.minor.common.util.AppScanner;
import cc.dorledex.minor.common.util.JsonUtils;
import cc.dorledex.minor.common.util.PrefUtil;
import cc.dorledex.minor.entity.AppInfo;

import com.wifiin.inesdk.INEControler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 加速 应用管理类
 */
public class AccelerateAppManager {
    private static final String TAG = AccelerateAppManager.class.getSimpleName();
    /**
     * Created lazily by getInstance and kept for the whole process, so the lists below survive
     * across screens until clearCache empties them.
     */
    private static AccelerateAppManager sInstance = null;
    // 手机中已安装的 App 列表
    private List<AppInfo> installedApps = new ArrayList<>();
    // 已加速的 App 列表
    private List<AppInfo> acceleratedApps = new ArrayList<>();

    // 应用图标缓存
    private Map<String, Drawable> iconCache = new HashMap<>();
    /**
     * Read once when the instance is built, so InVpnApplication must be initialised before the
     * first getInstance call.
     */
    private INEControler ineControler = InVpnApplication.getInstance().getIneControler();

    private AccelerateAppManager() {

    }

    /**
     * Double-checked creation, so the class lock is only taken while no instance exists yet.
     */
    public static AccelerateAppManager getInstance() {
        if (sInstance == null) {
            synchronized (AccelerateAppManager.class) {
                if (sInstance == null) {
                    sInstance = new AccelerateAppManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Replaces the whole cache with the given entries, so icons added earlier through putIcon are
     * dropped.
     */
    public void putIcons(Map<String, Drawable> icons) {
        iconCache.clear();
        if (iconCache != null) {
            iconCache.putAll(icons);
        }
    }

    /**
     * 获取应用图标
     */
    public Drawable getIcon(Context context, String packageName) {
        if (context == null) {
            return null;
        }
        // A null or empty name and a cache miss both fall back to the default logo, so the result
        // is null only when context is null.
        if (packageName == null || packageName.length() == 0) {
            return ContextCompat.getDrawable(context, R.drawable.pic_default_logo);
        }
        if (iconCache.containsKey(packageName)) {
            return iconCache.get(packageName);
        }
        return ContextCompat.getDrawable(context, R.drawable.pic_default_logo);
    }

    /**
     * Ignores null or empty names and null icons, so the cache never holds a null drawable.
     */
    public void putIcon(String packageName, Drawable icon) {
        if (packageName != null && packageName.length() > 0 &&
            icon != null) {
            iconCache.put(packageName, icon);
        }
    }

    /**
     * 加载已安装的 App
     */
    public boolean loadInstalledApps(Context context) {
        if (context != null) {
            List<AppInfo> apps = AppScanner.getInstalledApps(context.getApplicationContext());
            AppLogger.error(TAG, "install apps:" + apps);
            // A null or empty scan result leaves the previous list untouched and returns false, so
            // a failed scan never wipes apps already loaded.
            if (apps != null && apps.size() > 0) {
                installedApps.clear();
                installedApps.addAll(apps);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the live list rather than a copy, so changes made by a caller alter the manager's
     * state.
     */
    public List<AppInfo> getInstalledApps() {
        return installedApps;
    }

    public List<AppInfo> getAcceleratedApps() {
        return acceleratedApps;
    }

    /**
     * Copies the elements into the existing list instead of keeping the caller's list; nothing is
     * saved to preferences or sent to the SDK here.
     */
    public void setAcceleratedApps(List<AppInfo> acceleratedApps) {
        this.acceleratedApps.clear();
        this.acceleratedApps.addAll(acceleratedApps);
    }

    public boolean hasAcceleratedApps() {
        return acceleratedApps.size() > 0;
    }

    /**
     * 如果已添加，则不再重复添加
     */
    public void addAcceleratedApp(Context context, AppInfo appInfo) {
        // contains and remove use AppInfo.equals, so what counts as a duplicate depends on how
        // AppInfo defines equality.
        if (appInfo != null && !acceleratedApps.contains(appInfo)) {
            // After each change the full list is serialised and pushed, not just the new entry,
            // and the preference is written before the SDK update.
            acceleratedApps.add(appInfo);
            // 保存至 pref
            PrefUtil.putString(context,
                "accelerate_app_list", JsonUtils.toJsonWithoutIds(acceleratedApps));
            // 更新加速应用列表至 SDK
            PrefUtil.updateAcceleratedApps(context, ineControler, acceleratedApps);
        }
    }

    /**
     * 如果未添加，则忽略删除操作
     */
    public void removeAcceleratedApp(Context context, AppInfo appInfo) {
        if (appInfo != null && acceleratedApps.contains(appInfo)) {
            // remove(Object) drops only the first equal entry, which is enough because
            // addAcceleratedApp never inserts duplicates.
            acceleratedApps.remove(appInfo);
            // 保存至 pref
            PrefUtil.putString(context,
                "accelerate_app_list", JsonUtils.toJsonWithoutIds(acceleratedApps));
            // 更新加速应用列表至 SDK
            PrefUtil.updateAcceleratedApps(context, ineControler, acceleratedApps);
        }
    }

    /**
     * Empties all three collections but leaves the saved preference value and the SDK's list as
     * they are.
     */
    public void clearCache() {
        AppLogger.error(TAG, "清除缓存数据");
        acceleratedApps.clear();
        installedApps.clear();
        iconCache.clear();
    }

    /**
     * 用户手机 已安装的 APP 中，属于 名字 匹配结果
     */
    public List<AppInfo> searchApps(String key) {
        List<AppInfo> apps = new ArrayList<>();
        // Matching is a case-sensitive substring test on the app name, and apps with no name are
        // skipped; key must not be null, because String.contains rejects null.
        for(AppInfo app : installedApps) {
            String name = app.getAppName();
            if (name != null && name.contains(key)) {
                apps.add(app);
            }
        }
        for(AppInfo app : apps) {
            // With installed apps named Maps and Mail, the key "Ma" returns both; if only Mail is
            // accelerated, its sort key becomes 1 and Maps gets 0. The sort key is set on the
            // shared AppInfo objects, so the same objects in installedApps change too.
            app.setSortKey(acceleratedApps.contains(app) ? 1 : 0);
        }
        return apps;
    }
}
