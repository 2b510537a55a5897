package cc.dorledex.minor.common.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cc.dorledex.minor.UrlAty;
import cc.dorledex.minor.ui.MyVipActivity;
import cc.dorledex.minor.ui.WebActivity;
import cc.dorledex.minor.ui.user.MineAty;

import java.util.Map;

/**
 * Opens the screen a link names: an http(s) link or minor://web?url=..&title=.. opens the web page,
 * minor://vip the VIP page, minor://mine the user's page. Other links do nothing.
 */
public class LinkHandler {

    public static void handle(Activity activity, String url) {
        if (TextUtils.isEmpty(url)) return;
        Uri uri = Uri.parse(url);
        Map<String, String> query = QueryUtils.parseQuery(url);
        String page = uri.getHost();
        if ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme())) {
            WebActivity.start(activity, null, url);
        } else if ("web".equals(page) && query != null && !TextUtils.isEmpty(query.get("url"))) {
            WebActivity.start(activity, Uri.decode(query.get("title")), Uri.decode(query.get("url")));
        } else if ("vip".equals(page)) {
            activity.startActivity(new Intent(activity, MyVipActivity.class));
        } else if ("mine".equals(page)) {
            activity.startActivity(new Intent(activity, MineAty.class));
        }
    }

    /**
     * Receives the tap on a push notification and hands its link to UrlAty.
     */
    public static class PushReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String url = intent.getStringExtra("fcm");
            if (!TextUtils.isEmpty(url)) {
                Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(url), context, UrlAty.class);
                open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(open);
            }
        }
    }
}
