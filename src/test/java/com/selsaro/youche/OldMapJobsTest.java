/*
 * Exercises the old map screens against BackendServer after Flow.freshServer(): a station's car
 * list, the nearby cars, the map and its info window, the city picker and walking navigation. The
 * at helper sets a fixed start position as string extras; the list screens send it, and it comes
 * back as the start of a navigation intent. OldSide does the log-in, row waits and taps. Most
 * checks read the Intent a screen started through Host.nextStarted, which gives null when nothing
 * started within the wait.
 */
package com.selsaro.youche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.selsaro.youche.activity.MapActivity;
import com.selsaro.youche.activity.MapGuidInitActivity;
import com.selsaro.youche.activity.ReserveCarActivity;
import com.selsaro.youche.bean.VehiclesbyStation;
import com.selsaro.youche.util.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.backend.Model;
import start.Host;

/** The old generation's map jobs: a station's cars, nearby cars, the map of stations and cars, the city, navigation. */
@RunWith(RobolectricTestRunner.class)
public class OldMapJobsTest {

    /**
     * Both coordinates go as strings under the keys latitude and longtitude.
     */
    private static Intent at(Class<?> screen) {
        Intent i = new Intent(Host.app(), screen);
        i.putExtra("latitude", "39.915");
        i.putExtra("longtitude", "116.404");
        return i;
    }

    @Test
    public void stationListsItsCarsOpensTheReservationAndNavigatesThere() {
        Flow.freshServer();
        OldSide.logIn("13900000001");
        // Station 104's list; OldSide.rows waits for two rows to be laid out.
        StationCarActivity screen = Host.launch(at(StationCarActivity.class).putExtra("stationid", "104"));
        ListView list = screen.findViewById(R.id.lv_near_car);
        assertTrue(OldSide.rows(list, 2));
        String shown = Host.screenText(screen);
        assertTrue(shown, shown.contains("西单站") && shown.contains("京AD10006") && shown.contains("15.00元/时 120.00元/天"));
        // The station list leaves its loading footer empty, unlike the nearby list below, whose
        // footer reports paging.
        assertEquals("", ((TextView) screen.findViewById(R.id.tv_loading_foot)).getText().toString());

        OldSide.tapRow(list, 0);
        // Tapping a car starts ReserveCarActivity with the station id and the car in a bundle.
        Intent reserve = Host.nextStarted(1000);
        assertEquals(ReserveCarActivity.class.getName(), reserve.getComponent().getClassName());
        assertEquals("104", reserve.getStringExtra("stationid"));
        assertEquals("京AD10006", ((VehiclesbyStation.Vehicles) reserve.getBundleExtra("bundle").getSerializable("vehicles")).getVehiclelicense());

        Host.click(screen.findViewById(R.id.tv_station_daohang));
        Intent guide = Host.nextStarted(2000);
        assertEquals(MapGuidInitActivity.class.getName(), guide.getComponent().getClassName());
        // Navigation ends at station 104's coordinates and starts from the position given by at().
        assertEquals("39.9068", guide.getStringExtra("endLatitud"));
        assertEquals("116.3742", guide.getStringExtra("endLongtitude"));
        assertEquals("39.915", guide.getStringExtra("startLatitud"));
    }

    @Test
    public void nearbyCarsComeNearestFirstAndPageUntilNoneAreLeft() {
        Flow.freshServer();
        // With null there is no session, so tapping a car further down leads to log-in.
        OldSide.logIn(null);
        NearCarActivity screen = Host.launch(at(NearCarActivity.class));
        final ListView list = screen.findViewById(R.id.lv_near_car);
        // Eight rows are seven cars plus the loading footer, which the adapter counts too, hence
        // the minus one.
        assertTrue(OldSide.rows(list, 8));
        assertEquals(7, list.getAdapter().getCount() - 1);
        // Nearest first: the first and fourth items are fixed by their distance from the start
        // position.
        assertEquals("京AD10001", ((VehiclesbyStation.Vehicles) list.getAdapter().getItem(0)).getVehiclelicense());
        assertEquals("京AD10004", ((VehiclesbyStation.Vehicles) list.getAdapter().getItem(3)).getVehiclelicense());
        TextView foot = screen.findViewById(R.id.tv_loading_foot);
        assertFalse("没有车了".equals(foot.getText().toString()));
        // Scrolled to the end, the list asks for the next page: there is none.
        list.setSelection(7);
        shadowOf(list).populateItems();
        screen.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The empty next page turns the footer into the none-left text within 3 s.
        assertTrue(Host.until(() -> "没有车了".equals(foot.getText().toString()), 3000));
        // A car's guide button leads the way to its station.
        list.setSelection(0);
        shadowOf(list).populateItems();
        Host.click(list.getChildAt(0).findViewById(R.id.iv_near_car_daohang));
        Intent guide = Host.nextStarted(2000);
        assertEquals(MapGuidInitActivity.class.getName(), guide.getComponent().getClassName());
        // The guide ends at the first car's station.
        assertEquals("39.9156", guide.getStringExtra("endLatitud"));
        // Not logged in, a car leads to the old log-in.
        OldSide.tapRow(list, 0);
        // Named by string because Flow imports another LoginActivity, the one in ui.account.
        assertEquals("com.selsaro.youche.activity.LoginActivity", Host.nextStarted(1000).getComponent().getClassName());
        // Logged in, the footer row is no car: a tap on it leads nowhere.
        OldSide.logIn("13900000001");
        // Up to 40 steps of 200 px, enough to bring the footer, the last child, into view.
        for (int i = 0; i < 40 && list.canScrollList(1); i++) list.scrollListBy(200);
        View footer = list.getChildAt(list.getChildCount() - 1);
        Host.tap(list, footer.getLeft() + 10, footer.getTop() + 10);
        // A footer tap starts nothing within 500 ms, so a null intent is expected.
        assertNull(Host.nextStarted(500));
    }

