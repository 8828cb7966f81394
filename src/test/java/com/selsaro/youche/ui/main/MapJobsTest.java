/*
 * Runs the map screen's user jobs end to end under Robolectric with legacy graphics. Each test
 * starts from a reset server through openMapAs, which may log a phone number in before Flow opens
 * the map. Tests act only through Host: drags, taps and marker taps on the map view, then
 * Host.until to poll for the asynchronous result, and Host.nextStarted to read the Intent a screen
 * starts. The test then launches that Intent itself to follow the user onto the next screen.
 * Results are read back as joined screen text, marker station ids, drawn marker icons or the URL a
 * WebView loaded, and the private helpers at the end turn views into such strings.
 */
package com.selsaro.youche.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.selsaro.youche.Flow;
import com.selsaro.youche.R;
import com.selsaro.youche.data.network.service.UpdateIntentService;
import com.selsaro.youche.data.preference.SPUtil;
import com.selsaro.youche.ui.account.LoginActivity;
import com.selsaro.youche.ui.account.wallet.SelfPaymentActivity;
import com.selsaro.youche.ui.order.ChangeReturnStationActivity;
import com.selsaro.youche.ui.order.StationNavActivity;
import com.selsaro.youche.ui.web.WebActivity;
import com.selsaro.youche.util.Constant;
import com.selsaro.youche.util.MapUtil;
import com.yanzhenjie.permission.PermissionActivity;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.backend.BackendServer;
import standin.backend.Model;
import start.Host;

