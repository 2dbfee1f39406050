// Stand-in for the token side of Firebase Cloud Messaging (FirebaseMessaging): the served SDK's receiving
// classes (FirebaseMessagingService, RemoteMessage) are used as they are, but a registration token needs a
// Firebase project and Google's servers. This one gives the app instance a random token, made once per
// process; messages reach the app's FirebaseMessagingService as the system delivers them.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public final class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final String token = UUID.randomUUID().toString().replace("-", "");

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /** Completes with this app instance's registration token. */
    public Task<String> getToken() {
        return Tasks.forResult(token);
    }
}
