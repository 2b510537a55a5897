/*
 * Describes one VPN server line: host and port, delay, mode, provider, OS and edition, an abroad
 * flag, a description, rule URLs, names per language, an auto flag and a group id. Most fields can
 * only be read; clientSignal and clientTestSpeed can be set, and LineManager writes them after it
 * measures each line's connect time. equals and hashCode leave those two fields out.
 */
package cc.dorledex.minor.entity;

import java.util.List;

/**
 * A VPN line as the server lists it. Two copies are equal when host, port, mode and group match,
 * whatever their measured signal.
 */
public class VpnLine {
    private String host;
    private int port;
    private int delay;
    private int mode;
    private String provider;
    private String os;
    private String edition;
    private int abroad;
    private String desc;
    private String ruleUrl;
    private String defaultRuleUrl;
    private List<VpnLineName> lineName;
    /**
     * LineManager's automatic choice only considers lines where auto is 1.
     */
    private int auto;
    private int groupId;
    /**
     * A rank that LineManager sets from measured connect times: the fastest line gets 1, the next
     * 2, and so on.
     */
    private int clientSignal;
    private String clientTestSpeed;

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public int getMode() {
        return mode;
    }

    public String getProvider() {
        return provider;
    }

    public int getAbroad() {
        return abroad;
    }

    public String getRuleUrl() {
        return ruleUrl;
    }

    public String getDefaultRuleUrl() {
        return defaultRuleUrl;
    }

    public List<VpnLineName> getLineName() {
        return lineName;
    }

    public int getAuto() {
        return auto;
    }

    public int getGroupId() {
        return groupId;
    }

    public int getClientSignal() {
        return clientSignal;
    }

    public void setClientSignal(int clientSignal) {
        this.clientSignal = clientSignal;
    }

    public String getClientTestSpeed() {
        return clientTestSpeed;
    }

    public void setClientTestSpeed(String clientTestSpeed) {
        this.clientTestSpeed = clientTestSpeed;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof VpnLine)) return false;
        VpnLine other = (VpnLine) o;
        return port == other.port && mode == other.mode && groupId == other.groupId
                && (host == null ? other.host == null : host.equals(other.host));
    }

    @Override
    public int hashCode() {
        // Uses only host and port, both of which equals also compares, so equal lines always hash
        // alike; lines that differ only in mode or group share a hash. E.g. host hash h and port
        // 443 give h*31+443, wrapping around on int overflow.
        return (host == null ? 0 : host.hashCode()) * 31 + port;
    }

    @Override
    public String toString() {
        return host + ":" + port;
    }
}
