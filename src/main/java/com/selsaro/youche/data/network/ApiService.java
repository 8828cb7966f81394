/*
 * Builds one shared Retrofit Api on first use and returns it thereafter; every call shares its
 * OkHttp client, cookie store, timeouts, Gson converter and RxJava 2 adapter.
 */
package com.selsaro.youche.data.network;

import com.selsaro.youche.data.network.okhttputils.UrcarCookieJar;
import com.selsaro.youche.util.Constant;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the one Api instance. Its base URL is Constant.SERVER, read when the first call builds it;
 * the session cookies are kept by UrcarCookieJar.
 */
public class ApiService {

    /**
     * Timeouts in seconds: 15 to connect, 30 each to read and write.
     */
    private static final int CONNECT_TIMEOUT = 15;
    private static final int READ_TIMEOUT = 30;
    private static final int WRITE_TIMEOUT = 30;

    /**
     * volatile makes the fully built instance visible to other threads once the locked block
     * assigns it.
     */
    private static volatile Api api;

    public static Api getInstance() {
        if (api == null) {
            synchronized (ApiService.class) {
                // Second check inside the lock stops two threads that both saw null from building
                // two clients.
                if (api == null) {
                    OkHttpClient client = new OkHttpClient.Builder()
                            .cookieJar(new UrcarCookieJar())
                            .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                            .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                            .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
                            .build();
                    // Retrofit rejects a base URL that does not end in a slash, hence the added
                    // "/".
                    Retrofit retrofit = new Retrofit.Builder()
                            .baseUrl(Constant.SERVER + "/")
                            .client(client)
                            .addConverterFactory(GsonConverterFactory.create())
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .build();
                    api = retrofit.create(Api.class);
                }
            }
        }
        return api;
    }
}
