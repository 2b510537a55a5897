/*
 * The user's page shows the stored user name, the VIP state or its end day, and the unread-message
 * count. The page redraws these in showUser on each onResume and whenever an
 * ACTION_REFRESH_USER_INFO broadcast arrives. The receiver is registered in onCreate and
 * unregistered in onDestroy. Taps open the sign-in, VIP or notification-switch screens.
 */
package cc.dorledex.minor.ui.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cc.dorledex.minor.BaseActivity;
import cc.dorledex.minor.R;
import cc.dorledex.minor.common.util.AppConstants;
import cc.dorledex.minor.common.util.DateUtil;
import cc.dorledex.minor.common.util.PrefUtil;
import cc.dorledex.minor.common.util.UserManager;
import cc.dorledex.minor.ui.MyVipActivity;
import cc.dorledex.minor.ui.WidgetSwitchAty;
import cc.dorledex.minor.view.SettingsItemView;

/**
 * The user's page: account, VIP state, unread messages and the notification control.
 */
public class MineAty extends BaseActivity implements View.OnClickListener {

    private SettingsItemView accountItem;
    private SettingsItemView vipItem;
    private SettingsItemView messageItem;

    /**
     * Redraws the page while it stays open, for example after a purchase check refreshes the
     * account.
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showUser();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine);
        ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.mine);
        accountItem = findViewById(R.id.id_mine_account);
        vipItem = findViewById(R.id.id_mine_vip);
        messageItem = findViewById(R.id.id_mine_message);
        findViewById(R.id.actionbar_back_btn).setOnClickListener(this);
        accountItem.setOnClickListener(this);
        vipItem.setOnClickListener(this);
        findViewById(R.id.id_mine_notify).setOnClickListener(this);
        IntentFilter filter = new IntentFilter(AppConstants.ACTION_REFRESH_USER_INFO);
        // From API level 33 an export flag is passed; RECEIVER_NOT_EXPORTED keeps broadcasts from
        // other apps out.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(refreshReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(refreshReceiver, filter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redrawing here also picks up a sign-in made on LogInActivity once the user comes back.
        showUser();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; the receiver must not stay registered after the
        // activity is gone.
        unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    private void showUser() {
        UserManager user = UserManager.getInstance();
        TextView accountText = accountItem.findViewById(R.id.settings_item_msg);
        // When signed in, the line shows the user name stored at login, or an empty string if none
        // is stored; otherwise it shows the sign-in label.
        accountText.setText(user.isLoggedIn(this)
                ? PrefUtil.getString(this, AppConstants.KEY_LOGIN_USER_NAME, "") : getString(R.string.sign_in));
        if (user.isVip(this)) {
            // The VIP row shows the expiry time formatted as a day; a non-VIP user sees the
            // not-VIP text.
            vipItem.setRightText(getString(R.string.vip_end_time, DateUtil.formatDay(user.getVipExpireTime(this))));
        } else {
            vipItem.setRightText(getString(R.string.not_vip));
        }
        // An unread count that was never stored reads as 0.
        messageItem.setSetingNotify(PrefUtil.getInt(this, AppConstants.KEY_UNREAD_COUNT, 0));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.id_mine_account) {
            // A tap on the account row while signed in does nothing.
            if (!UserManager.getInstance().isLoggedIn(this)) {
                startActivity(new Intent(this, LogInActivity.class));
            }
        } else if (id == R.id.id_mine_vip) {
            startActivity(new Intent(this, MyVipActivity.class));
        } else if (id == R.id.id_mine_notify) {
            startActivity(new Intent(this, WidgetSwitchAty.class));
        } else {
            // Only the back button is left among the registered views, so it closes the page.
            finish();
        }
    }
}
