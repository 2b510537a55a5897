/*
 * Receives Firebase Cloud Messaging pushes. A "url" entry in the data payload is remembered in
 * jumpUrl. A notification payload is posted as a system notification, and tapping it sends a
 * broadcast carrying the url, title and body.
 */
package cc.dorledex.minor.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import cc.dorledex.minor.R;
import cc.dorledex.minor.common.util.AppLogger;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class InvpnFirebaseMessagingService extends FirebaseMessagingService {

    private final String TAG = "InvpnFirebaseMessagingS";

    /**
     * Kept on the service instance and never cleared, so a later message without "url" can reuse
     * the last one.
     */
    private String jumpUrl;

    public InvpnFirebaseMessagingService() {
        AppLogger.warn(TAG, "FCM推送消息服务已启动");
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        AppLogger.info(TAG, "===============通知来啦=================");

        // The data and notification payloads are handled independently: a data-only message just
        // updates jumpUrl and shows nothing.
        if(message.getData() != null && message.getData().size() > 0){

            AppLogger.warn(TAG, "Data: " + message.getData());

            if (!TextUtils.isEmpty(message.getData().get("url"))) {
                jumpUrl = message.getData().get("url");
                AppLogger.warn(TAG, "jump === " + jumpUrl);
            }
        }

        if(message.getNotification() != null){
            RemoteMessage.Notification remoteMessageNotification = message.getNotification();

            AppLogger.error(TAG, "Notification的信息 === title:" + remoteMessageNotification.getTitle() + ",body:"+remoteMessageNotification.getBody());


            showNotification(remoteMessageNotification.getTitle(), remoteMessageNotification.getBody());
        }

    }

    private void showNotification(String title, String body){
        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Extras are added only when a url is known; otherwise the tap broadcast has no extras,
        // not even the title and body.
        Intent broadcast = new Intent("cc.speedin.international.global.fcm_to_page");
        if(!TextUtils.isEmpty(jumpUrl)){
            broadcast.putExtra("fcm", jumpUrl);
            broadcast.putExtra("title", title);
            broadcast.putExtra("body", body);
        }

        // The fixed request code 100 and FLAG_UPDATE_CURRENT reuse one PendingIntent and replace
        // its extras. The fixed notify id 100 below likewise replaces any earlier notification, so
        // only the newest push is shown.
        PendingIntent broadcastIntent = PendingIntent
                .getBroadcast(this, 100, broadcast, PendingIntent.FLAG_UPDATE_CURRENT);

        // Posted on the "vpn" channel; auto-cancel removes the notification once it is tapped.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, "vpn")
                        .setSmallIcon(R.drawable.logo)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(broadcastIntent);

        NotificationManager notificationManager =(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(100, notificationBuilder.build());
    }

    /**
     * These three callbacks only defer to the base class.
     */
    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onMessageSent(String s) {
        super.onMessageSent(s);
    }

    @Override
    public void onSendError(String s, Exception e) {
        super.onSendError(s, e);
    }
}
