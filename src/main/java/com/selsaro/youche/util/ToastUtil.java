/*
 * Shows a short toast centered on screen, built from the UrcarApp singleton's application context
 * so no activity is needed. The two overloads differ only in taking text or a string resource id.
 */
package com.selsaro.youche.util;

import android.view.Gravity;
import android.widget.Toast;

import com.selsaro.youche.UrcarApp;

public class ToastUtil {
    
    public static void toast(String msg) {
        // Returns without showing anything when that context is null.
        if (UrcarApp.getInstance().getApplicationContext() == null) {
            return;
        }
        Toast toast = Toast.makeText(UrcarApp.getInstance().getApplicationContext(), msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
    
    public static void toast(int resourceId) {
        if (UrcarApp.getInstance().getApplicationContext() == null) {
            return;
        }
        Toast toast = Toast.makeText(UrcarApp.getInstance().getApplicationContext(), resourceId, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
