// Stand-in for the Baidu map SDK class SDKInitializer: records the application context that the
// other map stand-ins (e.g. BitmapDescriptorFactory.fromResource) load resources with.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static Context sContext;

    public static void initialize(Context context) {
        Context app = context.getApplicationContext();
        sContext = app != null ? app : context;
    }

    /**
     * Stand-in only: the context recorded by initialize, or else the running application (found
     * through android.app.ActivityThread), or null.
     */
    public static Context getContext() {
        if (sContext == null) {
            try {
                Object app = Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
                if (app instanceof Context) {
                    sContext = (Context) app;
                }
            } catch (Exception e) {
                // no running application: callers get null
            }
        }
        return sContext;
    }
}
