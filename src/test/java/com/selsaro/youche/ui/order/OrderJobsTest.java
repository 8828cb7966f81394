/*
 * Drives the order screens under Robolectric against the BackendServer model, doing what a user
 * would do and checking both the screen text and the order status the model records. Each test
 * first calls Flow.freshServer, then seeds state directly through Model calls such as book,
 * pickUp, advanceClock and finishTrip, and then opens activities through Host and OrderSteps. Some
 * tests take control of timing by swapping RxJava schedulers: a TestScheduler for computation
 * work, or a queue for io work. tearDown undoes those swaps. The private helpers at the end drive
 * pull-to-refresh, paging and the held request queue.
 */
package com.selsaro.youche.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.selsaro.youche.Flow;
import com.selsaro.youche.R;
import com.selsaro.youche.ui.account.UserCenterActivity;
import com.selsaro.youche.ui.main.MainActivity;
import com.selsaro.youche.ui.order.orderfragment.OrderEndFragment;
import com.selsaro.youche.util.recycleradapter.BaseQuickAdapter;
import com.selsaro.youche.views.LoadingDialog;
import com.selsaro.youche.views.PayDialog;
import com.selsaro.youche.views.ReturnOtherStationDialog;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.backend.BackendServer;
import standin.backend.Model;
import start.Host;

