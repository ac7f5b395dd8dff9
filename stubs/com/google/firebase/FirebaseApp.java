// Stand-in for com.google.firebase.FirebaseApp: nothing to connect to; initialisation only logs.
package K2;

import android.content.Context;
import android.util.Log;

public class f_2 {
    private static f_2 instance;

    private f_2() {}

    /** ~ initializeApp. */
    public static synchronized f_2 q(Context context) {
        if (instance == null) {
            instance = new f_2();
            Log.i("FirebaseApp", "Firebase stand-in initialised");
        }
        return instance;
    }
}
