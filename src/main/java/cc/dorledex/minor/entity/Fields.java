package cc.dorledex.minor.entity;

import java.util.List;

public class Fields {
    private List<Category> categorys;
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
    private List<GroupLine> groups;
    private List<VpnLine> lines;

    public List<Category> getCategorys() {
        return categorys;
    }

    public void setCategorys(List<Category> categorys) {
        this.categorys = categorys;
    }

    public List<Object> getGoods() {
        return goods;
    }

    public void setGoods(List<Object> goods) {
        this.goods = goods;
    }

    public List<Object> getBlocks() {
        return blocks;
    }

    public void setBlocks(List<Object> blocks) {
        this.blocks = blocks;
    }

    public List<Cart> getCart() {
        return cart;
    }

    public void setCart(List<Cart> cart) {
        this.cart = cart;
    }

    public List<MessageDetail> getList() {
        return list;
    }

    public void setList(List<MessageDetail> list) {
        this.list = list;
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

    public void setUrl(String url) {
        this.url = url;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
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

    public void setToken(String token) {
        this.token = token;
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

    public void setVipEndTime(long vipEndTime) {
        this.vipEndTime = vipEndTime;
    }

    public String getVpnAccount() {
        return vpnAccount;
    }

    public void setVpnAccount(String vpnAccount) {
        this.vpnAccount = vpnAccount;
    }

    public String getVpnPassword() {
        return vpnPassword;
    }

    public void setVpnPassword(String vpnPassword) {
        this.vpnPassword = vpnPassword;
    }

    public int getAppsFlyerSwitch() {
        return appsFlyerSwitch;
    }

    public void setAppsFlyerSwitch(int appsFlyerSwitch) {
        this.appsFlyerSwitch = appsFlyerSwitch;
    }

    public boolean isSmartMode() {
        return smartMode;
    }

    public void setSmartMode(boolean smartMode) {
        this.smartMode = smartMode;
    }

    public String getPayWayOrder() {
        return payWayOrder;
    }

    public void setPayWayOrder(String payWayOrder) {
        this.payWayOrder = payWayOrder;
    }

    public String getGooglePublicKey() {
        return googlePublicKey;
    }

    public void setGooglePublicKey(String googlePublicKey) {
        this.googlePublicKey = googlePublicKey;
    }

    public List<GroupLine> getGroups() {
        return groups;
    }

    public void setGroups(List<GroupLine> groups) {
        this.groups = groups;
    }

    public List<VpnLine> getLines() {
        return lines;
    }

    public void setLines(List<VpnLine> lines) {
        this.lines = lines;
    }
}
