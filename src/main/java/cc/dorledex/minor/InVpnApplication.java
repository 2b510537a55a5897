/*
 * Starts the SensorsData analytics SDK when the process starts, and holds process-wide state the
 * screens share. The VPN state lives in static fields, and the engine controller is made lazily,
 * once per process, on first request.
 */
package cc.dorledex.minor;

import android.app.Application;

import cc.dorledex.minor.common.util.ServicePath;

import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.wifiin.inesdk.INEControler;

/**
 * The application: starts the analytics SDK and holds the one VPN engine controller and the VPN
 * state the screens share.
 */
public class InVpnApplication extends Application {

    public static boolean isVpnConnected;
    public static String selectedHost;

    /**
     * Set in onCreate, so getInstance returns null before the application has been created.
     */
    private static InVpnApplication instance;
    private INEControler ineControler;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The static flag survives only while the process lives, so each new process starts out
        // disconnected.
        isVpnConnected = false;
        SensorsDataAPI.startWithConfigOptions(this, new SAConfigOptions(ServicePath.getAnalyticsUrl()));
    }

    public static InVpnApplication getInstance() {
        return instance;
    }

    /**
     * Synchronized so that two threads asking at once still share a single controller.
     */
    public synchronized INEControler getIneControler() {
        if (ineControler == null) {
            ineControler = new INEControler(this);
        }
        return ineControler;
    }
}
