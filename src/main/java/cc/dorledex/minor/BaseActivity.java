package cc.dorledex.minor;

import android.support.v7.app.AppCompatActivity;

import cc.dorledex.minor.common.util.Analytics;

import java.util.Map;

/**
 * Base of the app's screens: a log tag named after the screen and analytics helpers.
 */
public class BaseActivity extends AppCompatActivity {

    protected final String TAG = getClass().getSimpleName();

    public void trackEvent(String event, Map<String, Object> params) {
        Analytics.logEvent(this, event, params);
    }

    public void trackScreen(String screen, Map<String, Object> params) {
        Analytics.logEvent(this, screen, params);
    }
}
