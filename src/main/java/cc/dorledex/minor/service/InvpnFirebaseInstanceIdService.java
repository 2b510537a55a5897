/*
 * Runs when Firebase issues a new messaging token. It reads the current token and saves it in
 * preferences under "fcm_token". A null or empty token is not written, so an earlier saved token
 * stays in place.
 */
package cc.dorledex.minor.service;

import android.text.TextUtils;

import cc.dorledex.minor.common.util.AppLogger;
import cc.dorledex.minor.common.util.PrefUtil;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;


public class InvpnFirebaseInstanceIdService extends FirebaseInstanceIdService {
    private final String TAG = "InvpnFirebaseInstanceIdService";

    public InvpnFirebaseInstanceIdService() {
        AppLogger.info(TAG, "执行了FCM获取token的Service");
    }

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

        AppLogger.info(TAG, "执行了FCM刷新token的回调");

        String mFirebaseToken = FirebaseInstanceId.getInstance().getToken();
        AppLogger.warn(TAG, "FCM token === " + mFirebaseToken);

        if(!TextUtils.isEmpty(mFirebaseToken)) {
            PrefUtil.putString(this, "fcm_token", mFirebaseToken);
        }
    }
}
