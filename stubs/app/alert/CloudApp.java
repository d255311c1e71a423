/*
 * Stand-in for the Firebase app (its Realtime Database is a server that can't be had here):
 * initialising it points CloudDatabase at this app's files folder.
 */
package app.alert;

import android.content.Context;

public class CloudApp {

    static Context appContext;

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }
}
