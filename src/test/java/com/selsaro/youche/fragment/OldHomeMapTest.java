/*
 * Exercises the home page of the older MainActivity against the backend model. openHome launches
 * it and waits for station markers, command opens the car icon's popup grid and taps one cell, and
 * OldSide gives access to markers, toasts and the model. Between commands the tests create orders
 * and change their pay state or status directly on the model. That way the same command is seen
 * refusing first and then succeeding.
 */
package com.selsaro.youche.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;

import com.selsaro.youche.Flow;
import com.selsaro.youche.OldSide;
import com.selsaro.youche.R;
import com.selsaro.youche.SelectRetActivity;
import com.selsaro.youche.StationCarActivity;
import com.selsaro.youche.activity.MainActivity;
import com.selsaro.youche.bean.AllStationsStation;
import com.selsaro.youche.bean.RetCarBean;
import com.selsaro.youche.util.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.backend.Model;
import start.Host;

/** The old home page (HomeFragment in activity.MainActivity): its map of stations, the car commands and the start of a return. */
@RunWith(RobolectricTestRunner.class)
public class OldHomeMapTest {

    private static MainActivity openHome() {
        MainActivity home = Host.launch(new Intent(Host.app(), MainActivity.class));
        // The wait's result is not checked, so a map that stays short of six markers shows up as a
        // failed count later on.
        Host.until(() -> Host.markers(home).size() >= 6, 10000);
        return home;
    }

    /** Clicks a command of the car grid the car icon opens. */
    private static void command(MainActivity home, int position) {
        // The grid exists only in the latest popup window, so the icon is clicked again before
        // each tap.
        Host.click(home.findViewById(R.id.iv_home_car_icon));
        OldSide.tapRow((GridView) shadowOf(Host.app()).getLatestPopupWindow().getContentView(), position);
    }

    @Test
    public void mapShowsEveryStationWithItsFreeCarsAndATapOpensItsCars() {
        Flow.freshServer();
        // Removing the stored city lets the test see the page write it again from the location
        // fix.
        SPUtils.remove("currentdCity");
        MainActivity home = openHome();
        assertEquals(6, Host.markers(home).size());
        // Each marker carries its station object under "stationMarker". Station 101 reports three
        // cars free and 103 none, and 103 is still shown on the map.
        assertEquals(Integer.valueOf(3), ((AllStationsStation) OldSide.station(home, "101").getExtraInfo().get("stationMarker")).getCanrentalnum());
        assertEquals(Integer.valueOf(0), ((AllStationsStation) OldSide.station(home, "103").getExtraInfo().get("stationMarker")).getCanrentalnum());
        Host.tapMarker(home, OldSide.station(home, "104"));
        // Tapping a marker opens StationCarActivity with that station's id in the "stationid"
        // extra.
        Intent next = Host.nextStarted(2000);
        assertEquals(StationCarActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("104", next.getStringExtra("stationid"));
        // The city of the location fix is the device's push tag the next time the page opens.
        assertEquals("北京市", SPUtils.getString("currentdCity", ""));
        // Opening the page a second time is what sends the stored city as a push tag.
        openHome();
        assertTrue(OldSide.model().pushTags.contains("北京市"));
    }

    @Test
    public void carCommandsOpenAndLockTheRentedCarAndNeedAPaidOrder() {
        Flow.freshServer();
        Model.User u = OldSide.logIn("13900000001");
        MainActivity home = openHome();
        // Grid position 0 opens the door; with no order at all, the screen reports that there is
        // no valid order.
        assertEquals("无有效订单", OldSide.toastOf(() -> command(home, 0)));

        Model.Order o = OldSide.model().createOrder(u, "京AD10001", "101", null, false, 0);
        // The order is booked for one hour starting now and is still unpaid, so opening is refused
        // for want of payment.
        o.planGetTime = OldSide.model().now();
        o.planRetTime = o.planGetTime + Model.HOUR;
        assertEquals("订单未完成支付", OldSide.toastOf(() -> command(home, 0)));

        o.payState = Model.PAY_DONE;
        // Once the order is paid, locking (position 1) still fails before the car has been opened.
        // Opening then puts the order into IN_USE, after which locking succeeds and position 3
        // sounds the horn.
        assertEquals("亲，操作失败，请稍后再试", OldSide.toastOf(() -> command(home, 1)));
        assertEquals("已开门", OldSide.toastOf(() -> command(home, 0)));
        assertEquals(Model.IN_USE, o.status);
        assertEquals("已锁门", OldSide.toastOf(() -> command(home, 1)));
        assertEquals("鸣笛...", OldSide.toastOf(() -> command(home, 3)));
    }

    @Test
    public void returnLocksTheCarAndOffersThePickUpAndOtherStations() {
        Flow.freshServer();
        Model.User u = OldSide.logIn("13900000001");
        Model.Order o = OldSide.model().createOrder(u, "京AD10001", "101", null, false, 0);
        MainActivity home = openHome();
        // Position 2 starts a return with a confirm dialog. The order has not been picked up yet,
        // so confirming is refused.
        command(home, 2);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("车辆状态不在租赁中", OldSide.toastOf(() -> confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()));

        // pickUp on the model puts the order into use, so the same return is now accepted.
        OldSide.model().pickUp(o);
        command(home, 2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = Host.nextStarted(3000);
        assertEquals(SelectRetActivity.class.getName(), next.getComponent().getClassName());
        // The return screen gets a RetCarBean under "retCarBean" inside the "bundle" extra; the
        // pick-up station sits first in orderstations.
        RetCarBean bean = (RetCarBean) next.getBundleExtra("bundle").getSerializable("retCarBean");
        assertEquals("京AD10001", bean.vehiclelicense);
        assertEquals("101", bean.orderstations.get(0).stationid);
        // Stations taking returns, nearest first; 西单 keeps its own cars.
        assertEquals("102", bean.stations.get(0).stationid);
        assertEquals(4, bean.stations.size());
        assertNotNull(bean.gettime);
    }
}
