/*
 * Lists the apps that have a launcher entry, using the package manager's launcher query.
 */
package cc.dorledex.minor.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import cc.dorledex.minor.entity.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class AppScanner {

    /**
     * The installed apps that the launcher can start, one entry per package.
     */
    public static List<AppInfo> getInstalledApps(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<AppInfo> apps = new ArrayList<>();
        for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
            AppInfo app = new AppInfo(String.valueOf(info.loadLabel(pm)), info.activityInfo.packageName);
            // Duplicates are judged by AppInfo's equals. With a list's contains this is a linear
            // scan, so n entries cost about n²/2 comparisons.
            if (!apps.contains(app)) {
                apps.add(app);
            }
        }
        return apps;
    }
}
