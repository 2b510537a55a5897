/*
 * Receives INECallback events and forwards selected ones to Handlers that screens register under a
 * string key. Connection and stop statuses go out as empty messages. Chosen start-error and proxy
 * codes go out with the code in arg1 and the text in obj. It also records when the last connected
 * status arrived, for getConnectTime. A single shared instance comes from getInstance, so every
 * registered Handler receives every forwarded event.
 */
package cc.dorledex.minor.ui.main;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cc.dorledex.minor.common.util.AppLogger;

import com.wifiin.inesdk.INECallback;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Vpn 状态 Notifier
 */
public class VpnStateNotifier implements INECallback {
    private static final String TAG = VpnStateNotifier.class.getSimpleName();
    private static VpnStateNotifier sInstance = null;
    /**
     * These values travel in Message.what to every registered Handler.
     */
    public static final int MSG_VPN_CONNECTED = 0x101;
    public static final int MSG_VPN_START_ERROR = 0x102;
    public static final int MSG_VPN_STOPPED = 0x103;
    public static final int MSG_PROXY_ERROR = 0x104;
    /**
     * Keys for registerHandler; registering again under the same key replaces the earlier Handler.
     */
    static final String KEY_VPN_MAIN = "vpn_main";
    public static final String KEY_NOTIFICATION = "notification";
    static final int PROXY_CODE_3031 = 3031;
    static final int PROXY_CODE_3032 = 3032;
    static final int PROXY_CODE_3034 = 3034;
    static final int STATE_IDLE = 1;
    static final int STATE_STARTING = 2;
    static final int STATE_CONNECTED = 3;
    static final int STATE_STOPPED = 4;

    private VpnStateNotifier() {

    }

    public static VpnStateNotifier getInstance() {
        if (sInstance == null) {
            synchronized (VpnStateNotifier.class) {
                if (sInstance == null) {
                    sInstance = new VpnStateNotifier();
                }
            }
        }
        return sInstance;
    }

    // 按 key 注册的 Handler
    private Map<String, Handler> handlers = new HashMap<>();
    /**
     * Wall-clock time in milliseconds of the last connected status; it stays 0 until one arrives.
     */
    private long connectTime;

    @Override
    public void bindServiceBack(boolean bound) {

    }

    @Override
    public void vpnStatusChanged(int vpnStatus, String msg) {
        AppLogger.error(TAG, vpnStatus + "vpnStatusChanged  " + msg);
        // Status 3022 is treated as connected. The time is stored before Handlers are told, so a
        // Handler that reads getConnectTime sees the new value. Status 3024 maps to stopped, and
        // any other status is only logged.
        if (vpnStatus == 3022) {
            connectTime = System.currentTimeMillis();
            notifyHandlersEmpty(MSG_VPN_CONNECTED);
        }
        if (vpnStatus == 3024) {
            notifyHandlersEmpty(MSG_VPN_STOPPED);
        }
    }

    @Override
    public void vpnStartError(int errorCode, String msg) {
        AppLogger.error(TAG, errorCode + "vpnStartError  " + msg);
        // Only the listed codes reach Handlers; any other start error is only logged.
        if (errorCode == -1 ||
            errorCode == 3004 ||
            errorCode == 3005 ||
            errorCode == 3006 ||
            errorCode == 3007 ||
            errorCode == 3009 ||
            errorCode == 3025 ||
            errorCode == 3012 ||
            errorCode == 3041 ||
            errorCode == 3044) {

            notifyHandlers(MSG_VPN_START_ERROR, errorCode, msg);
        }
    }

    @Override
    public void proxyServerStatusChanged(int proxyState, String msg) {
        AppLogger.error(TAG, proxyState + " proxyServerStatusChanged " + msg);
        // Only these proxy states are forwarded, all as MSG_PROXY_ERROR with the state in arg1;
        // other states are only logged.
        if (proxyState == 3030 ||
            proxyState == PROXY_CODE_3031 ||
            proxyState == PROXY_CODE_3032 ||
            proxyState == 3033 ||
            proxyState == PROXY_CODE_3034 ||
            proxyState == 3035 ||
            proxyState == 3036 ||
            proxyState == 3042 ||
            proxyState == 3043) {

            notifyHandlers(MSG_PROXY_ERROR, proxyState, msg);
        }
    }

    @Override
    public void currentTotalTrafficData(long txBytes, long rxBytes) {

    }

    @Override
    public void currentRate(String up, String down) {

    }

    /**
     * Takes a fresh Message from each Handler, so every receiver gets its own copy; entries with
     * an empty key or a null Handler are skipped.
     */
    private void notifyHandlers(int msgType, int code, String errMsg) {
        Iterator<String> iterator = handlers.keySet().iterator();
        while(iterator.hasNext()) {
            String key = iterator.next();
            if (TextUtils.isEmpty(key) || handlers.get(key) == null) {
                continue;
            }
            Handler handler = handlers.get(key);
            Message msg = handler.obtainMessage();
            msg.what = msgType;
            msg.arg1 = code;
            msg.obj = errMsg;
            handlers.get(key).sendMessage(msg);
        }
    }

    /**
     * Walks the map the same way as notifyHandlers but sends only the what value, with no code or
     * text.
     */
    private void notifyHandlersEmpty(int msgType) {
        Iterator<String> iterator = handlers.keySet().iterator();
        while(iterator.hasNext()) {
            String key = iterator.next();
            if (TextUtils.isEmpty(key) || handlers.get(key) == null) {
                continue;
            }
            Handler handler = handlers.get(key);
            handler.sendEmptyMessage(msgType);
        }
    }

    /**
     * A plain HashMap put, so a repeated id replaces the previous Handler, and a null Handler is
     * stored but skipped when notifying.
     */
    public void registerHandler(String handlerId, Handler handler) {
        handlers.put(handlerId, handler);
    }

    /**
     * Removing an id that was never registered does nothing.
     */
    public void unregisterHandler(String handlerId) {
        handlers.remove(handlerId);
    }

    public long getConnectTime() {
        return connectTime;
    }

}
