/*
 * Stand-in for the VPN engine SDK's connect parameters (com.wifiin.inesdk.sdkEntity.ConnectParam):
 * the setters the app calls and the getters the engine stand-in reads.
 */
package com.wifiin.inesdk.sdkEntity;

import java.util.List;

public class ConnectParam {
    private List<Line> lines;
    private boolean smart;
    private String ip;
    private int port;
    private long flowLimit;
    private long flowCurrent;
    private boolean dnsOverTcp;
    private boolean udpOverTcp;
    private String dns;
    private String dnsType;
    private String userName;
    private String password;

    public List<Line> getLines() {
        return lines;
    }

    public void setLines(List<Line> lines) {
        this.lines = lines;
    }

    public void setSmart(boolean smart) {
        this.smart = smart;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setFlowLimit(long flowLimit) {
        this.flowLimit = flowLimit;
    }

    public void setFlowCurrent(long flowCurrent) {
        this.flowCurrent = flowCurrent;
    }

    public void setDnsOverTcp(boolean dnsOverTcp) {
        this.dnsOverTcp = dnsOverTcp;
    }

    public void setUdpOverTcp(boolean udpOverTcp) {
        this.udpOverTcp = udpOverTcp;
    }

    public String getDns() {
        return dns;
    }

    public void setDns(String dns) {
        this.dns = dns;
    }

    public String getDnsType() {
        return dnsType;
    }

    public void setDnsType(String dnsType) {
        this.dnsType = dnsType;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
