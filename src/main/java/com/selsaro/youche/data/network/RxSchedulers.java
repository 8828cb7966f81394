package com.selsaro.youche.data.network;

import android.content.Context;

import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Publisher;

/**
 * Thread switching shared by every Api call: the request runs on the io scheduler and the
 * BaseSubscriber is called on the main thread.
 */
public class RxSchedulers {

    public static <T> FlowableTransformer<HttpResponse<T>, HttpResponse<T>> compose(Context context) {
        return new FlowableTransformer<HttpResponse<T>, HttpResponse<T>>() {
            @Override
            public Publisher<HttpResponse<T>> apply(Flowable<HttpResponse<T>> upstream) {
                return upstream.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }
}
