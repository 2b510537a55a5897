/*
 * Signs the device into the backend with an account built from device identifiers, registering
 * that account first when the server answers with status -1. login runs the network work through
 * TaskExecutor and reports back through a Handler on the calling thread, which gives the caller's
 * LoginCallback one of the status constants. On success the session and user info are saved before
 * the result is posted. onLoginSuccess then links the user id to the analytics and push services
 * and refreshes shared and payment data. A single shared instance comes from getInstance.
 */
package cc.dorledex.minor.ui.login;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;

import cc.dorledex.minor.R;
import cc.dorledex.minor.common.ServiceApi;
import cc.dorledex.minor.common.util.AppLogger;
import cc.dorledex.minor.common.util.AppUtil;
import cc.dorledex.minor.common.util.Analytics;
import cc.dorledex.minor.common.util.ConnectParamUtil;
import cc.dorledex.minor.common.util.DateUtil;
import cc.dorledex.minor.common.util.PrefUtil;
import cc.dorledex.minor.common.util.PurchaseHelper;
import cc.dorledex.minor.common.util.ServicePath;
import cc.dorledex.minor.common.util.TaskExecutor;
import cc.dorledex.minor.common.util.UserManager;
import cc.dorledex.minor.entity.ServiceData;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

import java.util.HashMap;
import java.util.Map;

public class LoginManager {

