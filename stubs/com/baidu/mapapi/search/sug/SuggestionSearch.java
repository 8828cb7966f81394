// Stand-in for the Baidu map SDK class SuggestionSearch (the place-suggestion server). It asks the
// team's back-end stand-in: GET <youche.server>/standin/suggestion?keyword=<kw>&city=<city> (both
// URL-encoded; youche.server defaults to http://127.0.0.1:8080), which answers
// {"suggestions":[{"key":"...","city":"...","district":"...","lat":39.9,"lng":116.4}]}.
// The request runs on a background thread and the result is delivered on the main thread; only
// the newest request's result is delivered, none after destroy(). An empty keyword or a failure
// gives a result without suggestions.
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Imitates the place-suggestion search by fetching JSON over HTTP on a new background thread from
 * a server named by a system property, unlike the SDK, which asks Baidu's own service, then posts
 * the parsed list to the listener on the main thread. A newer request or destroy() makes an older
 * result be dropped, and an empty keyword or any failure gives a result without suggestions.
 */
public class SuggestionSearch {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetSuggestionResultListener listener;
    private volatile boolean destroyed;
    private int latestRequest;

    private SuggestionSearch() {
    }

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    /** Starts the request; false when the search is destroyed or the option is null. */
    public boolean requestSuggestion(SuggestionSearchOption option) {
        if (destroyed || option == null) {
            return false;
        }
        final int request = ++latestRequest;
        final String keyword = option.keyword == null ? "" : option.keyword.trim();
        final String city = option.city == null ? "" : option.city;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<SuggestionResult.SuggestionInfo> found = keyword.isEmpty()
                        ? new ArrayList<SuggestionResult.SuggestionInfo>() : fetch(keyword, city);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        OnGetSuggestionResultListener l = listener;
                        if (destroyed || l == null || request != latestRequest) {
                            return;
                        }
                        l.onGetSuggestionResult(new SuggestionResult(found));
                    }
                });
            }
        }, "SuggestionSearch").start();
        return true;
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }

    private static List<SuggestionResult.SuggestionInfo> fetch(String keyword, String city) {
        List<SuggestionResult.SuggestionInfo> list = new ArrayList<>();
        HttpURLConnection connection = null;
        try {
            String server = System.getProperty("youche.server", "http://127.0.0.1:8080");
            URL url = new URL(server + "/standin/suggestion?keyword=" + URLEncoder.encode(keyword, "UTF-8")
                    + "&city=" + URLEncoder.encode(city, "UTF-8"));
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return list;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            JSONArray array = new JSONObject(new String(out.toByteArray(), "UTF-8")).optJSONArray("suggestions");
            if (array == null) {
                return list;
            }
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
                info.key = item.optString("key", "");
                info.city = item.optString("city", "");
                info.district = item.optString("district", "");
                if (item.has("lat") && item.has("lng")) {
                    info.pt = new LatLng(item.getDouble("lat"), item.getDouble("lng"));
                }
                list.add(info);
            }
        } catch (Exception e) {
            list.clear();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return list;
    }
}
