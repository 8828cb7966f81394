package com.selsaro.youche.data.network.okhttputils;

import com.selsaro.youche.data.preference.SPUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Keeps a single cookie set in preferences; each cookie is sent only to the hosts of its domain.
 */
public class UrcarCookieJar implements CookieJar {
    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        // A cookie replaces the stored one of the same name, domain and path; the others stay.
        // A host-only cookie is stored with its host as domain and marked "hostonly", so that it
        // is sent to that host alone. Cookies that serialize identically collapse into one entry.
        HashSet<String> set = (HashSet<String>) SPUtil.getStringSet("cookies");
        for (Cookie cookie : cookies) {
            for (Iterator<String> it = set.iterator(); it.hasNext(); ) {
                Cookie stored = Cookie.parse(url, it.next());
                if (stored != null && stored.name().equals(cookie.name()) && stored.domain().equals(cookie.domain()) && stored.path().equals(cookie.path())) {
                    it.remove();
                }
            }
            set.add(cookie.hostOnly() ? cookie + "; domain=" + cookie.domain() + "; hostonly" : cookie.toString());
        }
        SPUtil.setStringSet("cookies", set);
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        HashSet<String> set = (HashSet<String>) SPUtil.getStringSet("cookies");
        List<Cookie> cookies = new ArrayList<>();
        for (String cookie : set) {
            // Null for a cookie of another domain.
            Cookie parsed = Cookie.parse(url, cookie);
            if (parsed != null && (!cookie.endsWith("; hostonly") || parsed.domain().equals(url.host()))) {
                cookies.add(parsed);
            }
        }
        return cookies;
    }
}
