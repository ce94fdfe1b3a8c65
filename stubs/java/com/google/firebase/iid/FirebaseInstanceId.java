package com.google.firebase.iid;

import java.util.UUID;

/**
 * Replacement for Firebase Instance ID, which no registry here serves: the push token is made on
 * the device, once for the process.
 */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    /**
     * Never null here, unlike the library before its token exists.
     */
    public String getToken() {
        return token;
    }
}
