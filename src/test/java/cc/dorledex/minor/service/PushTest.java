/*
 * Robolectric tests for the Firebase messaging and instance-id services. Messages are built from a
 * Bundle with the gcm.notification keys and a url extra, then passed straight to
 * onMessageReceived. The tests read the posted notification by id 100 and follow its content
 * intent. A data-only message posts nothing but leaves its url for the next notification, so the
 * second test depends on both calls reaching the same service in order.
 */
package cc.dorledex.minor.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cc.dorledex.minor.UrlAty;
import cc.dorledex.minor.common.util.PrefUtil;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Title and body keys are set only when a title is given; without them the message carries
     * data alone.
     */
    private RemoteMessage message(String title, String body, String url) {
        Bundle extras = new Bundle();
        if (title != null) {
            extras.putString("gcm.notification.title", title);
            extras.putString("gcm.notification.body", body);
        }
        extras.putString("url", url);
        return new RemoteMessage(extras);
    }

    @Test
    public void notificationTapOpensTheLinkedPage() throws Exception {
        InvpnFirebaseMessagingService service = Robolectric.buildService(InvpnFirebaseMessagingService.class).create().get();
        service.onMessageReceived(message("Sale", "VIP half price", "minor://vip"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification(100);
        assertEquals("Sale", shadowOf(shown).getContentTitle().toString());
        assertEquals("VIP half price", shadowOf(shown).getContentText().toString());

        // Sending the tap intent and idling the main looper records the started activity, which
        // must be UrlAty with the message url as its data.
        shown.contentIntent.send();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UrlAty.class.getName(), open.getComponent().getClassName());
        assertEquals("minor://vip", open.getDataString());
    }

    @Test
    public void dataOnlyMessageShowsNothingButItsUrlIsUsedNext() throws Exception {
        InvpnFirebaseMessagingService service = Robolectric.buildService(InvpnFirebaseMessagingService.class).create().get();
        // A message with no title posts no notification.
        service.onMessageReceived(message(null, null, "minor://mine"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).size());
        // The next notification, whose own url is empty, carries the earlier url as its fcm extra.
        service.onMessageReceived(message("Hello", "Body", ""));
        Intent tap = shadowOf(shadowOf(manager).getNotification(100).contentIntent).getSavedIntent();
        assertEquals("minor://mine", tap.getStringExtra("fcm"));
    }

    @Test
    public void refreshedTokenIsSavedAndEmptyKeepsTheOld() {
        InvpnFirebaseInstanceIdService service = Robolectric.buildService(InvpnFirebaseInstanceIdService.class).create().get();
        FirebaseInstanceId.getInstance().deliverToken("token-1");
        service.onTokenRefresh();
        assertEquals("token-1", PrefUtil.getString(app, "fcm_token", ""));
        // An empty refreshed token does not replace the saved one.
        FirebaseInstanceId.getInstance().deliverToken("");
        service.onTokenRefresh();
        assertEquals("token-1", PrefUtil.getString(app, "fcm_token", ""));
    }
}
