/*
 * Bundles the values a service reply can carry: category, goods, block, cart and message lists,
 * user and VIP data, VPN account details, client settings, a public key, and line groups and
 * lines. Only four fields have setters; the rest keep their defaults (null, 0, false) unless
 * something outside this class fills them. The getters return the lists they hold, not copies, so
 * a caller's changes to a returned list show here too.
 */
package cc.dorledex.minor.entity;

import java.util.List;

public class Fields {
    private List<Category> categorys;
    /**
     * goods and blocks are untyped lists, so their entries must be cast by whoever reads them.
     */
    private List<Object> goods;
    private List<Object> blocks;
    private List<Cart> cart;
    private List<MessageDetail> list;
    private long rootCategoryId;
    private String url;
    private String clientVersion;
    private boolean vip;
    private long userId;
    private String token;
    private String userName;
    private long vipEndTime;
    private String vpnAccount;
    private String vpnPassword;
    private int appsFlyerSwitch;
    private boolean smartMode;
    private String payWayOrder;
    private String googlePublicKey;
    /**
     * groups mixes group header rows and line rows, as GroupLine describes; lines holds the VPN
     * lines themselves.
     */
    private List<GroupLine> groups;
    private List<VpnLine> lines;

    public List<Category> getCategorys() {
        return categorys;
    }

    public List<Object> getGoods() {
        return goods;
    }

    public List<Object> getBlocks() {
        return blocks;
    }

    public List<Cart> getCart() {
        return cart;
    }

    public List<MessageDetail> getList() {
        return list;
    }

    public long getRootCategoryId() {
        return rootCategoryId;
    }

    public void setRootCategoryId(long rootCategoryId) {
        this.rootCategoryId = rootCategoryId;
    }

    public String getUrl() {
        return url;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public boolean isVip() {
        return vip;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public long getVipEndTime() {
        return vipEndTime;
    }

    public String getVpnAccount() {
        return vpnAccount;
    }

    public String getVpnPassword() {
        return vpnPassword;
    }

    public int getAppsFlyerSwitch() {
        return appsFlyerSwitch;
    }

    public boolean isSmartMode() {
        return smartMode;
    }

    public String getPayWayOrder() {
        return payWayOrder;
    }

    public String getGooglePublicKey() {
        return googlePublicKey;
    }

    public List<GroupLine> getGroups() {
        return groups;
    }

    public List<VpnLine> getLines() {
        return lines;
    }

    /**
     * Stores the given list itself, so later changes to it by the caller show here.
     */
    public void setLines(List<VpnLine> lines) {
        this.lines = lines;
    }
}
