// Stand-in for Firebase Installations' id (FirebaseInstallations.getId): the served SDK needs a Firebase
// project (its app id, API key and project id) and Google's servers, and starts only with an initialized
// FirebaseApp. This one gives the app instance a random installation id, made once per process; it shadows
// the served class of the same name (the app's classes come first), as stubs/firebase-messaging does.
package com.google.firebase.installations;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public final class FirebaseInstallations {
    private static final FirebaseInstallations INSTANCE = new FirebaseInstallations();

    private final String id = UUID.randomUUID().toString().replace("-", "").substring(0, 22);

    public static FirebaseInstallations getInstance() {
        return INSTANCE;
    }

    /** Completes with this app instance's installation id. */
    public Task<String> getId() {
        return Tasks.forResult(id);
    }
}
