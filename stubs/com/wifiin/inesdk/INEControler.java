/*
 * Stand-in for the VPN engine SDK (com.wifiin.inesdk), a device-level component that cannot be
 * had. It keeps the engine's states (1 connecting, 2 connected, 3 disconnecting, 4 not connected),
 * checks the ConnectParam it is given and reports through INECallback with the engine's codes
 * (3022 connected, 3024 stopped, 3004 missing line or account). It opens no tunnel and no network
 * connection.
 */
package com.wifiin.inesdk;

import android.content.Context;
import android.text.TextUtils;

import com.wifiin.inesdk.sdkEntity.ConnectParam;

import java.util.ArrayList;
import java.util.List;

public class INEControler {
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;
    public static final int STATE_DISCONNECTING = 3;
    public static final int STATE_NOT_CONNECTED = 4;

    private INECallback callback;
    private volatile int state = STATE_NOT_CONNECTED;
    private ConnectParam connectParam;
    private String rule;
    private List<String> acceleratedApps = new ArrayList<>();

    public INEControler(Context context) {
    }

    public void initINEServer() {
    }

    public void setCallback(INECallback callback) {
        this.callback = callback;
    }

    public int getINEState() {
        return state;
    }

    public void connect(Context context, ConnectParam param, int mode, String title, int iconRes, String activityClass,
                        String notifyContent, String notifyTitle, String channelId, INECallback callback) {
        this.callback = callback;
        state = STATE_CONNECTING;
        if (param == null || param.getLines() == null || param.getLines().isEmpty()
                || TextUtils.isEmpty(param.getUserName())) {
            state = STATE_NOT_CONNECTED;
            callback.vpnStartError(3004, "connect parameters lack a line or an account");
            return;
        }
        connectParam = param;
        state = STATE_CONNECTED;
        callback.vpnStatusChanged(3022, "connected");
    }

    public void disconnect(Context context) {
        if (state == STATE_NOT_CONNECTED) return;
        state = STATE_DISCONNECTING;
        connectParam = null;
        state = STATE_NOT_CONNECTED;
        if (callback != null) {
            callback.vpnStatusChanged(3024, "stopped");
        }
    }

    public void bindService(Context context) {
        if (callback != null) {
            callback.bindServiceBack(true);
        }
    }

    public ConnectParam getConnectParam() {
        return connectParam;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    public String getRule() {
        return rule;
    }

    public void setAcceleratedApps(List<String> packageNames) {
        acceleratedApps = new ArrayList<>(packageNames);
    }

    public List<String> getAcceleratedApps() {
        return acceleratedApps;
    }
}
