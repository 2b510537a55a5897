/*
 * Stand-in for Umeng push's UTrack (com.umeng.message.UTrack): the served push 6.0.1 needs Umeng's
 * common and channel libraries and servers, which cannot be had. Only its callback is used.
 */
package com.umeng.message;

public class UTrack {
    public interface ICallBack {
        void onMessage(boolean success, String message);
    }
}
