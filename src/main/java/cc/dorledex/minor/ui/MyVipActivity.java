/*
 * Shows whether the user is VIP and until when, then adds one buy button for each good stored as
 * JSON under the local VIP goods key. Each button's tag holds its good as a Map, and onClick uses
 * that tag to tell buy buttons from the back button. A buy asks billing to purchase the good's
 * sku. With a token it builds the check data and an order, then runs PurchaseHelper.verifyPayment
 * on a background thread, passing verifyHandler, which shows as a toast any message sent to it.
 */
package cc.dorledex.minor.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.dorledex.minor.BaseActivity;
import cc.dorledex.minor.R;
import cc.dorledex.minor.common.util.AppConstants;
import cc.dorledex.minor.common.util.DateUtil;
import cc.dorledex.minor.common.util.JsonUtils;
import cc.dorledex.minor.common.util.PrefUtil;
import cc.dorledex.minor.common.util.PurchaseHelper;
import cc.dorledex.minor.common.util.TaskExecutor;
import cc.dorledex.minor.common.util.ToastUtil;
import cc.dorledex.minor.common.util.UserManager;
import cc.dorledex.minor.entity.Category;
import cc.dorledex.minor.entity.OrderFields;
import cc.dorledex.minor.entity.VerifyData;

import java.util.List;
import java.util.Map;

import standin.billing.BillingStandIn;

/**
 * The VIP page: the user's VIP state and the VIP goods PurchaseHelper cached; buying goes through
 * the store's billing.
 */
public class MyVipActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout goodsView;

    /**
     * Built from a callback on the looper of the thread that creates the activity. It shows the
     * message's object as text, or the bad-network text when the object is null, and returning
     * true marks the message handled.
     */
    private final Handler verifyHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            ToastUtil.show(MyVipActivity.this, msg.obj == null ? getString(R.string.common_bad_net) : String.valueOf(msg.obj));
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_vip);
        ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.vip);
        findViewById(R.id.actionbar_back_btn).setOnClickListener(this);
        // showGoods adds its buttons here, so it must run only after this assignment.
        goodsView = findViewById(R.id.id_vip_goods);
        // For a VIP the state line is the state text plus the end date from DateUtil.formatDay;
        // otherwise it is the not-VIP text.
        UserManager user = UserManager.getInstance();
        ((TextView) findViewById(R.id.id_vip_state)).setText(user.isVip(this)
                ? getString(R.string.vip_state) + " " + getString(R.string.vip_end_time, DateUtil.formatDay(user.getVipExpireTime(this)))
                : getString(R.string.not_vip));
        showGoods();
    }

    private void showGoods() {
        List<Map> goods = JsonUtils.jsonToList(PrefUtil.getString(this, AppConstants.KEY_LOCAL_VIP_GOODS, ""), Map[].class);
        // When jsonToList returns null, no buttons are added and only the state line shows.
        if (goods == null) return;
        for (Map item : goods) {
            Button button = new Button(this);
            // The label joins the buy text with the good's name, price and currency, e.g. "Buy
            // Monthly 4.99 USD"; a missing key prints as null.
            button.setText(getString(R.string.buy) + " " + item.get("name") + " " + item.get("price") + " " + item.get("currency"));
            // The tag is the good's map itself, which onClick reads back for the sku, price and
            // currency.
            button.setTag(item);
            button.setOnClickListener(this);
            goodsView.addView(button);
        }
    }

    @Override
    public void onClick(View v) {
        // Only buy buttons carry a Map tag, so any other click here, the back button, closes the
        // page.
        if (!(v.getTag() instanceof Map)) {
            finish();
            return;
        }
        final Map item = (Map) v.getTag();
        // The sku is turned to text with String.valueOf; a null token is treated as unpaid, so a
        // toast is shown and no check starts.
        final String token = BillingStandIn.purchase(String.valueOf(item.get("sku")));
        if (token == null) {
            ToastUtil.show(this, R.string.pay_unpaid);
            return;
        }
        final VerifyData verifyData = new VerifyData();
        verifyData.setSign(token);
        final OrderFields order = new OrderFields();
        // The order id is the current time in milliseconds, and the order code is the same
        // purchase token set as the sign above.
        order.setOrderId(System.currentTimeMillis());
        order.setOrderCode(token);
        Category category = JsonUtils.fromJson(PrefUtil.getString(this, AppConstants.KEY_VIP_GOODS_CATEGORY_INFO, ""), Category.class);
        // The category name comes from the stored category JSON; when fromJson gives null,
        // VIP_METRO is used instead.
        final String categoryName = category == null ? AppConstants.VIP_METRO : category.getName();
        // The check runs on TaskExecutor, off the UI thread; every value it needs is captured in a
        // final local first.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The price goes through Number to double, so a stored 5 or 4.99 both work; a
                // missing price throws NullPointerException and a non-number one
                // ClassCastException, both on the background thread.
                PurchaseHelper.verifyPayment(getApplicationContext(), verifyData, order, AppConstants.PAY_GOOGLE, verifyHandler,
                        categoryName, ((Number) item.get("price")).doubleValue(), String.valueOf(item.get("currency")));
            }
        });
    }
}
