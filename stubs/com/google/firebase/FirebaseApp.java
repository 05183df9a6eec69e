// Stand-in for Firebase (com.google.firebase), not served by the registry: initializeApp only
// records that it ran.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    public static boolean initialized;

    public static FirebaseApp initializeApp(Context context) {
        initialized = true;
        return new FirebaseApp();
    }
}
