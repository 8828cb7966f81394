/*
 * Sends cloud search requests over HTTP and reports each outcome to one CloudListener. Each of
 * a(String), b(String) and c(String) records its search type (10001, 10002 or 10003), sets whether
 * a token is appended, builds a signed URL with buildUrl and passes it to sendRequest, which
 * starts a GET on the shared AsyncHttpClient. The reply returns through parseResult with JSON text
 * or through dispatchResult with an error code, together with the type it was sent with, and each
 * chooses the listener method for that type. The listener must be set through a(CloudListener)
 * before any request, because every notification calls it without a null check.
 */
package com.baidu.platform.comjni.map.cloud;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.cloud.CloudListener;
import com.baidu.mapapi.cloud.CloudRgcResult;
import com.baidu.mapapi.cloud.CloudSearchResult;
import com.baidu.mapapi.cloud.DetailSearchResult;
import com.baidu.mapapi.http.AsyncHttpClient;
import com.baidu.mapapi.http.HttpClient;
import com.baidu.platform.comjni.util.AppMD5;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云检索请求类
 */
public class CloudCenterImpl implements ICloudCenter {

    /**
     * Written only in a(CloudListener) and read only while lock is held.
     */
    private CloudListener listener;
    /**
     * Guards listener so that swapping it cannot overlap a callback in progress. It is reentrant,
     * so a callback that calls a(CloudListener) on the same thread does not deadlock.
     */
    protected final Lock lock = new ReentrantLock();
    /**
     * Set by a, b or c before each request. sendRequest hands it to the request's b, which gives it
     * back to parseResult or dispatchResult, so each outcome goes to the listener method of its own
     * request's type.
     */
    private int searchType;

    /**
     * Each request method sets this again: false for 10001 and 10002, true for 10003. buildUrl
     * reads it right afterwards.
     */
    private boolean appendToken = true;
    /**
     * When true, buildUrl ends the URL with a sign computed over its encoded query.
     */
    private boolean appendSign = true;

    /**
     * One client shared by every request made through this instance.
     */
    private AsyncHttpClient httpClient = new AsyncHttpClient();

    /**
     * 主线程 Handler
     */
    Handler handler = new Handler(Looper.getMainLooper());

    String url;

    /**
     * 是否主线程
     *
     * @return
     */
    final boolean isMainThread() {
        return (Looper.myLooper() == Looper.getMainLooper());
    }

