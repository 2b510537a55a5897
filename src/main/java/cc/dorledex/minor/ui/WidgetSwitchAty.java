/*
 * Lets the user turn the notification-bar VPN control on or off with one switch, binding to
 * VpnNotifyService as the screen opens. The switch starts from the stored preference. While bound,
 * turning it on starts the service with a startVpn command and turning it off calls stopVpn
 * through the binder, and each toggle is logged as an analytics click. Changes made before the
 * service connection arrives are ignored, and the binding is released in onDestroy.
 */
package cc.dorledex.minor.ui;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import cc.dorledex.minor.BaseActivity;
import cc.dorledex.minor.common.util.Analytics;
import cc.dorledex.minor.common.util.AppLogger;
import cc.dorledex.minor.common.util.PrefUtil;
import cc.dorledex.minor.service.VpnNotifyService;

import java.util.HashMap;
import java.util.Map;

public class WidgetSwitchAty extends BaseActivity implements View.OnClickListener{

    private SwitchCompat notifySwitch;

    private VpnNotifyService.VpnNotificationBinder binder;
    /**
     * Set true only by onServiceConnected and false on disconnect or destroy; toggles act only
     * while it is true, since binder is null before the first connection.
     */
    private  boolean bound;
    ServiceConnection connection=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(cc.dorledex.minor.R.layout.aty_widget_switch);
        initViews();

        // Runs after the listener is attached, but the service connection callback cannot have run
        // yet inside onCreate, so bound is still false and a change made here only updates the
        // switch without sending a command.
        syncSwitchState();
    }

    /**
     * 同步通知栏开关状态到UI控件
     */
    private void syncSwitchState() {
        // Defaults to on when the preference was never written.
        if (PrefUtil.getBoolean(this, "notification_use_switch", true)) {
            notifySwitch.setChecked(true);
        } else {
            notifySwitch.setChecked(false);
        }
    }

    private void initViews() {
        notifySwitch = findViewById(cc.dorledex.minor.R.id.id_notify_switch);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            notifySwitch.setBackgroundColor(Color.TRANSPARENT);
        }
        notifySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean open) {

                AppLogger.error(TAG,"isbounded:"+bound);
                if (bound!=true)
                    return;

                if (open) {
                    AppLogger.error(TAG,"");
                    Intent intent = new Intent(WidgetSwitchAty.this, VpnNotifyService.class);
                    intent.putExtra("cmd","startVpn");
                    // Turning on goes through startService with a command extra, not the binder,
                    // which also makes the service a started one that outlives this binding.
                    startService(intent);
                    trackClick("widget_switch", "");
                } else {
                       AppLogger.error(TAG,"");
                    try {
                        // A RemoteException from the binder is only printed, and the switch stays
                        // off either way.
                        binder.stopVpn();
                    } catch (RemoteException re) {
                        re.printStackTrace();
                    }
                    trackClick("widget_switch", "off");
                }
            }
        });

        ((TextView)findViewById(cc.dorledex.minor.R.id.actionbar_title)).setText(getString(cc.dorledex.minor.R.string.line_notify_vpn_control_tile));
        findViewById(cc.dorledex.minor.R.id.actionbar_back_btn).setOnClickListener(this);

        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                AppLogger.error(TAG,"----onServiceConnected----");
                bound = true;
                binder = (VpnNotifyService.VpnNotificationBinder) service;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                bound = false;
                AppLogger.error(TAG,"----onServiceDisconnected----");
            }
        };
        Intent intent = new Intent(this, VpnNotifyService.class);
        intent.setAction("cc.speedin.international.global.vpn.notification.service");
        // BIND_AUTO_CREATE creates the service if needed; the result only says whether the bind
        // request was accepted, and the binder itself arrives later in onServiceConnected.
        boolean result = bindService(intent,connection, Service.BIND_AUTO_CREATE);
        AppLogger.error(TAG,"bind Result:"+result);


    }
    /**
     * @param title  点击位置
     * @param result 点击内容
     */
    public void trackClick(@NonNull String title, @NonNull String result) {
        Map<String, Object> params = new HashMap<>();
        params.put("click_position", title);
        params.put("click_content", result);
        Analytics.logEvent(this, "CustomizedClick", params);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case cc.dorledex.minor.R.id.actionbar_back_btn:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the binding made in initViews and clears bound.
        if(connection!=null){
            unbindService(connection);
            bound=false;
        }
    }
}