/** The order jobs, each run as a user runs it, against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

    /**
     * Runs after every test so that state set by one test does not carry into the next.
     */
    @After
    public void tearDown() {
        OrderSteps.stayHome();
        // Removes the scheduler handlers that some tests install, including the io queue set by
        // openHolding and the TestScheduler. Without this, later tests would send their requests
        // to a list that nothing drains.
        RxJavaPlugins.reset();
    }

    @Test
    public void rentingACarOpensItsOrderWaitingForPickUp() {
        Flow.freshServer();
        // The second of the station's two cars.
        OrderActivity order = OrderSteps.rent(1);
        // screenText joins the visible texts with " | ", so the checks below match whole runs of
        // adjacent labels.
        String screen = Host.screenText(order);
        assertTrue(screen, screen.startsWith("待取车 | 客服 | 待取车 | 京AD10002 江淮iEV6E") && screen.contains("0.00元 | 取消订单"));
        // The screen text alone proves nothing about the back end, so the model's current order
        // must also be BOOKED.
        assertEquals(Model.BOOKED, OrderSteps.current().status);
    }

    @Test
    public void rentingWithoutDepositAsksForIt() {
        Flow.freshServer();
        // This phone number belongs to a user who has paid no deposit. The rent stops at the
        // deposit dialog instead of creating an order.
        OrderSteps.rentAt("13900000003", "101", 0);
        assertEquals("500.00元", OrderSteps.dialogText(R.id.tv_dipositdialog_amount));
        // Waits only 200 ms for a started screen. A null result shows that no order screen was
        // opened.
        assertNull(Host.nextStarted(200));
    }

    @Test
    public void theBookedOrderShowsItsCarRefreshesItsFeeAndNavigatesToTheCar() {
        Flow.freshServer();
        // A TestScheduler only runs work when it is advanced, so the screen's timed computation
        // work fires only when ticks moves.
        TestScheduler ticks = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> ticks);
        OrderActivity order = OrderSteps.rent(0);
        // Sets the user's location. Later it is the origin of the walking route.
        OrderSteps.moveTo(order, 39.915, 116.404);
        // 19 minutes later: 15 are free, the other (started) 5 cost 0.15 yuan each.
        BackendServer.model().advanceClock(19);
        // Advancing one minute runs whatever the screen has scheduled for that minute. The fee is
        // then fetched against the model's clock, which is now 19 minutes on.
        ticks.advanceTimeBy(60, TimeUnit.SECONDS);
        Host.until(() -> OrderSteps.text(order, R.id.tv_order_usetime).equals("用车时长\n5分钟"), 5000);
        // The charge is 5 started minutes at 0.15 yuan each, which makes 0.75.
        assertEquals("产生费用\n0.75元", OrderSteps.text(order, R.id.tv_order_fee));
        // The car's bubble on the small map offers the navigation apps; Baidu walks to the car.
        MapView map = order.findViewById(R.id.map_order);
        // Projects the car's coordinates to a point on the map's screen. The tap then lands 100
        // pixels above that point, where the bubble is.
        Point car = map.getMap().getProjection().toScreenLocation(new LatLng(39.9156, 116.4046));
        Host.tap(map, car.x, car.y - 100);
        ComponentName baiduMap = new ComponentName("com.baidu.BaiduMap", "com.baidu.BaiduMap.Navi");
        shadowOf(Host.app().getPackageManager()).addActivityIfNotPresent(baiduMap);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("baidumap");
        shadowOf(Host.app().getPackageManager()).addIntentFilterForActivity(baiduMap, filter);
        Host.click(OrderSteps.dialog().findViewById(R.id.tv_navdialog_baidu));
        // The origin is the location set by moveTo, and the destination is the car's coordinates
        // used for the tap.
        assertEquals("baidumap://map/walknavi?origin=39.915,116.404&destination=39.9156,116.4046", Host.nextStarted(1000).getDataString());
        // The pick-up station opens its navigation screen.
        Host.click(order.findViewById(R.id.iv_order_closestation));
        // The pick-up line starts the navigation screen with a plain start, not a start for a
        // result.
        Host.click(order.findViewById(R.id.tv_order_pickcarstation));
        Intent nav = Host.nextStarted(1000);
        assertEquals(StationNavActivity.class.getName(), nav.getComponent().getClassName());
        // Station 101 is where the car was rented.
        assertEquals("101", nav.getStringExtra("stationId"));
    }

    @Test
    public void theReturnStationCanBeChanged() {
        Flow.freshServer();
        OrderActivity order = OrderSteps.rent(0);
        OrderSteps.moveTo(order, 39.915, 116.404);
        Host.click(order.findViewById(R.id.iv_order_closestation));
        Host.click(order.findViewById(R.id.tv_order_returncarstation));
        // The return-station line is started for a result. Its from extra of 1 tells it apart from
        // the pick-up line.
        Intent nav = shadowOf(order).getNextStartedActivityForResult().intent;
        assertEquals(1, nav.getIntExtra("from", 0));
        // StationNavActivity hands back what ChangeReturnStationActivity picked.
        shadowOf(order).receiveResult(nav, Activity.RESULT_OK, new Intent().putExtra("stationId", "102").putExtra("stationName", "南池子站"));
        // Gives the change-station request time to reach the model and come back.
        Host.run(300);
        assertEquals("更换还车点成功", OrderSteps.toast());
        assertEquals("南池子站", OrderSteps.text(order, R.id.tv_order_returncarstation));
        // The model itself must now hold the new return station, not only the label.
        assertEquals("102", OrderSteps.current().retStationId);
    }

    @Test
    public void cancellingSendsTheChosenReason() {
        Flow.freshServer();
        OrderActivity order = OrderSteps.rent(0);
        Host.click(order.findViewById(R.id.tv_order_cancel));
        // Confirming before any reason is picked shows a toast and leaves the order as it is.
        Host.click(OrderSteps.dialog().findViewById(R.id.tv_commondialog_left));
        assertEquals("请选择取消原因", OrderSteps.toast());
        RecyclerView reasons = OrderSteps.dialog().findViewById(R.id.rv_commondialog);
        // The dialog's list has not been laid out on its own, so it has no child views yet.
        // Measuring it and laying it out at 1000 by 1000 creates the rows that getChildAt reads.
        reasons.measure(0, 0);
        reasons.layout(0, 0, 1000, 1000);
        // Child 2 is the third reason in the list.
        Host.click(reasons.getChildAt(2));
        Host.click(OrderSteps.dialog().findViewById(R.id.tv_commondialog_left));
        // Waits for the cancel reason to appear, because it is only filled in once the cancel
        // request has returned.
        Host.until(() -> OrderSteps.text(order, R.id.tv_orderprocess_cancelreason).length() > 0, 5000);
        assertEquals("已取消", OrderSteps.text(order, R.id.tv_title));
        assertEquals("找不到车辆", OrderSteps.text(order, R.id.tv_orderprocess_cancelreason));
        // latest() is used here instead of current(), because a cancelled order is no longer the
        // current one.
        assertEquals(Model.CANCELLED, OrderSteps.latest().status);
    }

    @Test
    public void theCarInUseShowsTimeDistanceAndFee() {
        Flow.freshServer();
        // Books the first car at station 101 straight in the model, with no UI steps involved.
        Model.Order o = OrderSteps.book("京AD10001", "101", false);
        BackendServer.model().pickUp(o);
        BackendServer.model().moveCar(o, 39.9372, 116.4031);
        // With 30 minutes on the model's clock, the screen below shows 31 started minutes.
        BackendServer.model().advanceClock(30);
        // The map's tip tells of the trip and opens it.
        OrderActivity order = OrderSteps.openCurrent();
        assertEquals("用车中", OrderSteps.text(order, R.id.tv_title));
        assertEquals("用车时长\n31分钟", OrderSteps.text(order, R.id.tv_orderprocess_usetime));
        // 2.41 km from Tiananmen East to Nanluoguxiang at 1 yuan, and 31 (started) minutes at 0.15.
        assertEquals("行驶里程\n2.41公里", OrderSteps.text(order, R.id.tv_orderprocess_milage));
        // 2.41 km at 1 yuan is 2.41, and 31 minutes at 0.15 is 4.65, for 7.06 yuan in all.
        assertEquals("7.06元", OrderSteps.text(order, R.id.tv_orderprocess_amount));
    }

    @Test
    public void returningAtTheReturnStationEndsTheTrip() {
        Flow.freshServer();
        OrderActivity order = OrderSteps.rent(0);
        BackendServer.model().pickUp(OrderSteps.current());
        BackendServer.model().advanceClock(19);
        // These coordinates are the car's own spot at station 101, which is the booked return
        // station. Returning there goes straight to the confirm screen.
        OrderSteps.moveTo(order, 39.9156, 116.4046);
        Host.click(order.findViewById(R.id.tv_order_return));
        // Keeps the started intent, because the same intent must be handed back with the confirm
        // screen's result.
        Intent started = shadowOf(order).getNextStartedActivityForResult().intent;
        ReturnCarConfirmActivity confirm = Host.launch(started);
        Host.click(confirm.findViewById(R.id.tv_returncarconfirm));
        // The confirm screen finishes itself once the return request succeeds.
        Host.until(confirm::isFinishing, 5000);
        assertEquals("还车成功", OrderSteps.toast());
        // Delivers the confirm screen's real result code and data to the order screen, as Android
        // would when it resumes.
        shadowOf(order).receiveResult(started, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        Host.until(() -> OrderSteps.text(order, R.id.btn_orderprocess_pay).length() > 0, 5000);
        assertEquals("待支付", OrderSteps.text(order, R.id.tv_title));
        // Picked up at once: 20 (started) minutes at 0.15 yuan.
        assertEquals("3.00元", OrderSteps.text(order, R.id.tv_orderprocess_amount));
        assertEquals(Model.UNPAID, OrderSteps.latest().status);
    }

    @Test
    public void theTripHistoryListsTripsAndOpensOne() {
        Flow.freshServer();
        Flow.logIn("13900000001");
        MainActivity map = Flow.openMap();
        Host.click(map.findViewById(R.id.iv_back));
        // Each nextStarted intent is launched by hand, because a started activity does not come up
        // on its own here.
        UserCenterActivity center = Host.launch(Host.nextStarted(1000));
        Host.click(center.findViewById(R.id.layout_usercenter_order));
        OrderListActivity list = Host.launch(Host.nextStarted(1000));
        RecyclerView rows = list.findViewById(R.id.rv_orderlist);
        // Waits for both the adapter's data and the laid-out rows, since getChildAt(0) needs a row
        // view.
        Host.until(() -> rows.getAdapter().getItemCount() > 0 && rows.getChildCount() > 0, 5000);
        String screen = Host.screenText(list);
        // This user has one finished past trip in the model, so the totals row shows 8.60 km and 1
        // trip.
        assertTrue(screen, screen.contains("8.60 行程公里 | 1 出行次数") && screen.contains("24.90元") && screen.contains("已完成"));
        Host.click(rows.getChildAt(0));
        OrderActivity order = Host.launch(Host.nextStarted(1000));
        Host.until(() -> OrderSteps.text(order, R.id.tv_orderprocess_amount).length() > 0, 5000);
        assertEquals("已完成", OrderSteps.text(order, R.id.tv_title));
        assertEquals("24.90元", OrderSteps.text(order, R.id.tv_orderprocess_amount));
        // The list's right text leads to the violations.
        Host.click(list.findViewById(R.id.tv_right));
        assertEquals(IllegalListActivity.class.getName(), Host.nextStarted(1000).getComponent().getClassName());
    }

    @Test
    public void sharingAFinishedTripReportsTheResult() {
        Flow.freshServer();
        Flow.logIn("13900000001");
        // pastTrip() is the model's finished trip for this user, and it is opened by its order
        // number.
        OrderActivity order = OrderSteps.openTrip(OrderSteps.pastTrip().orderNo);
        Host.click(order.findViewById(R.id.tv_order_share));
        Host.click(OrderSteps.dialog().findViewById(R.id.tv_sharedialog_wechat));
        Host.run(300);
        assertEquals("分享成功", OrderSteps.toast());
        // Once the share result is reported, the current dialog is no longer the share dialog.
        assertFalse(OrderSteps.dialog() instanceof com.selsaro.youche.views.ShareDialog);
    }

    @Test
    public void theFeeBreakdownOfAPaidTrip() {
        Flow.freshServer();
        Flow.logIn("13900000001");
        OrderActivity order = OrderSteps.openTrip(OrderSteps.pastTrip().orderNo);
        Host.click(order.findViewById(R.id.tv_orderprocess_amount));
        FeeDetailActivity detail = Host.launch(Host.nextStarted(1000));
        RecyclerView rows = detail.findViewById(R.id.rv_feedetail);
        // Waits for more than ten rows, so that every fee line is in the adapter before the
        // layout.
        Host.until(() -> rows.getAdapter().getItemCount() > 10, 5000);
        rows.measure(0, 0);
        // Lays the list out 10000 pixels tall so that every row gets a view and appears in
        // screenText.
        rows.layout(0, 0, 1080, 10000);
        String screen = Host.screenText(detail);
        // 42 minutes at 0.15 yuan, 8.60 km at 1 yuan, 10 yuan to return at Nanluoguxiang; paid from the balance.
        assertTrue(screen, screen.contains("实付 | 24.90元 | 里程费用 | 总里程（公里） | 8.60公里 | 里程单价 | 1.00元/公里 | 里程费用 | 8.60元"));
        assertTrue(screen, screen.contains("总时长 | 42分钟 | 时间单价 | 0.15元/分钟 | 时间费用 | 6.30元"));
        assertTrue(screen, screen.contains("异地还车费 | 10.00元 | 优惠券 | -0.00元 | 余额 | -24.90元"));
    }

    @Test
    public void theRouteOfAPastTrip() {
        Flow.freshServer();
        Flow.logIn("13900000001");
        Model.Order trip = OrderSteps.pastTrip();
        OrderActivity order = OrderSteps.openTrip(trip.orderNo);
        Host.click(order.findViewById(R.id.tv_orderprocess_milage));
        DrivePathActivity path = Host.launch(Host.nextStarted(1000));
        // Only the first ten characters are compared. They are taken from Model.fmt of getTime,
        // with its space turned into the line break the view uses.
        assertEquals(Model.fmt(trip.getTime).replace(' ', '\n').substring(0, 10), OrderSteps.text(path, R.id.tv_drivepath_starttime).substring(0, 10));
        assertEquals("42分钟", OrderSteps.text(path, R.id.tv_drivepath_usetime));
        assertEquals("天安门东站", OrderSteps.text(path, R.id.tv_drivepath_pickcarstation));
        assertEquals("南锣鼓巷站", OrderSteps.text(path, R.id.tv_drivepath_returncarstation));
        // The route screen puts exactly two markers on its map.
        assertEquals(2, Host.markers(path).size());
    }

    @Test
    public void reportingACarIssueSendsTheProblemAndPhoto() throws Exception {
        Flow.freshServer();
        Model.Order o = OrderSteps.book("京AD10001", "101", false);
        OrderActivity order = OrderSteps.openCurrent();
        Host.click(order.findViewById(R.id.tv_order_issue));
        IssueReportActivity report = Host.launch(Host.nextStarted(1000));
        android.view.ViewGroup options = report.findViewById(R.id.grid_issuereport_option);
        // The third option, at index 2, reaches the model as issue 3.
        Host.click(options.getChildAt(2));
        // Nothing to send yet: a problem is chosen but no photo is taken.
        assertFalse(report.findViewById(R.id.btn_issuereport).isEnabled());
        // takePhoto fills the first image slot. That photo is what enables the send button.
        OrderSteps.takePhoto(report, report.findViewById(R.id.iv_issuereport_image1));
        assertTrue(report.findViewById(R.id.btn_issuereport).isEnabled());
        Host.click(report.findViewById(R.id.btn_issuereport));
        // The thanks come as an AlertDialog only after the report has been sent.
        Host.until(() -> OrderSteps.dialog() instanceof android.app.AlertDialog, 5000);
        assertEquals("感谢您的反馈！", OrderSteps.alertTitle());
        Model.IssueReport sent = BackendServer.model().issueReports.get(0);
        // Checks the order number, issue 3 and one image in a single string, so a failure shows
        // all three.
        assertEquals(o.orderNo + " 3 1", sent.orderNo + " " + sent.issue + " " + sent.images.size());
    }

    @Test
    public void theViolationsOfTheUser() throws Exception {
        Flow.freshServer();
        Flow.logIn("13900000002");
        // Reads the list's records field directly further down, so this must be the concrete
        // IllegalListActivity.
        IllegalListActivity list = Host.launch(new Intent(Host.app(), IllegalListActivity.class));
        RecyclerView rows = list.findViewById(R.id.rv_common);
        Host.until(() -> rows.getAdapter().getItemCount() > 1 && rows.getChildCount() > 1, 5000);
        String screen = Host.screenText(list);
        // The first record must show all of its fields, in this order, as joined by screenText.
        assertTrue(screen, screen.contains("请在12日内处理 | 违章地点 东城区东长安街 违章原因 机动车违反规定停放 | 车牌 京AD10002 | 车型 江淮iEV6E | 记分 0 | 罚款 150元"));
        // A record can be saved or handed on as a Serializable.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(list.records.get(0));
    }

    @Test
    public void theFreeReturnAreasWithTheirFee() {
        Flow.freshServer();
        Flow.logIn("13900000001");
        ReturnCarAreaActivity areas = Host.launch(new Intent(Host.app(), ReturnCarAreaActivity.class));
        Host.until(() -> OrderSteps.text(areas, R.id.tv_returncararea_tip5).length() > 0, 5000);
        // Waits for the fee line, which is filled in only after the areas request returns.
        assertEquals("收费15.00元", OrderSteps.text(areas, R.id.tv_returncararea_tip5));
    }

    @Test
    public void theCostEstimateScreenOpens() {
        Flow.freshServer();
        CostEstimateActivity estimate = Host.launch(new Intent(Host.app(), CostEstimateActivity.class));
        // The screen must come up from a bare intent without finishing itself.
        assertFalse(estimate.isFinishing());
    }

    @Test
    public void payingAFinishedOrderThroughThePayDialog() {
        Flow.freshServer();
        Model m = BackendServer.model();
        Model.Order o = OrderSteps.book("京AD10001", "101", false);
        m.pickUp(o);
        // Moving getTime half a minute later makes the 20-minute clock step bill 19.5 minutes plus
        // whatever real time passes. That rounds up to exactly 20 started minutes, so the fee is
        // 20 × 0.15 = 3.00.
        o.getTime += Model.MINUTE / 2; // exactly 20 billed (started) minutes, whatever real milliseconds pass
        m.advanceClock(20);
        // Ends the trip at station 101 with a zero extra charge, which leaves the order unpaid.
        m.finishTrip(o, m.station("101"), 39.9156, 116.4046, 0, "还车成功");
        Flow.logIn("13900000001");
        OrderActivity order = OrderSteps.openTrip(o.orderNo);
        // A balance line starting with a minus sign shows that the wallet has answered and the
        // balance is being applied.
        Host.until(() -> OrderSteps.text(order, R.id.tv_orderprocess_balancesum).startsWith("-"), 5000);
        assertEquals("无可用优惠券", OrderSteps.text(order, R.id.tv_orderprocess_couponamount));
        // Paid another way than the balance: the pay dialog.
        Host.click(order.findViewById(R.id.tv_orderprocess_balancesum));
        Host.click(order.findViewById(R.id.btn_orderprocess_pay));
        android.app.Dialog pay = OrderSteps.dialog();
        // With the balance not used, the dialog asks for the whole 3.00.
        assertEquals("3.00元", OrderSteps.text(pay, R.id.tv_paydialog_amount));
        Host.click(pay.findViewById(R.id.tv_paydialog_unionpay));
        Host.click(pay.findViewById(R.id.tv_paydialog_pay));
        Host.until(() -> OrderSteps.text(pay, R.id.tv_paydialog_status).length() > 0, 5000);
        // The pay button starts the UnionPay plug-in for a result. Launching that intent and
        // returning its own result code and data stands for a payment the user did not complete.
        Intent unionPay = shadowOf(order).getNextStartedActivityForResult().intent;
        Activity plugin = Host.launch(unionPay);
        shadowOf(order).receiveResult(unionPay, shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
        assertEquals("支付失败", OrderSteps.toast());
        // After the failed attempt the model order must still be unpaid.
        assertEquals(Model.UNPAID, o.status);
        // Paid in the plug-in this time: the platform confirms the bill and the plug-in says so.
        Host.click(pay.findViewById(R.id.tv_paydialog_pay));
        // The second attempt starts the plug-in again only after a new payment request returns, so
        // the next step waits for that start.
        Host.until(() -> shadowOf(order).peekNextStartedActivityForResult() != null, 5000);
        unionPay = shadowOf(order).getNextStartedActivityForResult().intent;
        // Completes the bill named by the intent's tn extra in the model before the plug-in
        // reports success. The screen's check then finds it paid.
        BackendServer.completeOutsidePayment(unionPay.getStringExtra("tn"));
        shadowOf(order).receiveResult(unionPay, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));
        Host.until(() -> OrderSteps.text(order, R.id.tv_title).equals("已完成"), 5000);
        assertEquals("实付 3.00元", OrderSteps.text(order, R.id.tv_orderprocess_tip1) + " " + OrderSteps.text(order, R.id.tv_orderprocess_amount));
        // The 3.00 yuan paid outside the balance is recorded in thirdRealPay as 300.
        assertEquals(Model.FINISHED + " 300", o.status + " " + o.thirdRealPay);
    }
    @Test
    public void theTripHistoryPagesOnAfterARefreshAndStopsOnAFailedPage() throws Exception {
        Flow.freshServer();
        Model m = BackendServer.model();
        Model.User u = m.userByPhone("13900000001");
        // Adds ten cancelled orders to this user's past trip, for 11 in all. That is a full first
        // page of 10 plus one on the second page.
        for (int i = 0; i < 10; i++) m.cancel(m.createOrder(u, "京AD10001", "101", "101", false, 0), "行程有变");
        Flow.logIn("13900000001");
        OrderListActivity list = Host.launch(new Intent(Host.app(), OrderListActivity.class));
        RecyclerView rows = list.findViewById(R.id.rv_orderlist);
        SwipeRefreshLayout refresh = list.findViewById(R.id.srl_orderlist);
        Host.until(() -> rows(rows) == 10, 5000);
        scrollToEnd(rows);
        // Scrolling to the end loads the second page, which holds the one remaining trip.
        assertTrue(Host.until(() -> rows(rows) == 11, 5000));
        // Pulled to refresh after the last page: the pages follow again.
        pullToRefresh(rows, refresh);
        scrollToEnd(rows);
        // The refresh reset the paging, so the second page loads again instead of being taken as
        // already done.
        assertTrue(Host.until(() -> rows(rows) == 11, 5000));
        // The server fails on the second page (the oldest trip): the footer stops loading.
        pullToRefresh(rows, refresh);
        OrderSteps.pastTrip().carId = "none";
        scrollToEnd(rows);
        // Gives the failing page request time to come back before the footer is checked.
        Host.run(1000);
        // The footer text must be gone, meaning it no longer shows loading after the failure.
        assertFalse(Host.texts(rows).toString(), Host.texts(rows).contains("正在加载..."));
    }

    @Test
    public void theViolationsPageOnAfterARefreshAndStopOnAFailure() throws Exception {
        Flow.freshServer();
        Model m = BackendServer.model();
        // Adds ten copies of the first violation. The list then holds 12, which is a first page of
        // 10 and a second page of 2.
        for (int i = 0; i < 10; i++) m.violations.add(m.violations.get(0));
        Flow.logIn("13900000002");
        IllegalListActivity list = Host.launch(new Intent(Host.app(), IllegalListActivity.class));
        RecyclerView rows = list.findViewById(R.id.rv_common);
        SwipeRefreshLayout refresh = list.findViewById(R.id.srl_common);
        Host.until(() -> rows(rows) == 10, 5000);
        scrollToEnd(rows);
        assertTrue(Host.until(() -> rows(rows) == 12, 5000));
        // Pulled to refresh after the last page: the pages follow again.
        pullToRefresh(rows, refresh);
        scrollToEnd(rows);
        assertTrue(Host.until(() -> rows(rows) == 12, 5000));
        // The server fails on the second page, then on a refresh: the footer and the spinner stop.
        pullToRefresh(rows, refresh);
        // The null record inserted at the front makes the server fail on the next request, for
        // both the second page and the refresh below.
        m.violations.add(0, null);
        scrollToEnd(rows);
        Host.run(1000);
        assertFalse(Host.texts(rows).toString(), Host.texts(rows).contains("正在加载..."));
        // A refresh after the failure must turn the spinner off again, otherwise it would keep
        // spinning.
        pull(refresh);
        assertTrue(Host.until(() -> !refresh.isRefreshing(), 5000));
    }

    /** Pulled down far enough, the layout turns its spinner on and tells its listener. */
    private static void pull(SwipeRefreshLayout layout) throws ReflectiveOperationException {
        // setRefreshing(true) turns the spinner on without calling the listener, so the listener
        // is read from the private mListener field and called by hand, just as a real pull would
        // call it.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** Pulls the list to refresh from its top and waits for the first page in its place. */
    private static void pullToRefresh(RecyclerView list, SwipeRefreshLayout layout) throws ReflectiveOperationException {
        // Scrolls back to the top first, where a real pull would start.
        list.scrollToPosition(0);
        Host.run(100);
        pull(layout);
        // A refresh must replace the whole list with the first page of 10 rows.
        assertTrue(Host.until(() -> rows(list) == 10, 5000));
    }

    private static int rows(RecyclerView list) {
        // Counts the adapter's data list, not getItemCount, so any extra footer row is left out of
        // the count.
        return ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size();
    }

    private static void scrollToEnd(RecyclerView list) {
        // Bringing the last item into view is what makes the list ask for its next page.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Host.run(100);
    }

    /** Opens the order screen; the requests made from then on wait in held until run. */
    private static OrderActivity openHolding(String orderNo, List<Runnable> held) {
        // Every task sent to the io scheduler is only added to held and never run, so each request
        // waits until the code removes it and runs it.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.from(held::add));
        OrderActivity order = Host.launch(new Intent(Host.app(), OrderActivity.class).putExtra("order_id", orderNo));
        // Runs the first queued request, so the fragment for the order's status is chosen.
        held.remove(0).run(); // the screen's own request for the order, which picks the fragment
        // Returns once the next request is queued, leaving it unrun for the caller to run or hold.
        Host.until(() -> !held.isEmpty(), 5000);
        return order;
    }

    @Test
    public void payingBeforeTheWalletAnswersAsksForTheWholeAmount() {
        Flow.freshServer();
        Model m = BackendServer.model();
        Model.Order o = OrderSteps.book("京AD10001", "101", false);
        m.pickUp(o);
        o.getTime += Model.MINUTE / 2; // exactly 20 billed (started) minutes
        m.advanceClock(20);
        m.finishTrip(o, m.station("101"), 39.9156, 116.4046, 0, "还车成功");
        Flow.logIn("13900000001");
        List<Runnable> held = new ArrayList<>();
        OrderActivity order = openHolding(o.orderNo, held);
        // Runs the queued order load only. The wallet and coupon requests stay held, so no balance
        // is known when pay is tapped.
        held.remove(0).run();
        // The order is shown; its wallet and coupons have not answered yet.
        Host.until(() -> OrderSteps.text(order, R.id.tv_orderprocess_amount).length() > 0, 5000);
        Host.click(order.findViewById(R.id.btn_orderprocess_pay));
        assertTrue(String.valueOf(OrderSteps.dialog()), OrderSteps.dialog() instanceof PayDialog);
        // With no wallet answer, nothing is deducted and the dialog asks for the full 3.00.
        assertEquals("3.00元", OrderSteps.dialogText(R.id.tv_paydialog_amount));
    }

    @Test
    public void theOrderScreenBeforeItsOrderOrALocationFixHasCome() {
        Flow.freshServer();
        Model m = BackendServer.model();
        Model.Order o = OrderSteps.book("京AD10001", "101", false);
        Flow.logIn("13900000001");
        // Booked, not loaded yet: the fee and station lines open nothing.
        List<Runnable> held = new ArrayList<>();
        OrderActivity booked = openHolding(o.orderNo, held);
        // While the order is not loaded, each of these lines must start no screen at all, whether
        // as a plain start or for a result.
        for (int id : new int[]{R.id.tv_order_fee, R.id.tv_order_pickcarstation, R.id.tv_order_returncarstation}) {
            Host.click(booked.findViewById(id));
        }
        assertNull(shadowOf(booked).getNextStartedActivityForResult());
        assertNull(shadowOf(booked).getNextStartedActivity());
        // Runs the held order load. Clearing the io handler then lets later requests run at once.
        held.remove(0).run();
        RxJavaPlugins.setIoSchedulerHandler(null);
        Host.until(() -> OrderSteps.text(booked, R.id.tv_order_status).length() > 0, 5000);
        // No location fix yet (the map never ran): another return station is taken all the same.
        Host.click(booked.findViewById(R.id.tv_order_returncarstation));
        Intent nav = shadowOf(booked).getNextStartedActivityForResult().intent;
        shadowOf(booked).receiveResult(nav, Activity.RESULT_OK, new Intent().putExtra("stationId", "102").putExtra("stationName", "南池子站"));
        Host.run(300);
        assertEquals("更换还车点成功", OrderSteps.toast());
        // In use, not loaded yet: the station lines open nothing; the trip then ends elsewhere
        // and the screen stops waiting.
        m.pickUp(o);
        OrderActivity inUse = openHolding(o.orderNo, held);
        Host.click(inUse.findViewById(R.id.tv_orderprocess_pickcarstation));
        Host.click(inUse.findViewById(R.id.tv_orderprocess_returncarstation));
        assertNull(shadowOf(inUse).getNextStartedActivityForResult());
        m.finishTrip(o, m.station("102"), 39.9132, 116.4063, 0, "还车成功");
        // Settles the order for the whole amount m.due(o). By the time the held load runs, the
        // order is already finished and paid.
        m.settle(o, 0, null, m.due(o), 0);
        held.remove(0).run();
        // Once the held request runs and returns, the loading dialog must go away instead of
        // waiting.
        Host.until(() -> !(OrderSteps.dialog() instanceof LoadingDialog), 5000);
        assertFalse(OrderSteps.dialog() instanceof LoadingDialog);
        // Paid, not loaded yet: the mileage line opens nothing.
        OrderActivity paid = openHolding(o.orderNo, held);
        // Pulls every intent started by the screens above until the queue is empty. The null check
        // below then sees only what the mileage click starts.
        while (shadowOf(paid).getNextStartedActivity() != null) {
            // started from the screens above
        }
        Host.click(paid.findViewById(R.id.tv_orderprocess_milage));
        assertNull(shadowOf(paid).getNextStartedActivity());
    }

    @Test
    public void backFromTheStationsNavigationTheTripFollowsTheUserAgain() {
        Flow.freshServer();
        Model.Order o = OrderSteps.book("京AD10001", "101", false);
        BackendServer.model().pickUp(o);
        Flow.logIn("13900000001");
        Flow.openMap();
        // An ActivityController is used here so the order screen's lifecycle can be stepped by
        // hand.
        ActivityController<OrderActivity> screen = Robolectric.buildActivity(OrderActivity.class,
                new Intent(Host.app(), OrderActivity.class).putExtra("order_id", o.orderNo)).setup();
        OrderActivity order = screen.get();
        Host.until(() -> OrderSteps.text(order, R.id.tv_orderprocess_returncarstation).length() > 0, 5000);
        Host.click(order.findViewById(R.id.tv_orderprocess_returncarstation));
        Intent nav = shadowOf(order).getNextStartedActivityForResult().intent;
        // Pauses and stops the order screen while the station screen is in front, as Android does
        // when a new screen covers it.
        screen.pause().stop();
        ActivityController<StationNavActivity> station = Robolectric.buildActivity(StationNavActivity.class, nav).setup();
        Host.run(300);
        // Back to the trip, which the user returns at Nanchizi.
        station.pause();
        screen.restart().resume();
        station.stop().destroy();
        // Nanchizi is not the booked return station 101. Returning there must therefore offer the
        // return-elsewhere dialog.
        OrderSteps.moveTo(order, 39.9132, 116.4063);
        OrderSteps.tapReturn(order, ReturnOtherStationDialog.class);
    }

    @Test
    public void aPhotoTakenWhileTheReportWasMadeAnewIsKept() throws Exception {
        Flow.freshServer();
        android.content.pm.ResolveInfo camera = new android.content.pm.ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "com.android.camera.Camera";
        // Registers a camera activity so that an image-capture intent resolves, and the report
        // screen starts the camera.
        shadowOf(Host.app().getPackageManager()).addResolveInfoForIntent(new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE), camera);
        ActivityController<IssueReportActivity> report = Robolectric.buildActivity(IssueReportActivity.class,
                new Intent(Host.app(), IssueReportActivity.class).putExtra("order_id", "1")).setup();
        Host.click(report.get().findViewById(R.id.iv_issuereport_image1));
        Intent shot = shadowOf(report.get()).getNextStartedActivityForResult().intent;
        android.net.Uri out = shot.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // Writes a small JPEG to the file in the external cache named by the output URI's last
        // segment, standing in for the camera's photo.
        java.io.File file = new java.io.File(report.get().getExternalCacheDir(), out.getLastPathSegment());
        try (java.io.FileOutputStream stream = new java.io.FileOutputStream(file)) {
            android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 80, stream);
        }
        // The system makes the screen anew while the camera is in front.
        report.recreate();
        // The camera returns RESULT_OK with no data. The photo is known only through the file set
        // up before the camera was started.
        shadowOf(report.get()).receiveResult(shot, Activity.RESULT_OK, null);
        Host.run(200);
        // The first slot's delete icon is shown only when that slot holds a photo.
        assertTrue(report.get().findViewById(R.id.iv_issuereport_deleteimage1).isShown());
    }
}
