/*
 * Stand-in for the VPN engine SDK's line entity (com.wifiin.inesdk.sdkEntity.Line).
 */
package com.wifiin.inesdk.sdkEntity;

public class Line {
    private final String host;
    private final int port;

    public Line(String host, int port) {
        this.host = host;
        this.port = port;
    }
}
