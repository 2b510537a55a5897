/*
 * Shows the splash layout, records an install event through the analytics SDK, and posts message 0
 * with a 300 ms delay, after which the handler starts MainActivity and closes the splash. During
 * that delay, onCreate starts the startup calls in initAppServices. Line loading and the server
 * line request run on TaskExecutor. VIP category sync, client config, the speed probe, the user
 * refresh, shop home, URL rules and a login for a signed-out user are started from the main
 * thread.
 */
package cc.dorledex.minor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cc.dorledex.minor.common.ServiceApi;
import cc.dorledex.minor.common.util.AppLogger;
import cc.dorledex.minor.common.util.PrefUtil;
import cc.dorledex.minor.common.util.PurchaseHelper;
import cc.dorledex.minor.common.util.ServicePath;
import cc.dorledex.minor.common.util.TaskExecutor;
import cc.dorledex.minor.common.util.UserManager;
import cc.dorledex.minor.ui.line.LineManager;
import cc.dorledex.minor.ui.login.LoginManager;
import cc.dorledex.minor.ui.main.MainActivity;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONObject;

public class SplashActivity extends BaseActivity {

    /**
     * Created while the activity is being built on the main thread, so messages are handled there.
     * Only what == 0 does anything; other codes are logged and dropped.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            AppLogger.warn(TAG, "msg === " +msg.what);
            // 界面已在关闭，则直接返回。
            if (isFinishing()) return true;
            switch (msg.what) {
            	case 0:
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    SplashActivity.this.startActivity(intent);
                    // Finishing right after the start keeps the splash off the back stack, so Back
                    // from MainActivity does not land here.
                    finish();
            		break;
            }

            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PrefUtil.initActivity(this);
        setContentView(R.layout.activity_splash);


        SensorsDataAPI sensorsDataAPI = SensorsDataAPI.sharedInstance(this.getApplicationContext());

        sensorsDataAPI.trackInstallation ("$AppInstall",new JSONObject());

        // The 300 ms is counted from this post, so it runs alongside the calls in initAppServices.
        messageHandler.sendEmptyMessageDelayed(0, 300);

        initAppServices();
    }

    private void initAppServices() {

        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                LineManager.getInstance().loadLines(getApplicationContext());
            }
        });
        PurchaseHelper.syncVipCategory(1, getApplicationContext());

        PrefUtil.putLong(this, "req_client_cfg_info_time", 0L);
        new ServiceApi().fetchClientConfig(getApplicationContext(), null);

        //当前时间是否可以请求
        if (PrefUtil.getLong(getApplicationContext(), "speed_url_download_time", 0L) <= System.currentTimeMillis()) {
            new ServiceApi().measureSpeedUrl(getApplicationContext(), ServicePath.UrlTypeEnum.Probe);
        }

        UserManager.getInstance().refreshUserInfo();

        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                new ServiceApi().requestServerLines(getApplicationContext());
            }
        });

        PurchaseHelper.loadShopHome(getApplicationContext());

        fetchServerConfig();

        if (!UserManager.getInstance().isLoggedIn(getApplicationContext())) {
            LoginManager.getInstance().login(getApplicationContext(), null);
        }

    }

    private void fetchServerConfig(){
        ServiceApi service = new ServiceApi();
        service.requestUrlRules(getApplicationContext());
    }

}
