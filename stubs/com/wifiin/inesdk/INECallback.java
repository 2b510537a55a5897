/*
 * Stand-in for the VPN engine SDK (com.wifiin.inesdk), which cannot be had: the engine's callback
 * interface, with the members the app implements.
 */
package com.wifiin.inesdk;

public interface INECallback {
    void bindServiceBack(boolean bound);

    void vpnStatusChanged(int vpnStatus, String msg);

    void vpnStartError(int errorCode, String msg);

    void proxyServerStatusChanged(int proxyState, String msg);

    void currentTotalTrafficData(long txBytes, long rxBytes);

    void currentRate(String up, String down);
}