/**
 * The map screen's jobs, each run from the launcher as a user runs it, against the back-end
 * stand-in. The user is at the location stand-in's default spot, 84 m from station 101.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class MapJobsTest {

    @Test
    public void firstRunGuideAsksForThePermissionsThenOpensTheMap() {
        Flow.freshServer();
        // Denying every permission in Host.PERMISSIONS makes the guide ask for them, and that
        // request starts the permission flow checked below.
        shadowOf(Host.app()).denyPermissions(Host.PERMISSIONS);
        // The launcher Intent opens the package's entry screen, whose next screen is awaited for
        // up to 20 seconds.
        Host.launch(Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName()));
        GuideActivity guide = Host.launch(Host.nextStarted(20000));

        // AndPermission asks from its own screen: first whether to explain, then the system request.
        Intent ask = Host.nextStarted(1000);
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
        // As on a device, it starts only when the manifest declares it.
        assertNotNull("the manifest declares no PermissionActivity", Host.app().getPackageManager().resolveActivity(ask, 0));
        // Launching the first PermissionActivity plays the explain step, and that step starts a
        // second PermissionActivity, which makes the system request.
        Host.launch(ask);
        PermissionActivity request = Host.launch(Host.nextStarted(1000));
        ShadowActivity.PermissionsRequest asked = shadowOf(request).getLastRequestedPermission();
        assertEquals("[android.permission.CAMERA, android.permission.READ_EXTERNAL_STORAGE, android.permission.WRITE_EXTERNAL_STORAGE, "
                + "android.permission.ACCESS_FINE_LOCATION, android.permission.ACCESS_COARSE_LOCATION]", Arrays.toString(asked.requestedPermissions));
        // Answering every requested permission with PERMISSION_DENIED, in the request's own code
        // and order, is what a refusal in the system dialog delivers.
        int[] refused = new int[asked.requestedPermissions.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        request.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, refused);
        // The 100 ms run lets the refusal reach the guide, which then shows its go-to-settings
        // dialog.
        Host.run(100);
        assertTrue(Host.screenText(guide).contains("缺少必要的权限，部分功能无法使用，请到设置中打开权限 | Cancel | 去设置"));
        // Dismissing the dialog keeps it from being taken for the latest dialog further on.
        ShadowDialog.getLatestDialog().dismiss();

        ViewPager pages = guide.findViewById(R.id.pager_guide);
        View skip = guide.findViewById(R.id.iv_guide_cancel);
        // The skip control is hidden on the last of the three pages, index 2, and shown again on
        // index 1.
        assertEquals(3, pages.getAdapter().getCount());
        pages.setCurrentItem(2);
        assertEquals(View.INVISIBLE, skip.getVisibility());
        pages.setCurrentItem(1);
        assertEquals(View.VISIBLE, skip.getVisibility());
        Host.click(skip);
        assertEquals(MainActivity.class.getName(), Host.nextStarted(1000).getComponent().getClassName());
        assertTrue(guide.isFinishing());
        // Skipping stores true under isfirstopen as well as opening the map.
        assertTrue(SPUtil.getBoolean("isfirstopen"));
    }

    @Test
    public void stationsInTheMapBoxAreDrawnByTheirFreeCarsAndRedrawnWhenTheMapMoves() {
        MainActivity map = openMapAs(null);
        // At the default spot only station 101 lies in the map's bounds, and it is drawn with the
        // best_diff icon.
        assertEquals("[101]", stationIds(map));
        assertEquals("[ic_marker_best_diff]", icons(map));

        // Dragging 200 pixels left brings 102 into view. The markers come back asynchronously, so
        // the test polls for the new marker before comparing.
        Host.drag(Host.mapView(map), -200, 0);
        assertTrue(Host.until(() -> Host.marker(map, "102") != null, 10000));
        assertEquals("[101, 102]", stationIds(map));
        // 102 has only a plus car: no standard car to rent there.
        assertEquals("[ic_marker_best_diff, ic_marker_best_non]", icons(map));

        // This long drag moves the bounds off both 101 and 102 and onto 103. The list then holds
        // 103 alone, so old markers are removed, not just added to.
        Host.drag(Host.mapView(map), 1300, -3900);
        assertTrue(Host.until(() -> Host.marker(map, "103") != null, 10000));
        assertEquals("[103]", stationIds(map));
        assertEquals("[ic_marker_best_non]", icons(map));

        // Back to where the user is.
        Host.click(map.findViewById(R.id.iv_stationswitchview_reloaction));
        assertTrue(Host.until(() -> Host.marker(map, "101") != null, 10000));
        assertEquals("[101]", stationIds(map));
    }

    @Test
    public void statusTipShowsTheUsersStateAndOpensItsScreen() {
        MainActivity map = openMapAs(null);
        TextView tip = map.findViewById(R.id.tv_main_tip);
        assertEquals(View.VISIBLE, tip.getVisibility());
        // Logged out, the tip asks the user to log in, and clicking it opens LoginActivity.
        assertEquals("登录后即可租车", tip.getText().toString());
        Host.click(tip);
        assertEquals(LoginActivity.class.getName(), Host.nextStarted(1000).getComponent().getClassName());

        // In the seeded data user 13900000002 has fees to pay, and this is what the next tip text
        // and its SelfPaymentActivity target show.
        Flow.logIn("13900000002");
        // Back on the map, which the system starts again.
        ShadowInstrumentation.getInstrumentation().callActivityOnStart(map);
        // The tip changes only after the restarted map's request answers, so it is polled rather
        // than read at once.
        assertTrue(Host.until(() -> tip.getText().toString().equals("您有待缴纳的费用，点击缴纳"), 10000));
        Host.click(tip);
        assertEquals(SelfPaymentActivity.class.getName(), Host.nextStarted(1000).getComponent().getClassName());
    }

    @Test
    public void switchingToPlusRedrawsTheMarkersAndShowsThePlusCars() {
        MainActivity map = openMapAs("13900000001");
        Host.drag(Host.mapView(map), -200, 0);
        assertTrue(Host.until(() -> Host.marker(map, "102") != null, 10000));
        // Station 102 has no standard car, so picking it shows the empty-cars text and leaves the
        // station info hidden.
        pickStation(map, "102");
        assertEquals(View.INVISIBLE, map.findViewById(R.id.view_main_stationinfo).getVisibility());
        assertEquals(View.VISIBLE, map.findViewById(R.id.tv_stationcars_empty).getVisibility());

        // Switching to plus selects the plus label and redraws every marker in bounds with the
        // plus icon.
        Host.click(map.findViewById(R.id.layout_stationswitchview_switchbtn));
        assertTrue(map.findViewById(R.id.tv_stationswitchview_plus).isSelected());
        assertEquals("[ic_marker_plus_diff, ic_marker_plus_diff]", icons(map));
        // A marker brought up to date is drawn at its station, by its plus cars.
        MapUtil.updateStationMarker(Host.map(Host.mapView(map)), map, Host.marker(map, "102"), true);
        // Updating the marker adds a third marker for 102 rather than swapping it out in what the
        // helpers read, so 102 appears twice.
        assertEquals("[101, 102, 102]", stationIds(map));
        assertEquals("[ic_marker_plus_diff, ic_marker_plus_diff, ic_marker_plus_diff]", icons(map));
        ViewPager cars = map.findViewById(R.id.pager_stationcars);
        // The plus car's page loads asynchronously. Its fare line has a base price in front, which
        // the standard cars' lines lack.
        assertTrue(Host.until(() -> Host.texts(cars).contains("京AD10004 北汽EC180  两厢四座"), 10000));
        assertEquals("[京AD10004 北汽EC180  两厢四座, 剩余续航  117公里, 5.00  元基础价 + 1.20  元/公里 + 0.20  元/分钟]", Host.texts(cars).toString());
        Host.run(400);
        // After 400 ms more the station info is shown, as the station now has a car in plus mode.
        assertEquals(View.VISIBLE, map.findViewById(R.id.view_main_stationinfo).getVisibility());
    }

    @Test
    public void pickingAStationShowsItsFenceCarsAndWalkingDistance() {
        MainActivity map = openMapAs("13900000001");
        // A logged-in user with nothing pending gets no tip at all.
        assertEquals(View.GONE, map.findViewById(R.id.tv_main_tip).getVisibility());
        pickStation(map, "101");
        // The info panel shows the 84 m walk from the default spot, and it names station 101 both
        // as the pick-up point and as the return point.
        assertEquals("步行84米 | 天安门东站 | 更换还车点 | 天安门东站", String.join(" | ", Host.texts(map.findViewById(R.id.view_main_stationinfo))));
        // Picking also draws the station's fence overlay, which the activity keeps in a field.
        assertNotNull(map.stationAreaOverlay);
        assertEquals("[京AD10001 北汽EC180  两厢四座, 剩余续航  134公里, 1.00  元/公里 + 0.15  元/分钟, "
                        + "京AD10002 江淮iEV6E  两厢四座, 剩余续航  160公里, 1.20  元/公里 + 0.20  元/分钟]",
                Host.texts(map.findViewById(R.id.pager_stationcars)).toString());
        // There is one page dot per car, so two for station 101's two cars.
        assertEquals(2, ((ViewGroup) map.findViewById(R.id.layout_stationcars_dots)).getChildCount());
        assertTrue(map.findViewById(R.id.btn_stationcars).isEnabled());

        // A tap on the map away from the stations closes the station.
        Host.tap(Host.mapView(map), 100, 100);
        Host.run(400);
        // Once closed, the info is INVISIBLE but the cars panel is GONE, so each is checked
        // against its own value.
        assertEquals(View.INVISIBLE, map.findViewById(R.id.view_main_stationinfo).getVisibility());
        assertEquals(View.GONE, map.findViewById(R.id.view_main_stationcars).getVisibility());
    }

    @Test
    public void aStationWithNoFreeCarTakesANotifyMeRequest() {
        MainActivity map = openMapAs("13900000001");
        // The same long drag as before brings up station 103, which has no free car.
        Host.drag(Host.mapView(map), 1300, -3900);
        assertTrue(Host.until(() -> Host.marker(map, "103") != null, 10000));
        pickStation(map, "103");
        assertEquals(View.INVISIBLE, map.findViewById(R.id.view_main_stationinfo).getVisibility());
        assertEquals("该站点暂无可用车辆 | 有车提醒我", String.join(" | ", Host.texts(map.findViewById(R.id.view_main_stationcars))));
        View notify = map.findViewById(R.id.btn_stationcars);
        assertTrue(notify.isEnabled());
        Host.click(notify);
        // The notify request is sent asynchronously, and the button is disabled only once that
        // request has gone through, so the test polls for it.
        assertTrue(Host.until(() -> !notify.isEnabled(), 10000));

        // Picked again later, the station remembers the request.
        Host.tap(Host.mapView(map), 100, 100);
        Host.run(400);
        pickStation(map, "103");
        // The button is read at once, with no wait, after the second pick.
        assertFalse(notify.isEnabled());
    }

    @Test
    public void estimateAndPricingRulesOpenAsWebPages() throws Exception {
        MainActivity map = openMapAs(null);
        pickStation(map, "101");
        View car = page(map, "京AD10001");
        Host.click(car.findViewById(R.id.iv_carinfoview_cal));
        // The car page passes unit prices in hundredths: 0.15 per minute becomes timePrice=15 and
        // 1.00 per km becomes milePrice=100. Pick-up and return are both station 101, so
        // diffRetFee is 0.
        String estimate = Constant.URL_ESTIMATEDCOST + "&timePrice=15&milePrice=100&getStationAddress=天安门东站&getLat=39.9156&getLng=116.4046"
                + "&retStationAddress=天安门东站&retLat=39.9156&retLng=116.4046&diffRetFee=0&insuranceFee=0&basePrice=0&isPlusOrder=2";
        assertEquals(estimate, webPage(Host.nextStarted(1000)));
        Host.click(car.findViewById(R.id.iv_carinfoview_ques));
        // The pricing-rules link carries the same two unit prices, in the opposite order.
        assertEquals(Constant.URL_COSTDESCRIPTION + "&mileageUnitPrice=100&timeUnitPrice=15&basePrice=0&isPlusOrder=2", webPage(Host.nextStarted(1000)));
        // Fetching the estimate URL over HTTP checks that the page is actually served with its
        // title, not just that the URL is built.
        assertTrue(fetch(estimate).contains("预估费用"));
    }

    @Test
    public void anotherReturnStationIsChosenOnItsMapAndComesBackToTheMap() {
        MainActivity map = openMapAs("13900000001");
        pickStation(map, "101");
        Host.click(map.findViewById(R.id.tv_stationinfoview_changestation));
        // The change screen is started for a result, so it is read from the for-result queue, and
        // the result must later be handed back by hand.
        ShadowActivity.IntentForResult change = shadowOf(map).getNextStartedActivityForResult();
        // The stationId extra tells the change screen which station the rental starts from.
        assertEquals("101", change.intent.getStringExtra("stationId"));
        ChangeReturnStationActivity screen = Host.launch(change.intent);
        TextView name = screen.findViewById(R.id.tv_changereturnstation_name);
        assertTrue(Host.until(() -> name.getText().toString().equals("天安门东站") && Host.marker(screen, "102") != null, 10000));

        EditText search = screen.findViewById(R.id.edit_changereturnstation);
        RecyclerView found = screen.findViewById(R.id.rv_changreturnbackstation);
        search.setText("故宫");
        assertTrue(Host.until(() -> found.getVisibility() == View.VISIBLE, 10000));
        // A search with no matching station still makes the results list visible, but empty.
        assertEquals(0, found.getAdapter().getItemCount());
        search.setText("南锣");
        // Each text change reruns the search, so the test waits for the single match before
        // reading its row.
        assertTrue(Host.until(() -> found.getAdapter().getItemCount() == 1, 10000));
        Host.run(100);
        assertEquals("[南锣鼓巷站, 北京市东城区, 2.47公里]", Host.texts(found).toString());
        clickRow(found, "南锣鼓巷站");
        Host.run(400);
        LatLng target = Host.map(Host.mapView(screen)).getMapStatus().target;
        // Choosing the row centres the map on the station's latitude, 39.9372.
        assertEquals(39.9372, target.latitude, 1e-6);
        assertTrue(Host.until(() -> Host.marker(screen, "105") != null, 10000));
        // The search pin sits on the station's marker; the user taps the marker's edge.
        tapBeside(screen, Host.marker(screen, "105"), 26);
        assertEquals("南锣鼓巷站", name.getText().toString());
        // The fee shows 10.00 yuan here but is returned in hundredths: diffFee is 1000.
        assertEquals("10.00元异地还车费", ((TextView) screen.findViewById(R.id.tv_changereturnstation_fee)).getText().toString());

        Host.click(screen.findViewById(R.id.tv_changereturnstation_backhere));
        assertTrue(screen.isFinishing());
        Intent chosen = shadowOf(screen).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(1000L, chosen.getLongExtra("diffFee", 0));
        // receiveResult passes the result to the map's result handling, and the map puts the new
        // return station in its info panel.
        shadowOf(map).receiveResult(change.intent, Activity.RESULT_OK, chosen);
        assertEquals("南锣鼓巷站", ((TextView) map.findViewById(R.id.tv_stationinfoview_backstation)).getText().toString());
    }

    @Test
    public void theReturnStationsFollowTheMapWhenTheStationAnswersLast() {
        MainActivity map = openMapAs("13900000001");
        pickStation(map, "101");
        Host.click(map.findViewById(R.id.tv_stationinfoview_changestation));
        Intent change = shadowOf(map).getNextStartedActivityForResult().intent;
        List<Runnable> held = new ArrayList<>();
        // While the change screen starts, each io-scheduler task is queued in held instead of run,
        // so the test decides the order in which the requests answer.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.from(held::add));
        ChangeReturnStationActivity screen = Host.launch(change);
        // Clearing the handler at once means only the tasks queued while the screen was created
        // are held.
        RxJavaPlugins.setIoSchedulerHandler(null);
        // The loaded map's stations come first, then the station's own detail.
        Host.run(300);
        // The tasks after the first run newest first; held.get(0), queued first, is kept back so
        // it answers last.
        for (int i = held.size() - 1; i > 0; i--) held.get(i).run();
        assertTrue(Host.until(() -> Host.marker(screen, "102") != null, 10000));
        held.get(0).run();
        TextView name = screen.findViewById(R.id.tv_changereturnstation_name);
        assertTrue(Host.until(() -> name.getText().toString().equals("天安门东站"), 10000));
        Host.run(400);
        // Moved to Nanluoguxiang, the map holds the stations of that area only.
        Host.drag(Host.mapView(screen), 0, 2600);
        BaiduMap all = Host.map(Host.mapView(screen));
        // The box covers far more than the screen, so a leftover marker from the first area would
        // still be counted; a count of exactly one proves it was removed.
        LatLngBounds city = new LatLngBounds.Builder().include(new LatLng(39.8, 116.2)).include(new LatLng(40.0, 116.6)).build();
        assertTrue(Host.until(() -> all.getMarkersInBounds(city).size() == 1, 10000));
        assertEquals("105", all.getMarkersInBounds(city).get(0).getExtraInfo().getString("stationId"));
    }

    @Test
    public void leavingTheMapStopsTheLocationUpdates() {
        MainActivity map = openMapAs(null);
        // Pause, stop and destroy are called in the order that leaving the screen produces.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(map);
        ShadowInstrumentation.getInstrumentation().callActivityOnStop(map);
        ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(map);
        // The test sets a new position in youche.location for 500 ms, then clears it so later
        // tests start from the default spot.
        System.setProperty("youche.location", "39.9372,116.4031");
        Host.run(500);
        System.clearProperty("youche.location");
        // The destroyed map still holds the default spot's latitude of 39.915, so no fix reached
        // it after destroy.
        assertEquals(39.915, map.myLocation.latitude, 1e-9);
    }

    @Test
    public void navigationShowsTheWalkAndPhotosAndHandsTheRouteToAMapApp() {
        MainActivity map = openMapAs("13900000001");
        pickStation(map, "101");
        // The distance text on the info panel opens navigation to the picked station.
        Host.click(map.findViewById(R.id.tv_stationinfoview_dist));
        Intent go = Host.nextStarted(1000);
        assertEquals("101", go.getStringExtra("stationId"));
        StationNavActivity nav = Host.launch(go);
        TextView walk = nav.findViewById(R.id.tv_stationnav_distinfo);
        assertTrue(Host.until(() -> walk.getText().toString().startsWith("距离"), 10000));
        // The 84 m walk is given as about one minute.
        assertEquals("站点导航 | 距离租赁点84米，步行约1分钟。 | 到这去 | 天安门东站 | 北京市东城区东长安街天安门东地面停车场", Host.screenText(nav));

        RecyclerView photos = nav.findViewById(R.id.rv_stationnav);
        assertEquals(2, photos.getAdapter().getItemCount());
        // Tapping the second photo opens a browser dialog that pages over both photos.
        Host.click(photos.getChildAt(1));
        Dialog browser = ShadowDialog.getLatestDialog();
        assertTrue(browser.isShowing());
        assertEquals(2, ((ViewPager) browser.findViewById(R.id.pager_imagebrowsedialog)).getAdapter().getCount());
        browser.dismiss();

        Host.click(nav.findViewById(R.id.tv_stationnav_tohere));
        Dialog choose = ShadowDialog.getLatestDialog();
        Host.click(choose.findViewById(R.id.tv_navdialog_amap));
        // With no map app installed, each choice only shows a toast and starts nothing.
        assertEquals("您尚未安装高德地图", ShadowToast.getTextOfLatestToast());
        Host.click(choose.findViewById(R.id.tv_navdialog_baidu));
        assertEquals("您尚未安装百度地图", ShadowToast.getTextOfLatestToast());
        // With Baidu Map installed, the walk goes to it.
        ComponentName baiduMap = new ComponentName("com.baidu.BaiduMap", "com.baidu.BaiduMap.Navi");
        // Once the package manager knows an activity that handles VIEW Intents for the baidumap
        // scheme, the same choice starts a walk-navigation URI instead of a toast.
        shadowOf(Host.app().getPackageManager()).addActivityIfNotPresent(baiduMap);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("baidumap");
        shadowOf(Host.app().getPackageManager()).addIntentFilterForActivity(baiduMap, filter);
        Host.click(choose.findViewById(R.id.tv_navdialog_baidu));
        // The origin is the user's default spot and the destination is station 101's coordinates.
        assertEquals("baidumap://map/walknavi?origin=39.915,116.404&destination=39.9156,116.4046", Host.nextStarted(1000).getDataString());
    }

    @Test
    public void changingTheCityMovesTheTitleAndTheMap() {
        MainActivity map = openMapAs(null);
        Host.click(map.findViewById(R.id.tv_title));
        ShadowActivity.IntentForResult pick = shadowOf(map).getNextStartedActivityForResult();
        ChangeCityAcitivty cities = Host.launch(pick.intent);
        // Cities come grouped under their index letters, after the GPS row for the located city.
        assertEquals("选择城市 | GPS | 当前定位城市： | B | 北京 | G | 广州 | S | 上海", Host.screenText(cities));
        RecyclerView list = cities.findViewById(R.id.rv_changecity);
        // The located-city row does not close the screen; a named city row does.
        clickRow(list, "当前定位城市：");
        assertFalse(cities.isFinishing());
        clickRow(list, "上海");
        assertTrue(cities.isFinishing());
        // The city screen's result code and Intent are passed to the map by hand, in the way the
        // system would pass them.
        shadowOf(map).receiveResult(pick.intent, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        assertEquals("上海", ((TextView) map.findViewById(R.id.tv_title)).getText().toString());
        // After 700 ms the map is centred on the chosen city's coordinates, and no marker is drawn
        // there.
        Host.run(700);
        LatLng target = Host.map(Host.mapView(map)).getMapStatus().target;
        assertEquals(31.2304, target.latitude, 1e-6);
        assertEquals(121.4737, target.longitude, 1e-6);
        assertTrue(Host.markers(map).isEmpty());
    }

    @Test
    public void theAdOfTheCityOpensItsPage() {
        MainActivity map = openMapAs(null);
        // The icon on the right of the title bar opens the ad dialog.
        Host.click(map.findViewById(R.id.iv_right));
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        ViewPager banners = ad.findViewById(R.id.pager_addialog);
        // Of the seed's banners only the open one of this city is shown.
        assertEquals(1, banners.getAdapter().getCount());
        Host.click(banners.getChildAt(0));
        // The banner opens the model's share page in WebActivity.
        assertEquals(BackendServer.model().page("share"), webPage(Host.nextStarted(1000)));
    }

    @Test
    public void aForcedUpdateIsDownloadedAndHandedToTheInstaller() {
        Flow.freshServer();
        // The model's version record is changed before launch, so the app offers version 4.1.5 as
        // a forced update with this description.
        Model.AppVersion version = BackendServer.model().appVersion;
        version.appVersion = "4.1.5";
        version.versionFile = "youche-4.1.5.apk";
        version.forceUpdate = "1";
        version.verDesc = "新增随意还车区域";
        Host.launch(Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName()));
        Activity guide = Host.launch(Host.nextStarted(20000));
        // The guide's button leads to the map, where the update dialog is expected.
        Host.click(guide.findViewById(R.id.btn_guide));
        MainActivity map = Host.launch(Host.nextStarted(5000));
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        assertTrue(Host.screenText(map).endsWith("更新 | 新增随意还车区域 | 确定"));
        Host.click(update.getButton(DialogInterface.BUTTON_POSITIVE));

        // Confirming starts UpdateIntentService with the new file's download URL.
        Intent download = shadowOf(Host.app()).getNextStartedService();
        assertEquals(UpdateIntentService.class.getName(), download.getComponent().getClassName());
        assertEquals(BackendServer.model().url("youche-4.1.5.apk"), download.getStringExtra("downloadUrl"));
        // Running the service in the test thread makes the download finish before the next check,
        // and its apkPath file must then hold all 20480 bytes.
        Robolectric.buildIntentService(UpdateIntentService.class, download).create().handleIntent();
        assertEquals(20480, new File(download.getStringExtra("apkPath")).length());
        Intent install = Host.nextStarted(1000);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer gets a FileProvider content URI, not a plain file path.
        assertEquals("content://com.selsaro.youche.fileprovider/external_cache/youche.apk", install.getDataString());
    }

    @Test
    public void anExpiredSessionSendsTheUserFromTheMapToLogIn() throws Exception {
        MainActivity map = openMapAs("13900000002");
        Host.click(map.findViewById(R.id.tv_main_tip));
        Intent fees = Host.nextStarted(1000);
        BackendServer.reset(); // the server forgets every session
        SelfPaymentActivity screen = Host.launch(fees);
        // With no valid session the fee screen's request fails, and the screen finishes, clears
        // islogin and sends the user back to the map with jumpToLogin.
        Intent back = Host.nextStarted(10000);
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra("jumpToLogin", false));
        assertTrue(screen.isFinishing());
        assertFalse(SPUtil.getBoolean("islogin"));
        // The map below takes the Intent itself (it is the task's one map), as onNewIntent.
        ActivityInfo info = Host.app().getPackageManager().getActivityInfo(new ComponentName(Host.app(), MainActivity.class), 0);
        assertTrue("a standard MainActivity would be made anew, not told", info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
                || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP);
        // Handing the Intent to the existing map makes the map open LoginActivity.
        ShadowInstrumentation.getInstrumentation().callActivityOnNewIntent(map, back);
        assertEquals(LoginActivity.class.getName(), Host.nextStarted(1000).getComponent().getClassName());
    }

    // ---------------------------------------------------------------------------------------------

    private static MainActivity openMapAs(String phone) {
        // A null phone leaves the user logged out. Every call resets the server first, so no test
        // sees another test's state.
        Flow.freshServer();
        if (phone != null) Flow.logIn(phone);
        return Flow.openMap();
    }

    private static String stationIds(Activity activity) {
        List<String> ids = new ArrayList<>();
        // Reads each marker's stationId extra in the order Host.markers returns the markers,
        // giving strings such as [101, 102].
        for (Marker m : Host.markers(activity)) ids.add(m.getExtraInfo().getString("stationId"));
        return ids.toString();
    }

    /** The marker images the map draws in its bounds, in drawing order (Robolectric's legacy drawing record). */
    private static String icons(Activity activity) {
        ViewGroup mapView = Host.mapView(activity);
        // The bitmap has the map view's own size, so only what is drawn inside its bounds is
        // recorded.
        Bitmap bitmap = Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888);
        mapView.draw(new Canvas(bitmap));
        List<String> icons = new ArrayList<>();
        // In legacy mode the shadow bitmap's description records each drawn image as text, and
        // each drawable name starting with ic_marker_ is taken from it in order.
        Matcher m = Pattern.compile("ic_marker_[a-z_]+").matcher(shadowOf(bitmap).getDescription());
        while (m.find()) icons.add(m.group());
        return icons.toString();
    }

    /** Taps the station's marker and waits for its cars. */
    private static void pickStation(MainActivity map, String stationId) {
        Marker marker = Host.marker(map, stationId);
        // Fails early, naming the station, if its marker is not on the map.
        assertNotNull("no marker of station " + stationId, marker);
        View cars = map.findViewById(R.id.view_main_stationcars);
        Host.tapMarker(map, marker);
        assertTrue(Host.until(() -> cars.getVisibility() == View.VISIBLE, 10000));
        // After the cars panel shows, 400 ms more lets its pages and texts settle before callers
        // read them.
        Host.run(400);
    }

    private static void tapBeside(Activity activity, Marker marker, int dx) {
        ViewGroup mapView = Host.mapView(activity);
        // The projection turns the marker's LatLng into view pixels. The tap then lands dx pixels
        // right and 2 pixels above that point, so with dx 26 it hits the marker's edge.
        Point p = Host.map(mapView).getProjection().toScreenLocation(marker.getPosition());
        Host.tap(mapView, p.x + dx, p.y - 2);
    }

    /** The car page showing the licence. */
    private static View page(MainActivity map, String license) {
        ViewPager pager = map.findViewById(R.id.pager_stationcars);
        // Only the pager's attached pages are children, so the car searched for must be on or next
        // to the current page.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (Host.texts(pager.getChildAt(i)).toString().contains(license)) return pager.getChildAt(i);
        }
        throw new AssertionError("no page of " + license);
    }

    private static void clickRow(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // A row matches only when one of its texts equals the string exactly, and only rows
            // laid out as children are searched.
            if (Host.texts(list.getChildAt(i)).contains(text)) {
                Host.click(list.getChildAt(i));
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Opens the WebActivity the Intent names and returns the page its WebView loads. */
    private static String webPage(Intent intent) {
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        WebActivity web = Host.launch(intent);
        // The URL is read from the WebView shadow's last load, so no page is actually rendered.
        return shadowOf((WebView) web.findViewById(R.id.web_webview)).getLastLoadedUrl();
    }

    private static String fetch(String url) throws Exception {
        // toASCIIString percent-encodes the non-ASCII query values so that URL accepts them.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(new java.net.URI(url).toASCIIString()).openConnection();
        try (java.io.InputStream in = c.getInputStream()) {
            // The body is decoded as UTF-8 so the page's title can be matched as text.
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }
}
