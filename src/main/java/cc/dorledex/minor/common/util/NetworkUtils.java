/*
 * Offers two connectivity checks. The first asks Android's ConnectivityManager for an active
 * network and whether it is available. The second, slower check runs the system ping command
 * against one host and reports success when the process exits with 0. The ping check blocks the
 * calling thread until ping ends.
 */
package cc.dorledex.minor.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class NetworkUtils {

    /**
     * 判断当前网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, and that case counts
        // as unavailable.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isAvailable()) {
            return true;
        } else {
            AppLogger.verbose("NetUtil", "没有可用网络");
            return false;
        }
    }

    /**
     * PING检测
     * 根据返回码的结果 _value 来判断网络是否通畅
     * 0: 网络连接是通畅的，
     * */
    public final static boolean pingInternet() {

        String result = null;
        Process process = null;
        BufferedReader bufferedReader = null;
        InputStream stream = null;
        try {
            // -c 2 sends two packets and -w 10 sets a ten-second deadline, so this call can block
            // for up to about ten seconds.
            process = Runtime.getRuntime().exec("ping -c 2 -w 10 " + "www.baidu.com");
            stream = process.getInputStream();
            bufferedReader = new BufferedReader(new InputStreamReader(stream));
            StringBuffer buffer = new StringBuffer();
            String line = null;
            // The output is read to the end before waitFor, so ping cannot stall on a full output
            // pipe.
            while ((line = bufferedReader.readLine()) != null) {
                buffer.append(line);
            }
                AppLogger.verbose("TTT", "result content : " + buffer.toString());
                // PING的状态
                  if (process.waitFor() == 0) {
                    result = "successful~";
                    return true;
                  }else{
                      result = "failed~ cannot reach the IP address";
                      return false;
                  }
        }catch (IOException e) {
            // An I/O failure, such as the command not starting, leads to the final return false.
            result = "failed~ IOException";
        }catch (InterruptedException e) {
            result = "failed~ InterruptedException";
            // Restores the interrupt flag so callers can still see the interruption.
            Thread.currentThread().interrupt();
        }finally {
            // The finally block runs on every path, including both early returns, so the reader
            // and stream are closed and the process is destroyed.
            AppLogger.verbose("TTT", "result = " + result);
            try{
                if(bufferedReader != null)
                {
                    bufferedReader.close();
                }
                if(stream != null)
                {
                    stream.close();
                }
                if(process != null)
                {
                    process.destroy();
                }
            } catch (Exception e) {
            }
        }
        return false;
    }
}
