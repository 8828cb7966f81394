/*
 * Turns a failed Api call into user feedback and tells the caller whether the error was handled.
 * An HTTP 401 clears the stored user and restarts MainActivity with jumpToLogin set. Every
 * HttpException then shows the network-error toast, and an ApiException is sorted by its
 * errorCode.
 */
package com.selsaro.youche.data.network.exception;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.selsaro.youche.data.network.okhttputils.NetworkToast;
import com.selsaro.youche.data.preference.SPUtil;
import com.selsaro.youche.ui.main.MainActivity;

import retrofit2.HttpException;

public class ApiExceptionHandler {

    /**
     * Returns true for any HttpException and for ApiException codes 400, 401, 10017 and 100000.
     * Code 1007 shows its message yet returns false, and any other throwable or code returns false
     * with no toast.
     */
    public static boolean handlerApiException (Context context,Throwable e) {
        boolean isDesposed = false;
        e.printStackTrace();
        if (e instanceof HttpException && ((HttpException) e).code() == 401) {
            // 401 Unauthorized  need to login

            SPUtil.removeUser();
            Intent intent = new Intent(context, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("jumpToLogin", true);
            // A context other than an Activity can start it only in a new task.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            // For a non-Activity context the cast throws and the exception is ignored, so only an
            // Activity caller is finished.
            try {
                ((Activity) context).finish();
            } catch (Exception ignore) { }
        }

        // This check also runs after the 401 branch, so a 401 both redirects and shows the toast.
        if (e instanceof HttpException) {
            NetworkToast.netWorkError(context).show();
            isDesposed = true;
        }

        if (e instanceof ApiException) {
            ApiException apiException = (ApiException) e;
            switch (apiException.errorCode) {
                case 400:
                    isDesposed = true;
                    break;
                case 401:
                    isDesposed = true;
                    break;
                case 1007:
                    NetworkToast.otherError(context,apiException.message).show();
                    break;
                case 100000:
                case 10017:
                    NetworkToast.otherError(context,apiException.message).show();
                    isDesposed = true;
                    break;
            }
        }
        return isDesposed;
    }

}
