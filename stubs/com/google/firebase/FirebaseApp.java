// Stand-in for com.google.firebase.FirebaseApp: nothing to connect to; initialisation only logs.
package com.google.firebase;

import android.content.Context;
import android.util.Log;

public class FirebaseApp {
    private static FirebaseApp instance;

    private FirebaseApp() {}

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp();
            Log.i("FirebaseApp", "Firebase stand-in initialised");
        }
        return instance;
    }
}
