/*
 * Stand-in for Umeng push's PushAgent (com.umeng.message.PushAgent), whose server cannot be
 * reached: it keeps the aliases the app binds and answers each call through its callback.
 */
package com.umeng.message;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PushAgent {
    private static final PushAgent INSTANCE = new PushAgent();
    private final Map<String, String> aliases = new HashMap<>();

    public static PushAgent getInstance(Context context) {
        return INSTANCE;
    }

    public void addAlias(String alias, String type, UTrack.ICallBack callBack) {
        aliases.put(type, alias);
        if (callBack != null) {
            callBack.onMessage(true, alias);
        }
    }
}
