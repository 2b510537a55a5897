/*
 * Stand-in for Firebase's instance id (com.google.firebase.iid.FirebaseInstanceId). Its token is
 * issued by Google's push server, which cannot be reached here, so the token is null until the
 * push server's answer is handed in through deliverToken (a test's own call).
 */
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private volatile String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }

    public void deliverToken(String token) {
        this.token = token;
    }
}