    /**
     * Reports an error with an empty result of the given search type. An unknown type notifies
     * nobody.
     */
    private void notifyResult(int errorCode, int type) {
        // Each case sends a new, unfilled result object, so the listener sees default fields plus
        // the code. For example, buildUrl finds no token and passes -4.
        switch (type) {
            case 10001: // 云检索
                final CloudSearchResult ckResult = new CloudSearchResult();
                lock.lock();
                try {
                    listener.onGetSearchResult(ckResult, errorCode);
                } finally {
                    lock.unlock();
                }
                break;
            case 10002: // 详情检索
                final DetailSearchResult detailResult = new DetailSearchResult();
                lock.lock();
                try {
                    listener.onGetDetailSearchResult(detailResult, errorCode);
                } finally {
                    lock.unlock();
                }
                break;
            case 10003: // 云逆地理编码
                final CloudRgcResult cloudRgcResult = new CloudRgcResult();
                lock.lock();
                try {
                    listener.onGetCloudRgcResult(cloudRgcResult, errorCode);
                } finally {
                    lock.unlock();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 以错误码通知所给检索类型的监听器
     */
    static void dispatchResult(CloudCenterImpl center, int errorCode, int type) {
        // Goes through notifyResult, so an unknown type is dropped there as well.
        center.notifyResult(errorCode, type);
    }


    /**
     * 初始化请求参数
     *
     * @param strUrl 请求url
     * @return 成功则返回true, 失败则返回false
     */
    private boolean sendRequest(final String strUrl) {
        // Null means buildUrl refused the input (an empty URL or no token). Nothing is sent and
        // the caller gets false.
        if (strUrl == null) {
            return false;
        }
        httpClient.get(strUrl, new b(this, searchType));

        // True only means the request was handed to httpClient. The search outcome reaches the
        // listener separately.
        return true;
    }

    private String buildUrl(String url) {
        // Null or empty input returns null without notifying the listener, so the caller just sees
        // false.
        if (url == null || url.equals("")) {
            return null;
        }
        String token = HttpClient.getAuthToken();// 获取安全验证码
        if (token == null) {
            // The listener hears -4 at once, on the calling thread, with the current searchType.
            // Returning null stops the request in sendRequest.
            notifyResult(-4, searchType);
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(url);
        // The token is URL-encoded before it is appended. Because a and b clear appendToken, only
        // c(String) requests carry it.
        if (appendToken) {
            sb.append("&token=").append(AppMD5.encodeUrlParamsValue(token));
        }

        // Appended after the token and before the sign, so the sign covers it.
        String phoneInfo = HttpClient.getPhoneInfo();
        sb.append(phoneInfo);
        // 计算sign
        if (appendSign) {
            // Parsing the built string as a Uri and taking its encoded query signs everything
            // after '?': the caller's parameters, the token and the phone info, but not the
            // scheme, host or path. For a query "a=1&b=2", the MD5 input is "a=1&b=2".
            String sn = AppMD5.getSignMD5String(Uri.parse(sb.toString()).buildUpon().build().getEncodedQuery());

            sb.append("&sign=").append(sn);
        }
        return sb.toString();
    }

    /**
     * 解析返回结果并回调
     *
     * @param jo 返回结果
     * @param type the search type of the request this answers
     */
    final void parseResult(final String jo, final int type) {
        JSONObject resultObjec = null;
        try {
            // Text that is not a JSON object is only printed and returned from, so the listener is
            // not called at all.
            resultObjec = new JSONObject(jo);
        } catch (JSONException e1) {
            e1.printStackTrace();
            return;
        }
        // Uses the type passed in rather than searchType, which a later request may already have
        // overwritten.
        switch (type) {
            case 10001: // 云检索
                final CloudSearchResult ckResult = new CloudSearchResult();
                try {
                    // A JSON error while filling the result is only printed. The listener still
                    // gets the partly filled object and whatever status it holds.
                    ckResult.parseFromJSON(resultObjec);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                lock.lock();
                try {
                    // The error code handed over is the status parsed from the reply, not a local
                    // code.
                    listener.onGetSearchResult(ckResult, ckResult.status);
                } finally {
                    lock.unlock();
                }
                break;
            case 10002: // 详情检索
                final DetailSearchResult detailResult = new DetailSearchResult();
                try {
                    detailResult.parseFromJSON(resultObjec);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                lock.lock();
                try {
                    listener.onGetDetailSearchResult(detailResult, detailResult.status);
                } finally {
                    lock.unlock();
                }
                break;
            case 10003: // 云逆地理编码
                final CloudRgcResult cloudRgcResult = new CloudRgcResult();
                try {
                    cloudRgcResult.parseFromJSON(resultObjec);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                lock.lock();
                try {
                    listener.onGetCloudRgcResult(cloudRgcResult, cloudRgcResult.status);
                } finally {
                    lock.unlock();
                }
                break;
            // An unknown type parses the JSON but notifies nobody.
            default:
                break;
        }
    }

    @Override
    public void a(final CloudListener cloudListener) {
        // Taking the lock makes the swap wait until any callback in progress has finished.
        lock.lock();
        listener = cloudListener;
        lock.unlock();
    }

    @Override
    public synchronized boolean a(final String ckUrl) {
        searchType = 10001;
        appendToken = false;
        // searchType is set before buildUrl because the -4 notice from buildUrl uses it to pick
        // the listener method.
        return sendRequest(buildUrl(ckUrl));
    }

    @Override
    public synchronized boolean b(final String ckUrl) {
        searchType = 10002;
        appendToken = false;
        return sendRequest(buildUrl(ckUrl));
    }

    @Override
    public synchronized boolean c(String rgcUrl) {
        searchType = 10003;
        appendToken = true;
        return sendRequest(buildUrl(rgcUrl));
    }
}
