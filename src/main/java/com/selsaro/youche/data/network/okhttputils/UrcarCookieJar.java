package com.selsaro.youche.data.network.okhttputils;

import com.selsaro.youche.data.preference.SPUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Keeps a single cookie set in preferences, shared by every host.
 */
public class UrcarCookieJar implements CookieJar {
    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        // Each response replaces the whole stored set with its own cookies. A response without
        // cookies stores an empty set. Cookies that serialize identically collapse into one entry.
        HashSet<String> set = new HashSet<>();
        for (Cookie cookie : cookies) {
            set.add(cookie.toString());
        }
        SPUtil.setStringSet("cookies", set);
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        HashSet<String> set = (HashSet<String>) SPUtil.getStringSet("cookies");
        List<Cookie> cookies = new ArrayList<>();
        for (String cookie : set) {
            cookies.add(Cookie.parse(url, cookie));
        }
        return cookies;
    }
}
