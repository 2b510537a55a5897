package cc.dorledex.minor.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import cc.dorledex.minor.common.util.AppConstants;
import cc.dorledex.minor.common.util.PrefUtil;
import cc.dorledex.minor.ui.main.MainActivity;

/**
 * VPN control from the notification screen: cmd "startVpn" opens the main screen, which connects;
 * the binder's stopVpn asks the main screen to disconnect. The switch state is kept under
 * notification_use_switch.
 */
public class VpnNotifyService extends Service {

    private final VpnNotificationBinder binder = new VpnNotificationBinder();

    public class VpnNotificationBinder extends Binder {
        public void stopVpn() throws RemoteException {
            PrefUtil.putBoolean(VpnNotifyService.this, AppConstants.KEY_NOTIFICATION_USE_SWITCH, false);
            sendBroadcast(new Intent(AppConstants.ACTION_STOP_VPN).setPackage(getPackageName()));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "startVpn".equals(intent.getStringExtra("cmd"))) {
            PrefUtil.putBoolean(this, AppConstants.KEY_NOTIFICATION_USE_SWITCH, true);
            Intent main = new Intent(this, MainActivity.class);
            main.putExtra("cmd", "start_vpn");
            main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(main);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
