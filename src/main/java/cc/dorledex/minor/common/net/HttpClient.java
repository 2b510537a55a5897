/*
 * Sends requests to the backend over HttpURLConnection. A non-null parameter map is posted as a
 * UTF-8 JSON body; a null map makes a GET. Each call returns a RepMsg holding the status and the
 * body, and request keeps only the body of a 200 answer. Connect and read each time out after 15
 * seconds.
 */
package cc.dorledex.minor.common.net;

import android.content.Context;

import cc.dorledex.minor.common.util.AppLogger;
import cc.dorledex.minor.common.util.JsonUtils;
import cc.dorledex.minor.entity.RepMsg;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Plain HTTP to the backend: a parameter map is posted as JSON (beans inside it included), no map
 * makes a GET.
 */
public class HttpClient {
    private static final String TAG = HttpClient.class.getSimpleName();
    private static final int TIMEOUT_MS = 15000;

    /**
     * The answer's body, or null when the request fails or the answer is not 200.
     */
    public String request(String url, Map<String, Object> map) {
        // requestMsg never returns null, so reading the state is always possible; a failure shows
        // up as state 0.
        RepMsg repMsg = requestMsg(url, map);
        return repMsg.getState() == HttpURLConnection.HTTP_OK ? repMsg.getText() : null;
    }

    /**
     * Logs the name and address at verbose level, then does exactly what requestMsg does.
     */
    public RepMsg requestWithName(Context context, String url, Map<String, Object> map, String name) {
        AppLogger.verbose(TAG, "request " + name + ": " + url);
        return requestMsg(url, map);
    }

    /**
     * State is the HTTP status (0 when no answer came) and text the body.
     */
    public RepMsg requestMsg(String url, Map<String, Object> map) {
        RepMsg repMsg = new RepMsg();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // Even an empty map makes a POST here; only null gives a GET.
            if (map != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(JsonUtils.toJson(map).getBytes("UTF-8"));
                out.close();
            }
            // getResponseCode sends the request, and any body, if that has not happened yet.
            repMsg.setState(connection.getResponseCode());
            // Statuses from 400 up have their body on the error stream, which can be null; in that
            // case the text is left unset.
            InputStream in = repMsg.getState() < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in != null) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) >= 0) {
                    body.write(buffer, 0, read);
                }
                in.close();
                repMsg.setText(body.toString("UTF-8"));
            }
        } catch (Exception e) {
            AppLogger.error(TAG, url + " failed: " + e.getMessage());
            // Overwrites any status already read. For example, a 200 whose body fails to read
            // still ends as state 0.
            repMsg.setState(0);
        } finally {
            // Runs on both paths, so the connection is released even after an exception.
            if (connection != null) connection.disconnect();
        }
        return repMsg;
    }
}
