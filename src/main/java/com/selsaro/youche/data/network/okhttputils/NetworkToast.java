package com.selsaro.youche.data.network.okhttputils;

import android.content.Context;
import android.widget.Toast;

/**
 * The toasts shown for request results. Each method only builds the Toast; the caller shows it.
 */
public class NetworkToast {

    /**
     * The request did not reach the server or the server failed.
     */
    public static Toast netWorkError(Context context) {
        return Toast.makeText(context, "网络连接失败，请检查网络", Toast.LENGTH_SHORT);
    }

    /**
     * Any other failure, with the text to show (usually the server's msg).
     */
    public static Toast otherError(Context context, String message) {
        return Toast.makeText(context, message, Toast.LENGTH_SHORT);
    }

    public static Toast sucess(Context context, String message) {
        return Toast.makeText(context, message, Toast.LENGTH_SHORT);
    }
}
