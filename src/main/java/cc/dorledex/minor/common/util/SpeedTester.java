/*
 * Runs one download speed test on an AsyncTask and sends the timings as a "DailTest" analytics
 * event. The event is tagged with the vpn and smart-mode flags from the constructor and with the
 * selected line. startSpeedTest builds a new task each call and runs it with no arguments. When it
 * finishes, the image view is made clickable again and the text view gets runSpeedTest's return
 * value, which is null on every path.
 */
package cc.dorledex.minor.common.util;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.TextView;

import cc.dorledex.minor.entity.VpnLine;

import com.net.test.NTHttpClient;
import com.net.test.TestSDK;
import com.net.test.entity.SpeedTestResult;

import java.util.HashMap;
import java.util.Map;

public class SpeedTester {
    private static final String TAG = SpeedTester.class.getSimpleName();
    private SpeedTestTask task = null;
    private Context context;
    private boolean vpn;
    private boolean smartMode;

    public SpeedTester(Context context, boolean vpn, boolean smartMode) {
        this.context = context;
        this.vpn = vpn;
        this.smartMode = smartMode;
    }

    /**
     * Does not check for a running task. The field is replaced, so several tests can overlap.
     */
    public void startSpeedTest(ImageView imageView, TextView textView, final String type) {
        task = new SpeedTestTask(imageView, textView, type);
        task.execute();
    }

    private class SpeedTestTask extends AsyncTask<String, Long, String> {

        private ImageView view;
        private TextView textView;
        private String type;

        public SpeedTestTask(ImageView view, TextView textView, String type) {
            this.view = view;
            this.textView = textView;
            this.type = type;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            return runSpeedTest(params);
        }

        @Override
        protected void onPostExecute(String result) {
            showResult(result);
        }

        @Override
        protected void onProgressUpdate(Long... s) {
            onProgress(s);
        }

        protected String runSpeedTest(String... params) {
            // With no URL stored under speed_url_2, both the test and the event are skipped. The
            // type timestamp below is still written.
            String url = PrefUtil.getString(context, "speed_url_2", "");
            if (url != null && url.length() > 0) {
                AppLogger.error(TAG, "开始测试：" + url);
                // The second argument is 5000 milliseconds. A null result sends no event.
                SpeedTestResult result = TestSDK.downloadTestSpeed(url, 5 * 1000L);
                if (result != null) {
                    Map<String, Object> event = new HashMap<>();
                    event.put("smart_mode", smartMode ? 1 : 0);
                    event.put("dns_delay", result.getDnsDelay());
                    event.put("connect_delay", result.getConnectDelay());
                    event.put("send_request_delay", result.getSendRequestDelay());
                    event.put("receive_response_delay", result.getReceiveResponseDelay());
                    event.put("first_package_delay", result.getFirstPackageDelay());
                    event.put("download_speed", result.getDownloadSpeed());
                    event.put("size", NTHttpClient.formatFileSize(result.getFileSize()));
                    event.put("download_url", url);
                    // vpn is stored as a boolean, while smart_mode is stored as 1 or 0.
                    event.put("vpn", vpn);
                    VpnLine vpnLine = PrefUtil.getSelectedLine(context);
                    if (vpnLine != null) {
                        event.put("line_name", Analytics.formatLineName(vpnLine.getLineName()));
                        event.put("line", vpnLine.getHost());
                        event.put("port", vpnLine.getPort());
                    }

                    AppLogger.error(TAG, "测速事件：" + event);
                    Analytics.logEvent(context, "DailTest", event);
                }
            }

            if ("speed_type_after_vpn".equalsIgnoreCase(type)) {
                // Stored under the type string itself, set one day ahead.
                PrefUtil.putLong(context, type, System.currentTimeMillis() + AppConstants.MILLIS_PER_DAY);
            }

            return null;
        }

        /**
         * Passes through to AsyncTask's base onProgressUpdate, which does nothing, and no progress
         * is ever published.
         */
        protected void onProgress(Long... value) {
            super.onProgressUpdate(value);
        }

        protected void showResult(String result) {
            if (view != null) {
                view.setClickable(true);
            }

            if (textView != null) {
                textView.setText(result);
            }
        }
    }


}
