// Stand-in for Firebase Instance ID (firebase-iid), for running under Robolectric.
package com.google.firebase.iid;

import java.util.UUID;

/** One instance per process; its token is a random id made when the instance is. */
public final class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private final String token = UUID.randomUUID().toString().replace("-", "");

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public String getToken() {
        return token;
    }
}
