package com.selsaro.youche.data.network;

import android.content.Context;

import com.selsaro.youche.data.network.exception.ApiException;
import com.selsaro.youche.data.network.exception.ApiExceptionHandler;
import com.selsaro.youche.data.network.okhttputils.NetworkToast;
import com.selsaro.youche.views.LoadingDialog;

import io.reactivex.subscribers.DisposableSubscriber;

/**
 * Subscriber for an Api call. A reply with ret 0 goes to onRequestSuccess. Any other ret is given
 * to ApiExceptionHandler as an ApiException, and reaches onResponseError only when the handler
 * returns false. A failed request (no reply, HTTP error) goes to ApiExceptionHandler too, and gets a
 * network toast when the handler does not deal with it.
 * The loading dialog, when given, is shown on subscribe and dismissed before the reply is handed
 * on, and on error or completion.
 */
public abstract class BaseSubscriber<T> extends DisposableSubscriber<HttpResponse<T>> {

    private Context context;
    private LoadingDialog loadingDialog;

    public BaseSubscriber(Context context, LoadingDialog loadingDialog) {
        this.context = context;
        this.loadingDialog = loadingDialog;
    }

    @Override
    protected void onStart() {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
        // Requests everything upstream offers.
        super.onStart();
    }

    @Override
    public void onNext(HttpResponse<T> response) {
        dismissLoading();
        if (response.ret == 0) {
            onRequestSuccess(response);
        } else {
            ApiException apiException = new ApiException(response.ret, response.msg);
            if (!ApiExceptionHandler.handlerApiException(context, apiException)) {
                onResponseError(response);
            }
        }
    }

    @Override
    public void onError(Throwable e) {
        dismissLoading();
        if (!ApiExceptionHandler.handlerApiException(context, e)) {
            NetworkToast.netWorkError(context).show();
        }
    }

    @Override
    public void onComplete() {
        dismissLoading();
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public abstract void onRequestSuccess(HttpResponse<T> response);

    /**
     * A reply with ret other than 0 that ApiExceptionHandler left to the caller. By default the
     * server's msg is shown.
     */
    public void onResponseError(HttpResponse<T> response) {
        NetworkToast.otherError(context, response.msg).show();
    }
}
