/*
 * Tests returning a rented car under Robolectric. select makes and picks up a trip in the model,
 * fetches the return stations through the app's LoginApi and opens SelectRetActivity with that
 * answer. choose then checks a row to open RetCarActivity. The tests read the list, confirm the
 * return and check the order's return station, its fee and where the car now stands in the model.
 * One test adds stations so the list scrolls.
 */
package com.selsaro.youche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.selsaro.youche.bean.RetCarBean;
import com.selsaro.youche.net.LoginApi;
import com.selsaro.youche.util.JsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.backend.Model;
import start.Host;

/** Returning the rented car in the old generation: the station, the fee for another one, the return. */
@RunWith(RobolectricTestRunner.class)
public class OldReturnJobsTest {

    /** A trip under way from the station, and the return screen the home page opens with retcar's answer (as OldHomeMapTest follows it). */
    private static SelectRetActivity select(String license, String stationId) {
        // The trip is made and picked up in the model directly, so retCar finds it under way.
        Model.User u = OldSide.logIn("13900000001");
        Model.Order o = OldSide.model().createOrder(u, license, stationId, null, false, 0);
        OldSide.model().pickUp(o);
        final RetCarBean[] bean = new RetCarBean[1];
        // retCar answers asynchronously and the bean is parsed from the reply's body; a failure
        // leaves it null, so the wait below runs out after 3 seconds.
        new LoginApi().retCar(String.valueOf(u.id), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> info) {
                bean[0] = JsonUtil.fromString(RetCarBean.class, JsonUtil.getBody(info.result));
            }

            @Override
            public void onFailure(HttpException e, String msg) {
            }
        });
        Host.until(() -> bean[0] != null, 3000);
        Bundle b = new Bundle();
        b.putSerializable("retCarBean", bean[0]);
        // The screen expects the bean serialized under retCarBean, in a bundle under the bundle
        // extra.
        SelectRetActivity screen = Host.launch(new Intent(Host.app(), SelectRetActivity.class).putExtra("bundle", b));
        // Half a second lets the station list fill before its rows are read.
        Host.run(500);
        return screen;
    }

    /** Checks the row's station as a user would and opens the return screen it leads to. */
    private static RetCarActivity choose(SelectRetActivity screen, int row) {
        ListView list = screen.findViewById(R.id.lv_near_station);
        // Each row's radio button takes the row's position as its id.
        list.getChildAt(row).findViewById(row).performClick();
        // Checking a station starts the return screen within a second.
        return Host.launch(Host.nextStarted(1000));
    }

    @Test
    public void returnAtAnotherStationShowsAndChargesItsFee() {
        Flow.freshServer();
        SelectRetActivity screen = select("京AD10001", "101");
        // Rows 0 and 2 are headers, row 1 is the pick-up station and the other stations start at
        // row 3.
        assertEquals("取车网点 | 天安门东站 | 还车网点 | 南池子站 | 前门大街站 | 南锣鼓巷站 | 朝阳门站",
                String.join(" | ", Host.texts(screen.findViewById(R.id.lv_near_station))));
        RetCarActivity ret = choose(screen, 3);
        String shown = Host.screenText(ret);
        assertTrue(shown, shown.contains("京AD10001") && shown.contains("北汽EC180") && shown.contains("南池子站")
                && shown.contains("不同网点还车将额外收取一定的增值服务费用（5.00元/次）"));
        // The return's toast is read from the confirm tap, after which the screen closes.
        assertEquals("还车成功", OldSide.toastOf(() -> ret.findViewById(R.id.btn_retcar_confire).performClick()));
        assertTrue(ret.isFinishing());
        // The returned trip is the one order left UNPAID; its fee of 500 is the 5.00 yuan shown,
        // and car V01 now stands at station 102.
        Model.Order o = OldSide.model().orders.values().stream().filter(x -> x.status == Model.UNPAID).findFirst().get();
        assertEquals("102", o.retStationId);
        assertEquals(500, o.diffStationRetFee);
        assertEquals("102", OldSide.model().cars.get("V01").station);
    }

    /** The chosen station's row, scrolled off and back on, opens its return screen no second time. */
    @Test
    public void aChosenStationScrolledOffAndBackOpensNothingMore() {
        Flow.freshServer();
        Model.Station near = OldSide.model().station("102");
        // Fifteen stations near 102, each a thousandth of a degree further north, make the list
        // longer than the screen so its rows scroll off and their views are reused.
        for (int i = 0; i < 15; i++) {
            Model.Station s = new Model.Station();
            s.id = "9" + i;
            s.name = "新站" + i;
            s.cityCode = near.cityCode;
            s.retCarType = 1001;
            s.latitude = near.latitude + i / 1000.0;
            s.longtitude = near.longtitude;
            OldSide.model().stations.put(s.id, s);
        }
        ListView list = select("京AD10001", "101").findViewById(R.id.lv_near_station);
        // The first click opens the return screen; its intent is taken here so that any later
        // start would show up on its own.
        list.getChildAt(3).findViewById(3).performClick();
        assertEquals(RetCarActivity.class.getName(), Host.nextStarted(1000).getComponent().getClassName());
        // Scrolls to the end and back in 200-pixel steps, at most 40 each way, bringing row 3 into
        // view again.
        for (int i = 0; i < 40 && list.canScrollList(1); i++) list.scrollListBy(200);
        for (int i = 0; i < 40 && list.canScrollList(-1); i++) list.scrollListBy(-200);
        Host.run(100);
        assertNull(Host.nextStarted(500));
    }

    @Test
    public void returnAtThePickUpStationIsFreeAndAStationKeepingItsCarsOffersNoOther() {
        Flow.freshServer();
        // Row 1 is the pick-up station, 101.
        RetCarActivity ret = choose(select("京AD10001", "101"), 1);
        // Returning where the car was picked up hides the fee notice and charges no fee.
        assertEquals(View.GONE, ret.findViewById(R.id.tv_ret_notice).getVisibility());
        assertEquals("天安门东站", ((TextView) ret.findViewById(R.id.tv_retcar_netpoint)).getText().toString());
        assertEquals("还车成功", OldSide.toastOf(() -> ret.findViewById(R.id.btn_retcar_confire).performClick()));
        Model.Order o = OldSide.model().orders.values().stream().filter(x -> x.status == Model.UNPAID).findFirst().get();
        assertEquals(0, o.diffStationRetFee);
        // A second confirmation finds no trip under way.
        assertEquals("无有效订单", OldSide.toastOf(() -> ret.findViewById(R.id.btn_retcar_confire).performClick()));

        // A fresh model for the second case: a trip from station 104 gets the toast that no return
        // station is near, and the list is hidden.
        Flow.freshServer();
        SelectRetActivity xidan = select("京AD10006", "104");
        assertEquals("附近无还车网点", OldSide.toast());
        assertEquals(View.GONE, xidan.findViewById(R.id.lv_near_station).getVisibility());
    }
}