    public static final int LOGIN_OK =1;
    public static final int DEVICE_INFO_ERROR=257;
    /**
     * Shift binds tighter than XOR, so this is 256 ^ 2 = 258, distinct from LOGIN_OK (1) and
     * DEVICE_INFO_ERROR (257).
     */
    public static final int LOGIN_FAILED=1<<8^2;
    private static final String TAG = LoginManager.class.getSimpleName();
    /**
     * Set to 1 when the background login task starts and reset to 0 when its result reaches the
     * handler.
     */
    private int loginState=0;
    private static LoginManager instance;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        // Double-checked creation: the lock is taken only while no instance exists yet.
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }


    public interface LoginCallback {
        void onResult(int status, String msg);
    }




    /**
     * 登录
     * @param context
     * @param callback
     */
    public void login(final Context context,final LoginCallback callback){
        final int DATA_ERROR=0x1000;
        final int DATA_FINISHED=0x1001;
        // The handler binds to the calling thread's Looper, so login must be called from a thread
        // that has one, typically the main thread; the callback then runs on that thread.
        final Handler handler=new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                loginState=0;
                switch (msg.what){
                    case DATA_ERROR:
                        if(callback!=null){
                            callback.onResult(DEVICE_INFO_ERROR,"get device Info Err");
                        }
                        break;
                    case DATA_FINISHED:
                        // arg1 is 1 for success and 2 for failure, as set at the end of the
                        // background task.
                        boolean loggedIn = msg.arg1 == 1;
                        AppLogger.error(TAG,"是否登录成功：" + (loggedIn ? "" : ""));
                        if (loggedIn) {
                            // Post-login linking is started before the callback, so the stored
                            // user id is already being passed to the analytics and push services
                            // when LOGIN_OK arrives.
                            onLoginSuccess(context);
                        }
                        if(callback!=null){
                            if (loggedIn) {
                                callback.onResult(LOGIN_OK, "");
                            }else
                                callback.onResult(LOGIN_FAILED, msg.obj == null ? "" : String.valueOf(msg.obj));
                        }
                        break;
                }
                return true;
            }
        });

        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                int isLogin=0;
                loginState=1;
                int loginType=4;
                Message message;
                String errTips = "";
                String account=buildAccountEmail(context);
                String password="111111";
                // An empty account means no device identifier was available; the task stops here
                // and the callback gets DEVICE_INFO_ERROR.
                if(TextUtils.isEmpty(account)){

                    message=handler.obtainMessage();
                    message.what=DATA_ERROR;
                    handler.sendMessage(message);
                    return;

                }
                // Login sends an empty password argument with login type 4; the fixed password set
                // above is used only for registration and is stored with the user info. Status 1
                // or 119 counts as success.
                ServiceData serviceData = new ServiceApi().requestWithMsg(context, ServicePath.UrlTypeEnum.UserLogin, ConnectParamUtil.buildLoginParams(context, account, "", String.valueOf(loginType)), "");
                if (serviceData != null) {
                    if (serviceData.getStatus() == 1 || serviceData.getStatus() == 119) {//登录成功
                        saveLoginSession(context, account, password, serviceData);
                        isLogin=1;
                    } else if(serviceData.getStatus()==-1) {//登录失败，自动注册该账号
                        //自动注册
                        ServiceData serviceDataReg = registerAccount(context, account, password);//自动注册账号信息
                        // Status -1 triggers one registration attempt and, only if that returns 1,
                        // a second login with the same parameters. Example: login -1, register 1,
                        // second login 119 gives a saved session and LOGIN_OK; a failed
                        // registration passes its server message on as the error.
                        if (serviceDataReg != null) {
                            if (serviceDataReg.getStatus() == 1) {//注册成功 ，然后登录
                                ServiceData serviceDataLogin = new ServiceApi().requestWithMsg(context, ServicePath.UrlTypeEnum.UserLogin, ConnectParamUtil.buildLoginParams(context, account, "", String.valueOf(loginType)), "");
                                if (serviceDataLogin != null) {
                                    if (serviceDataLogin.getStatus() == 1 || serviceDataLogin.getStatus() == 119) {//登录成功
                                        saveLoginSession(context, account, password, serviceDataLogin);
                                        isLogin=1;
                                    } else {
                                        errTips = serviceDataLogin.getMsg();
                                    }

                                } else {
                                    errTips = context.getString(R.string.common_bad_net);
                                }
                            } else { //注册失败
                                errTips = serviceDataReg.getMsg();
                            }
                        } else {
                            errTips = context.getString(R.string.common_bad_net);
                        }
                    }else{
                        errTips = serviceData.getMsg();
                    }
                } else {
                    // A null response at any step is treated as a network failure and reported
                    // with the common bad-network string.
                    errTips = context.getString(R.string.common_bad_net);
                }

                message=handler.obtainMessage();
                message.what=DATA_FINISHED;
                // errTips travels as obj and stays empty on success.
                message.arg1=isLogin==0?2:1;
                message.obj=errTips;
                handler.sendMessage(message);
            }
        });

    }


    /**
     * 保存登录相关信息
     */
    private void saveLoginSession(Context context, String account, String password, ServiceData serviceData) {
        // Stores the login type, the account and the server's user fields together with the
        // password; VIP state is saved only when the returned fields mark the user as VIP.
        UserManager.getInstance().setLoginType(context, 1);//设置登录方式
        UserManager.getInstance().saveAccount(context, account);//保存登录账号
        ConnectParamUtil.saveUserInfo(context, serviceData.getFields(), password);
        if (serviceData.getFields().isVip()) {
            PrefUtil.saveVipState(context.getApplicationContext());
        }
    }

    private ServiceData registerAccount(Context context, String account,
                                        String password) {
        //进行注册操作
        Map<String, Object> params = new HashMap<String, Object>(16);
        // openId carries the generated device account, and loginType 4 matches the value login
        // sends.
        params.put("openId", account);
        params.put("password", password);
        params.put("smsCode", "");
        params.put("loginType", "4");
        params.put("time", DateUtil.currentTime());//注册时间
        params.put("lang", PrefUtil.getLanguage(context));//注册时的语言版本
        return new ServiceApi().requestWithMsg(context, ServicePath.UrlTypeEnum.Register, params, "");
    }

    private static String buildAccountEmail(Context context) {
        String accountEmail = null;
        String accountName = AppUtil.getAccountName(context);
        if (!TextUtils.isEmpty(accountName)) {
            accountEmail = accountName + "@device.example";
        } else {
            String androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (!TextUtils.isEmpty(androidId) && !"".equalsIgnoreCase(androidId)) {
                accountEmail = androidId + "@device.example";
            } else {
                String imei = AppUtil.getDeviceId(context);
                if (!TextUtils.isEmpty(imei) && !"".equalsIgnoreCase(imei) && !"".equalsIgnoreCase(imei)) {
                    accountEmail = imei + "@device.example";
                } else {
                    accountEmail = "";
                }
            }
        }
        return accountEmail;
    }

    /**
     * 登录成功的处理
     */
    private static void onLoginSuccess(Context context){
        long userId = UserManager.getInstance().getUserId(context);
        // Only a positive user id is linked to the analytics user and the push alias and marked as
        // having logged in; the alias callback ignores its result.
        if (userId > 0) {
            SensorsDataAPI.sharedInstance(context).login(String.valueOf(userId));// 神策：关联用户
            PushAgent.getInstance(context).addAlias(String.valueOf(userId), "", new UTrack.ICallBack() {
                @Override
                public void onMessage(boolean b, String s) {
                }
            });//友盟：关联用户

            PrefUtil.markLoggedIn(context);//登录过的标识
        }

        // These steps run even when no positive user id is stored.
        new ServiceApi().syncShareData(context);
        // 上报用户信息
        Analytics.reportUser(context);
        Analytics.setUserId(context, UserManager.getInstance().getUserId(context));
        // 更新支付资源
        PurchaseHelper.updatePayResource(context);
    }
}
