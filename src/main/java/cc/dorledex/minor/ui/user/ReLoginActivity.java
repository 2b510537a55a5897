/*
 * Shows the message passed in the "msg" extra and offers to sign in again. Either button closes
 * this screen; the sign-in button first opens LogInActivity.
 */
package cc.dorledex.minor.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cc.dorledex.minor.BaseActivity;
import cc.dorledex.minor.R;

/**
 * Tells the user why the session ended and offers to sign in again.
 */
public class ReLoginActivity extends BaseActivity implements View.OnClickListener {

    private static final String EXTRA_MSG = "msg";

    /**
     * Puts the message into the intent under the extra name that onCreate reads back.
     */
    public static void start(Context context, String msg) {
        Intent intent = new Intent(context, ReLoginActivity.class);
        intent.putExtra(EXTRA_MSG, msg);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_relogin);
        ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.sign_in);
        ((TextView) findViewById(R.id.id_relogin_msg)).setText(getIntent().getStringExtra(EXTRA_MSG));
        findViewById(R.id.actionbar_back_btn).setOnClickListener(this);
        findViewById(R.id.id_relogin_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_relogin_btn) {
            startActivity(new Intent(this, LogInActivity.class));
        }
        // Runs after either button, so this screen never stays beneath the sign-in screen.
        finish();
    }
}