    /** A refused list (no location fix yet, a station gone since the map loaded) closes its loading box. */
    @Test
    public void carListsCloseTheirLoadingWhenTheServerRefuses() {
        Flow.freshServer();
        // Without position extras the request is refused, yet the loading dialog must still close
        // within 3 s.
        Host.launch(new Intent(Host.app(), NearCarActivity.class));
        Dialog near = ShadowDialog.getLatestDialog();
        assertTrue(Host.until(() -> !near.isShowing(), 3000));
        // Station 999 is not in the model, the other refused case.
        Host.launch(at(StationCarActivity.class).putExtra("stationid", "999"));
        Dialog station = ShadowDialog.getLatestDialog();
        assertTrue(Host.until(() -> !station.isShowing(), 3000));
    }

    @Test
    public void mapShowsAStationsCarsInItsWindowAndAnEmptyStationSaysSo() {
        Flow.freshServer();
        MapActivity map = Host.launch(new Intent(Host.app(), MapActivity.class));
        // Waits for the six station markers.
        assertTrue(Host.until(() -> Host.markers(map).size() == 6, 5000));
        // OldSide.station finds station 104's marker; its window lists the cars once the reply is
        // in.
        Host.tapMarker(map, OldSide.station(map, "104"));
        Host.run(1000);
        String shown = Host.screenText(map);
        assertTrue(shown, shown.contains("比亚迪秦EV") && shown.contains("京AD10006") && shown.contains("15.00元/小时")
                && shown.contains("北京市西城区西单北大街120号"));
        Host.click(map.findViewById(R.id.tv_mark_confirm));
        Intent reserve = Host.nextStarted(1000);
        assertEquals(ReserveCarActivity.class.getName(), reserve.getComponent().getClassName());
        // The reservation gets the picture of the car's type, a path ending in its file name.
        assertTrue(reserve.getStringExtra("imageUrl").endsWith("/files/car_qinev.png"));
        // another station's car goes with its own picture
        Host.tapMarker(map, OldSide.station(map, "106"));
        Host.run(1000);
        Host.click(map.findViewById(R.id.tv_mark_confirm));
        assertTrue(Host.nextStarted(1000).getStringExtra("imageUrl").endsWith("/files/car_iev6e.png"));

        // Station 103 has no cars, so it shows a dialog with the no-data text in place of a
        // window.
        Host.tapMarker(map, OldSide.station(map, "103"));
        Host.run(800);
        Dialog none = ShadowDialog.getLatestDialog();
        assertTrue(none.isShowing());
        assertTrue(Host.texts(none.getWindow().getDecorView()).contains("没有数据！"));
    }

