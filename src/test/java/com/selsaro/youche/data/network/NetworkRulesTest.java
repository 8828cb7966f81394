/*
 * Checks the request layer of the newer code. ApiParamsUtil builds ordered parameter maps that end
 * with a sign over the rest, ApiService calls composed with RxSchedulers deliver replies to a
 * BaseSubscriber, and UrcarCookieJar keeps cookies apart by host. Each test starts from
 * Flow.freshServer and a set-up MainActivity, which the subscribers take as their context. The
 * seen list records which callback ran, so a test can wait until something arrives and then check
 * that exactly one outcome happened.
 */
package com.selsaro.youche.data.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.selsaro.youche.Flow;
import com.selsaro.youche.data.beans.OrderDetailEntity;
import com.selsaro.youche.data.beans.WalletEntity;
import com.selsaro.youche.data.network.okhttputils.ApiParamsUtil;
import com.selsaro.youche.data.network.okhttputils.UrcarCookieJar;
import com.selsaro.youche.data.preference.SPUtil;
import com.selsaro.youche.ui.main.MainActivity;
import com.selsaro.youche.util.DigestUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;
import standin.backend.BackendServer;
import start.Host;

/** The request rules every call rests on: the common parameters and sign, and how answers that are not a success are handled. */
@RunWith(RobolectricTestRunner.class)
public class NetworkRulesTest {

    /**
     * The screen the subscribers are bound to; the 401 test expects it to be finished.
     */
    private MainActivity activity;
    /**
     * JUnit makes a new instance for each test, so this list starts empty each time.
     */
    private final List<String> seen = new ArrayList<>();

