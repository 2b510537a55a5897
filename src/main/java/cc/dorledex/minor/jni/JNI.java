/*
 * Loads the native library "invpn-jni" once, when the class is first used. getInstance hands out a
 * single instance, created on first call, whose native methods are implemented in that library.
 */
package cc.dorledex.minor.jni;

import android.content.Context;

public class JNI {
    static {
        try {
            System.loadLibrary("invpn-jni");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static JNI instance = null;

    public static JNI getInstance(){
        if(instance == null){
            instance = new JNI();
        }
        return instance;
    }

    public native String getKeyHash(Context context);

    public native int verified(Context context);

    public native String getCertification(Context context);


    public native String getEncrypt(String data,boolean flag,int index);
    public native String getDecrypt(String data,boolean flag,int index);
    public native String getVerifyCode(String account,String pwd);
}
