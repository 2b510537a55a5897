/*
 * Stand-in for the speed-test SDK (com.net.test.TestSDK), which no registry serves: a real timed
 * HTTP download of the given URL, measured phase by phase.
 */
package com.net.test;

import com.net.test.entity.SpeedTestResult;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;

public class TestSDK {

    /**
     * Downloads url for at most timeoutMs; returns null when the download fails.
     */
    public static SpeedTestResult downloadTestSpeed(String url, long timeoutMs) {
        HttpURLConnection connection = null;
        try {
            SpeedTestResult result = new SpeedTestResult();
            URL target = new URL(url);
            long start = System.currentTimeMillis();
            if (System.getProperty("http.proxyHost") == null) {
                InetAddress.getByName(target.getHost());
            }
            result.dnsDelay = System.currentTimeMillis() - start;

            start = System.currentTimeMillis();
            connection = (HttpURLConnection) target.openConnection();
            connection.setConnectTimeout((int) timeoutMs);
            connection.setReadTimeout((int) timeoutMs);
            connection.connect();
            result.connectDelay = System.currentTimeMillis() - start;

            start = System.currentTimeMillis();
            int code = connection.getResponseCode();
            result.receiveResponseDelay = System.currentTimeMillis() - start;
            if (code != HttpURLConnection.HTTP_OK) return null;

            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[8192];
            long deadline = System.currentTimeMillis() + timeoutMs;
            start = System.currentTimeMillis();
            int read = in.read(buffer);
            result.firstPackageDelay = System.currentTimeMillis() - start;
            long total = 0;
            while (read >= 0 && System.currentTimeMillis() < deadline) {
                total += read;
                read = in.read(buffer);
            }
            in.close();
            long elapsed = Math.max(1, System.currentTimeMillis() - start);
            result.fileSize = total;
            result.downloadSpeed = total * 1000 / elapsed;
            return result;
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