    @Before
    public void setUp() {
        Flow.freshServer();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void commonParametersComeLastAndTheSignCoversAllBeforeIt() {
        LinkedHashMap<String, String> params = ApiParamsUtil.getStationDetailParams("101", "1", true);
        // The request's own keys keep their insertion order, the common parameters follow them,
        // and sign comes last.
        assertEquals("[stationId, isNeedCar, isPlusOrder, cityCode, source, urcar_sp_id, sign]", params.keySet().toString());
        // After the fresh setup, the common cityCode comes out as 110000.
        assertEquals("110000", params.get("cityCode"));
        // The boolean true becomes the string "1".
        assertEquals("1", params.get("isPlusOrder"));
        // Removing sign leaves exactly the map it was computed over, so recomputing singParams on
        // it must give the same value.
        String sign = params.remove("sign");
        assertEquals(DigestUtils.singParams(params), sign);

        // cityCode is read from SPUtil on every build, so a new stored city changes that parameter
        // and with it the sign.
        SPUtil.setString("cityCode", "310000");
        LinkedHashMap<String, String> shanghai = ApiParamsUtil.getStationDetailParams("101", "1", true);
        assertEquals("310000", shanghai.get("cityCode"));
        assertNotEquals(sign, shanghai.get("sign"));
    }

    @Test
    public void aRefusedAnswerReachesTheScreenWithTheServersMessage() {
        // The server refuses this five-digit phone with ret 1. The reply must reach
        // onResponseError once and never onRequestSuccess.
        ApiService.getInstance().sendSMS(ApiParamsUtil.getSmsParams("12345"))
                .compose(RxSchedulers.compose(activity))
                .subscribeWith(new BaseSubscriber<Object>(activity, null) {
                    @Override
                    public void onRequestSuccess(HttpResponse<Object> t) {
                        seen.add("success");
                    }

                    @Override
                    public void onResponseError(HttpResponse<Object> t) {
                        seen.add("error " + t.ret);
                    }
                });
        assertTrue(Host.until(() -> !seen.isEmpty(), 10000));
        assertEquals("[error 1]", seen.toString());
    }

    @Test
    public void noDepositAnswerIsShownAndLeftToTheCaller() {
        // For this user the server refuses the order with ret 1007. The subscriber shows a toast
        // and still calls onResponseError, so the caller can react as well.
        Flow.logIn("13900000003");
        ApiService.getInstance().createOrder(ApiParamsUtil.getCreateOrderParams("京AD10001", "101", "0", "00002", "101", false))
                .compose(RxSchedulers.<OrderDetailEntity>compose(activity))
                .subscribeWith(new BaseSubscriber<OrderDetailEntity>(activity, null) {
                    @Override
                    public void onRequestSuccess(HttpResponse<OrderDetailEntity> t) {
                        seen.add("success");
                    }

                    @Override
                    public void onResponseError(HttpResponse<OrderDetailEntity> t) {
                        seen.add("error " + t.ret);
                    }
                });
        assertTrue(Host.until(() -> !seen.isEmpty(), 10000));
        assertEquals("[error 1007]", seen.toString());
        assertTrue(ShadowToast.showedToast(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void http401DropsTheUserAndSendsTheMapToLogIn() {
        // The flag is set first, so the test can see the 401 answer clear it.
        SPUtil.setBoolean("islogin", true);
        // This wallet call gets an HTTP 401. Instead of calling onRequestSuccess, the subscriber
        // clears islogin, starts MainActivity with jumpToLogin set and finishes the current
        // screen.
        ApiService.getInstance().getMyWallet(ApiParamsUtil.getMyWalletParams())
                .compose(RxSchedulers.<WalletEntity>compose(activity))
                .subscribeWith(new BaseSubscriber<WalletEntity>(activity, null) {
                    @Override
                    public void onRequestSuccess(HttpResponse<WalletEntity> t) {
                        seen.add("success");
                    }
                });
        Intent next = Host.nextStarted(10000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("jumpToLogin", false));
        assertFalse(SPUtil.getBoolean("islogin"));
        assertTrue(activity.isFinishing());
        assertTrue(seen.isEmpty());

        // The same answer to a call made with the application, not a screen.
        SPUtil.setBoolean("islogin", true);
        // With the application as context there is no screen to finish, yet the redirect and the
        // cleared flag must still happen.
        ApiService.getInstance().getMyWallet(ApiParamsUtil.getMyWalletParams())
                .compose(RxSchedulers.<WalletEntity>compose(activity))
                .subscribeWith(new BaseSubscriber<WalletEntity>(Host.app(), null) {
                    @Override
                    public void onRequestSuccess(HttpResponse<WalletEntity> t) {
                        seen.add("success");
                    }
                });
        assertTrue(Host.nextStarted(10000).getBooleanExtra("jumpToLogin", false));
        assertFalse(SPUtil.getBoolean("islogin"));
    }

    @Test
    public void eachCookieGoesBackOnlyToItsOwnHostAndALaterOneKeepsTheSession() {
        Flow.logIn("13900000001");
        HttpUrl server = HttpUrl.get(BackendServer.baseUrl() + "/");
        HttpUrl other = HttpUrl.get("http://www.example.com/");
        UrcarCookieJar jar = new UrcarCookieJar();
        // One cookie is saved for the backend host and one with a Domain attribute for an
        // unrelated host.
        jar.saveFromResponse(server, Arrays.asList(Cookie.parse(server, "theme=dark; Path=/")));
        jar.saveFromResponse(other, Arrays.asList(Cookie.parse(other, "ad=1; Domain=example.com; Path=/")));
        List<String> names = new ArrayList<>();
        // The backend gets its saved cookie plus the session cookie from the log-in, so the later
        // cookie sits beside the session rather than replacing it. The names are sorted so that
        // the jar's order does not matter.
        for (Cookie cookie : jar.loadForRequest(server)) names.add(cookie.name());
        names.sort(null);
        assertEquals("[" + BackendServer.COOKIE + ", theme]", names.toString());
        // The unrelated host gets back only its own domain cookie.
        assertEquals("[ad=1; domain=example.com; path=/]", jar.loadForRequest(other).toString());
    }
}
