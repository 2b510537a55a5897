/*
 * Builds backend addresses from a root and a path per interface. The root depends on whether
 * AppLogger is enabled, so logging and the server host switch together. getPath maps each
 * UrlTypeEnum constant to a path, and getUrl joins the root and the path.
 */
package cc.dorledex.minor.common.util;

import android.content.Context;

/**
 * Addresses of the backend's interfaces.
 */
public class ServicePath {

    /**
     * The interfaces the app calls; each constant's path comes from getPath.
     */
    public enum UrlTypeEnum {
        AppFlat, BindAccount, CartList, CategoryList, CheckUpdate, ClientConf, FreeAuthority, GoodsList,
        InVpnAuthority, LineList, MyMessage, OrderCancel, PayResource, PayVerify, Probe, PushRegisterId, Refresh,
        Register, RootCategory, ShareMsg, ShopHome, UserLogin
    }

    public static String getUrl(Context context, UrlTypeEnum type) {
        return getRoot() + getPath(type);
    }

    /**
     * Where the SensorsData SDK uploads its events, on the backend's host.
     */
    public static String getAnalyticsUrl() {
        return getRoot() + "sa";
    }

    private static String getRoot() {
        // The root ends in "/", so paths are appended without a leading slash.
        return !AppLogger.isEnabled() ? "http://ws.service.example/" : "http://devws.service.example/";
    }

    /**
     * The interface's path below the service root, e.g. "client/user/login" for UserLogin.
     */
    public static String getPath(UrlTypeEnum type) {
        // A null type throws a NullPointerException at this switch.
        switch (type) {
            case UserLogin:
                return "client/user/login";
            case Register:
                return "client/user/register";
            case Refresh:
                return "client/user/refresh";
            case BindAccount:
                return "client/user/bind";
            case PushRegisterId:
                return "client/user/push";
            case MyMessage:
                return "client/user/messages";
            case ShareMsg:
                return "client/user/share";
            case ClientConf:
                return "client/config";
            case CheckUpdate:
                return "client/version";
            case AppFlat:
                return "client/ads";
            case Probe:
                return "client/probe";
            case LineList:
                return "vpn/lines";
            case FreeAuthority:
                return "vpn/authority/free";
            case InVpnAuthority:
                return "vpn/authority/vip";
            case RootCategory:
                return "shop/category/root";
            case CategoryList:
                return "shop/category/list";
            case GoodsList:
                return "shop/goods";
            case ShopHome:
                return "shop/home";
            case CartList:
                return "shop/cart";
            case OrderCancel:
                return "shop/order/cancel";
            case PayResource:
                return "pay/resource";
            // Only PayVerify reaches this default, being the one constant without a case. A new
            // constant added without a case would silently get this path too.
            default:
                return "pay/verify";
        }
    }
}