    /** Eleven cars: the window's pager shows the first ten, asks for the eleventh at the tenth, and keeps only the pages next to the one shown. */
    @Test
    public void mapWindowPagesOnToASecondPageOfCars() {
        Flow.freshServer();
        // Together with station 105's own car these ten make eleven; their licenses run from
        // 京AX10000 to 京AX10009.
        for (int i = 0; i < 10; i++) {
            Model.Car car = new Model.Car();
            car.id = "VX" + i;
            car.license = "京AX1000" + i;
            car.type = "VT01";
            car.station = "105";
            car.available = true;
            OldSide.model().cars.put(car.id, car);
        }
        MapActivity map = Host.launch(new Intent(Host.app(), MapActivity.class));
        assertTrue(Host.until(() -> Host.markers(map).size() == 6, 5000));
        Host.tapMarker(map, OldSide.station(map, "105"));
        ViewPager pager = map.findViewById(R.id.viewpager);
        // The first reply fills ten pages.
        assertTrue(Host.until(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 10, 5000));
        // Moving to index 9, the tenth page, sets off the request for the rest, and the adapter
        // grows to eleven.
        pager.setCurrentItem(9, false);
        assertTrue(Host.until(() -> pager.getAdapter().getCount() == 11, 5000));
        // the map stand-in places the window it shows again without measuring it: measured as the map does
        ((View) pager.getParent().getParent()).requestLayout();
        Host.run(300);
        // Index 10 is the eleventh car's page.
        pager.setCurrentItem(10, false);
        Host.run(300);
        assertTrue(Host.texts(pager).contains("京AX10009"));
        // At the last index only one neighbour exists, so two pages stay attached, and 京AX10009
        // must be among their texts.
        assertEquals(2, pager.getChildCount());
    }

    /** Without a network the map still opens; its locator runs only while the screen is shown. */
    @Test
    public void mapOpensOfflineAndLocatesOnlyWhileShown() {
        Flow.freshServer();
        ConnectivityManager net = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so that it can be put back after the checks.
        NetworkInfo online = net.getActiveNetworkInfo();
        shadowOf(net).setActiveNetworkInfo(null);
        ActivityController<MapActivity> shown = Robolectric.buildActivity(MapActivity.class).setup();
        // The screen's locator is read from its private mLocClient field.
        LocationClient locator = ReflectionHelpers.getField(shown.get(), "mLocClient");
        assertTrue(locator.isStarted());
        // Pausing and stopping must stop the locator; restarting and resuming start it again.
        shown.pause().stop();
        assertFalse(locator.isStarted());
        shown.restart().resume();
        assertTrue(locator.isStarted());
        shadowOf(net).setActiveNetworkInfo(online);
    }

    @Test
    public void cityListComesFromTheServerAndAPickedCityIsKeptWithItsPlace() {
        Flow.freshServer();
        // The current city is set before the screen opens.
        SPUtils.putString("currentdCity", "北京市");
        SelectCityActivity screen = Host.launch(new Intent(Host.app(), SelectCityActivity.class));
        ListView list = screen.findViewById(R.id.lv_select_city);
        // Three cities come from the server.
        assertTrue(OldSide.rows(list, 3));
        assertTrue(Host.texts(list).contains("上海"));
        // Row 1 is the picked city; the screen finishes with result code 1 and the name in
        // selectedCity.
        OldSide.tapRow(list, 1);
        assertTrue(screen.isFinishing());
        assertEquals(1, shadowOf(screen).getResultCode());
        assertEquals("上海", shadowOf(screen).getResultIntent().getStringExtra("selectedCity"));
        // The picked city's coordinates are saved under mylatitude and mylongtitude.
        assertEquals("31.2304", SPUtils.getString("mylatitude", ""));
        assertEquals("121.4737", SPUtils.getString("mylongtitude", ""));
    }

    @Test
    public void navigationShowsTheWayAndHandsItToTheMapApp() {
        Flow.freshServer();
        Intent i = new Intent(Host.app(), MapGuidInitActivity.class);
        i.putExtra("startLatitud", "39.915").putExtra("startLongtitude", "116.404");
        i.putExtra("endLatitud", "39.9068").putExtra("endLongtitude", "116.3742");
        MapGuidInitActivity screen = Host.launch(i);
        String distance = ((TextView) screen.findViewById(R.id.tv_map_guid_distance)).getText().toString();
        // From 39.915,116.404 to 39.9068,116.3742 is about 0.91 km north–south and 2.54 km
        // east–west, about 2.70 km in all, so the pattern takes 2.6x or 2.7x to allow for rounding
        // in the distance method.
        assertTrue(distance, distance.matches("2\\.[67]\\d公里"));
        // No map app resolves the walk intent yet, so opening the screen toasts that none is
        // installed.
        assertEquals("您尚未安装百度地图", OldSide.toast());
        // With a map app installed the walk goes to it.
        String way = "baidumap://map/walknavi?origin=39.915,116.404&destination=39.9068,116.3742";
        Intent walk = new Intent(Intent.ACTION_VIEW, Uri.parse(way));
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.baidu.BaiduMap";
        app.activityInfo.name = "com.baidu.BaiduMap.Navi";
        // The package manager now resolves exactly this walking URI to a map app's activity.
        shadowOf(Host.app().getPackageManager()).addResolveInfoForIntent(walk, app);
        Host.click(screen.findViewById(R.id.btn_map_guid_start));
        // The start button hands over this same URI, with origin and destination in that order.
        assertEquals(way, Host.nextStarted(1000).getDataString());
    }
}
