/*
 * A sign-in screen that reads an account and a password and sends them to the server through
 * ServiceApi.login. The result comes back as a Message on loginHandler: a success code closes the
 * screen with RESULT_OK, and any other code shows a toast and leaves the screen open.
 */
package cc.dorledex.minor.ui.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cc.dorledex.minor.BaseActivity;
import cc.dorledex.minor.R;
import cc.dorledex.minor.common.ServiceApi;
import cc.dorledex.minor.common.util.ToastUtil;

/**
 * Sign-in with account and password; closes once the server accepts them.
 */
public class LogInActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Passed as the login-type argument of ServiceApi.login. No other type is ever sent from this
     * screen.
     */
    private static final int LOGIN_TYPE_EMAIL = 1;

    private EditText accountEdit;
    private EditText passwordEdit;

    /**
     * Built with only a callback, so it runs on the Looper of the thread that creates the
     * activity. Its result codes: what 1 or 119 ends the screen, 256 shows the bad-network toast,
     * and any other value shows msg.obj as text.
     */
    private final Handler loginHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1 || msg.what == 119) {
                setResult(RESULT_OK);
                finish();
            } else if (msg.what == 256) {
                ToastUtil.show(LogInActivity.this, R.string.common_bad_net);
            } else {
                // String.valueOf turns a null obj into the text "null" rather than throwing.
                ToastUtil.show(LogInActivity.this, String.valueOf(msg.obj));
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.sign_in);
        accountEdit = findViewById(R.id.id_login_account);
        passwordEdit = findViewById(R.id.id_login_password);
        findViewById(R.id.actionbar_back_btn).setOnClickListener(this);
        findViewById(R.id.id_login_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The back button and the login button share this listener, and only the back button has
        // this id.
        if (v.getId() == R.id.actionbar_back_btn) {
            finish();
            return;
        }
        // The account is trimmed but the password is not, so spaces inside a password are kept.
        String account = accountEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString();
        // Stops before any network call when either field is empty.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            ToastUtil.show(this, R.string.login_empty_field);
            return;
        }
        new ServiceApi().login(getApplicationContext(), account, password, LOGIN_TYPE_EMAIL, loginHandler);
    }
}
