package com.selsaro.youche;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.selsaro.youche.activity.OrderDetailActivity;
import com.selsaro.youche.bean.OrderDetailBody;
import com.selsaro.youche.net.LoginApi;
import com.selsaro.youche.util.JsonUtil;
import com.selsaro.youche.util.SPUtils;
import com.unionpay.uppay.PayActivity;

import org.robolectric.shadows.ShadowToast;

import standin.backend.BackendServer;
import standin.backend.Model;
import start.Host;

/**
 * The old generation's side of the tests of its orders and payments (issue 9): a seeded user
 * logged in as the old log-in leaves it (util.SPUtils "customerid", "isLogin"), orders made in the
 * stand-in's model as the old reservation and the trips make them, and an order's detail as
 * MyOrderFragment hands it to OrderDetailActivity.
 */
public final class OldOrders {

    private OldOrders() {
    }

    /** What the old log-in stores for a seeded user (SPUtils is static: every test sets it). */
    public static Model.User logIn(String phone) {
        Model.User u = BackendServer.model().userByPhone(phone);
        SPUtils.putString("customerid", String.valueOf(u.id));
        SPUtils.putBoolean("isLogin", true);
        return u;
    }

    /** A reservation as OldMapServices books it: the car held, pick-up in an hour, the quote unpaid. */
    public static Model.Order reserve(Model.User u, String license, long amount) {
        Model m = BackendServer.model();
        Model.Car car = m.carByLicense(license);
        Model.Order o = m.createOrder(u, license, car.station, null, car.plus, 0);
        o.planGetTime = m.now() + Model.HOUR;
        o.planRetTime = o.planGetTime + 3 * Model.HOUR;
        o.reserveAmount = amount;
        return o;
    }

    /** A trip of the car for the given minutes, returned at its station, its fee not paid yet. */
    public static Model.Order endedTrip(Model.User u, String license, int minutes) {
        Model m = BackendServer.model();
        Model.Car car = m.carByLicense(license);
        Model.Station s = m.station(car.station);
        Model.Order o = m.createOrder(u, license, s.id, null, car.plus, 0);
        m.pickUp(o);
        // Billed minutes are started ones: picked up half a minute later, the trip bills exactly
        // `minutes` whatever milliseconds of the real clock pass before finishTrip.
        o.getTime += Model.MINUTE / 2;
        m.advanceClock(minutes);
        m.finishTrip(o, s, s.latitude, s.longtitude, 0, "还车成功");
        return o;
    }

    /** The order's detail fetched with the old generation's own LoginApi, as MyOrderFragment does. */
    public static OrderDetailBody detail(String orderNo) {
        final String[] reply = new String[1];
        new LoginApi().getOrderDetail(SPUtils.getString("customerid", ""), orderNo, orderNo, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                reply[0] = responseInfo.result;
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                reply[0] = "";
            }
        });
        Host.until(() -> reply[0] != null, 5000);
        return JsonUtil.fromString(OrderDetailBody.class, JsonUtil.getBody(reply[0]));
    }

    /** The Intent MyOrderFragment starts OrderDetailActivity with. */
    public static Intent detailIntent(String orderNo) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("orderDetail", detail(orderNo));
        return new Intent(Host.app(), OrderDetailActivity.class).putExtra("bundle", bundle);
    }

    /** Runs the UnionPay screen the app started and hands its answer back, as the system does. */
    public static void answer(Activity payer, Intent unionPay) {
        PayActivity screen = Host.launch(unionPay);
        shadowOf(payer).receiveResult(unionPay, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** The latest toast's text, or "". */
    public static String toast() {
        String text = ShadowToast.getTextOfLatestToast();
        return text == null ? "" : text;
    }
}
