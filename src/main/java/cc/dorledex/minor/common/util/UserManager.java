/*
 * Holds a process-wide singleton. User id, token, VIP flag and VIP end time are read fresh from
 * preferences on each call. The shop category ids and the ad position live only in memory, so they
 * reset whenever the process restarts.
 */
package cc.dorledex.minor.common.util;

import android.content.Context;
import android.text.TextUtils;

import cc.dorledex.minor.InVpnApplication;
import cc.dorledex.minor.common.ServiceApi;

/**
 * The signed-in user as the server last described it, and the shop's category ids.
 */
public class UserManager {

    private static UserManager instance;

    /**
     * -1 marks that no root category has been set yet; the other ids start at 0.
     */
    private long rootCategoryId = -1;
    private long metroVipCategoryId;
    private long speedinGoodsCategoryId;
    private String adPosition;

    /**
     * Synchronized so that concurrent first calls still share a single instance.
     */
    public static synchronized UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    public long getUserId(Context context) {
        return PrefUtil.getLong(context, AppConstants.KEY_LOGIN_USER_ID, 0L);
    }

    public String getToken(Context context) {
        return PrefUtil.getString(context, AppConstants.KEY_LOGIN_TOKEN, "");
    }

    public boolean isLoggedIn(Context context) {
        // Signed in needs both a positive user id and a non-empty token; either one alone is not
        // enough.
        return getUserId(context) > 0 && !TextUtils.isEmpty(getToken(context));
    }

    public boolean isVip(Context context) {
        return PrefUtil.getBoolean(context, AppConstants.KEY_USER_IS_VIP, false);
    }

    public long getVipExpireTime(Context context) {
        return PrefUtil.getLong(context, AppConstants.KEY_USER_VIP_END_TIME, 0L);
    }

    /**
     * Asks the server for the signed-in user's current state.
     */
    public void refreshUserInfo() {
        // Uses the application instance, so it needs InVpnApplication.onCreate to have run first.
        Context context = InVpnApplication.getInstance();
        // A signed-out user makes no request at all.
        if (isLoggedIn(context)) {
            new ServiceApi().refreshUserInfo(context, null);
        }
    }

    public void setLoginType(Context context, int type) {
        PrefUtil.putInt(context, AppConstants.KEY_LOGIN_TYPE, type);
    }

    public void saveAccount(Context context, String account) {
        PrefUtil.putString(context, AppConstants.KEY_LOGIN_USER_NAME, account);
    }

    public void saveAdPosition(String position) {
        // Kept in memory only, not in preferences.
        adPosition = position;
    }

    public long getRootCategoryId() {
        return rootCategoryId;
    }

    public void setRootCategoryId(long id) {
        rootCategoryId = id;
    }

    public long getMetroVipCategoryId() {
        return metroVipCategoryId;
    }

    public void setMetroVipCategoryId(long id) {
        metroVipCategoryId = id;
    }

    public long getSpeedinGoodsCategoryId() {
        return speedinGoodsCategoryId;
    }

    public void setSpeedinGoodsCategoryId(long id) {
        speedinGoodsCategoryId = id;
    }
}
