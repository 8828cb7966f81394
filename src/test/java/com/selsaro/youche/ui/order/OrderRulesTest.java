package com.selsaro.youche.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.selsaro.youche.Flow;
import com.selsaro.youche.R;
import com.selsaro.youche.data.beans.CouponEntity;
import com.selsaro.youche.ui.account.wallet.CouponActivity;
import com.selsaro.youche.views.ReturnCarProblemDialog;
import com.selsaro.youche.views.ReturnOtherStationDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.backend.BackendServer;
import standin.backend.Model;
import start.Host;

/** The rules the order screens rest on: screen by state, return way, coupon and balance for an order. */
@RunWith(RobolectricTestRunner.class)
public class OrderRulesTest {

    @After
    public void tearDown() {
        OrderSteps.stayHome();
    }

    /** Title, fragment and bottom bar of the order screen for one order. */
    private static String screenOf(String orderNo) {
        OrderActivity order = Host.launch(new Intent(Host.app(), OrderActivity.class).putExtra("order_id", orderNo));
        Host.until(() -> !OrderSteps.text(order, R.id.tv_title).equals("行程")
                && order.getSupportFragmentManager().findFragmentById(R.id.layout_order_content) != null, 5000);
        Host.run(300);
        StringBuilder s = new StringBuilder(OrderSteps.text(order, R.id.tv_title)).append(' ')
                .append(order.getSupportFragmentManager().findFragmentById(R.id.layout_order_content).getClass().getSimpleName());
        for (int id : new int[]{R.id.tv_order_cancel, R.id.tv_order_issue, R.id.tv_order_return, R.id.tv_order_share}) {
            if (order.findViewById(id).isShown()) s.append(' ').append(OrderSteps.text(order, id));
        }
        View pay = order.findViewById(R.id.btn_orderprocess_pay);
        if (pay != null && pay.isShown()) s.append(' ').append(OrderSteps.text(order, R.id.tv_orderprocess_tip1)).append(' ').append(OrderSteps.text(order, R.id.btn_orderprocess_pay));
        if (pay != null && !pay.isShown() && OrderSteps.text(order, R.id.tv_orderprocess_tip1).length() > 0) {
            s.append(' ').append(OrderSteps.text(order, R.id.tv_orderprocess_tip1));
        }
        View reason = order.findViewById(R.id.tv_orderprocess_cancelreason);
        if (reason != null && reason.isShown()) s.append(' ').append(OrderSteps.text(order, R.id.tv_orderprocess_cancelreason));
        order.finish();
        return s.toString();
    }

    @Test
    public void eachStateHasItsScreen() {
        Flow.freshServer();
        Model m = BackendServer.model();
        Flow.logIn("13900000001");
        Model.Order o = OrderSteps.book("京AD10001", "101", false);
        assertEquals("待取车 OrderPrepareFragment 取消订单 故障上报 还车", screenOf(o.orderNo));
        m.pickUp(o);
        assertEquals("用车中 OrderProcessFragment 故障上报 还车", screenOf(o.orderNo));
        m.advanceClock(4);
        m.finishTrip(o, m.station("101"), 39.9156, 116.4046, 0, "还车成功");
        assertEquals("待支付 OrderEndFragment 当前费用 当前应付0.00元", screenOf(o.orderNo));
        m.settle(o, 0, null, m.due(o), 0);
        assertEquals("已完成 OrderEndFragment 分享行程 实付", screenOf(o.orderNo));
        Model.Order cancelled = OrderSteps.book("京AD10002", "101", false);
        m.cancel(cancelled, "行程有变");
        assertEquals("已取消 OrderEndFragment 总费用 行程有变", screenOf(cancelled.orderNo));
        // Cancelled after the 15 free minutes: the booked time is to be paid.
        Model.Order late = OrderSteps.book("京AD10002", "101", false);
        m.advanceClock(20);
        m.cancel(late, "车辆电量不足");
        assertEquals("待支付 OrderEndFragment 当前费用 当前应付0.00元 车辆电量不足", screenOf(late.orderNo));
    }

    @Test
    public void aStandardOrderReturnsAtItsStationOrAnother() {
        Flow.freshServer();
        Model.Order o = OrderSteps.book("京AD10001", "101", false);
        BackendServer.model().pickUp(o);
        OrderActivity order = OrderSteps.openCurrent();
        // Far from every station: drive on, or see where a free return is possible.
        OrderSteps.moveTo(order, 39.98, 116.30);
        Dialog far = (Dialog) OrderSteps.tapReturn(order, ReturnCarProblemDialog.class);
        assertEquals("提示 您离还车站点太远，请把车开到还车站点或随意还车区域内再还车。\n\n查看随意还车区域",
                OrderSteps.text(far, R.id.tv_commondialog_title) + " " + OrderSteps.text(far, R.id.tv_commondialog_content));
        Host.click(far.findViewById(R.id.tv_commondialog_content));
        assertEquals(ReturnCarAreaActivity.class.getName(), Host.nextStarted(1000).getComponent().getClassName());
        // At Nanchizi, another station: it becomes the return station, with its fee.
        OrderSteps.moveTo(order, 39.9132, 116.4063);
        Dialog other = (Dialog) OrderSteps.tapReturn(order, ReturnOtherStationDialog.class);
        assertEquals("南池子站 5.00元异地还车费", OrderSteps.text(other, R.id.tv_otherstationdialog_headmid) + " "
                + OrderSteps.text(other, R.id.tv_otherstationdialog_headright));
        Host.click(other.findViewById(R.id.tv_otherstationdialog_right));
        Host.until(() -> shadowOf(order).peekNextStartedActivityForResult() != null, 5000);
        Intent confirm = shadowOf(order).getNextStartedActivityForResult().intent;
        assertEquals("102 500 false", confirm.getStringExtra("stationId") + " " + confirm.getLongExtra("diffFee", 0) + " " + confirm.getBooleanExtra("isPlus", true));
        assertEquals("102", OrderSteps.current().retStationId);
    }

    @Test
    public void aPlusOrderReturnsAtAStationOrInAFreeReturnArea() {
        Flow.freshServer();
        Model.Order o = OrderSteps.book("京AD10003", "101", true);
        BackendServer.model().pickUp(o);
        OrderActivity order = OrderSteps.openCurrent();
        // At a station: straight to the confirmation.
        OrderSteps.moveTo(order, 39.9156, 116.4046);
        Intent atStation = (Intent) OrderSteps.tapReturn(order, null);
        assertEquals("101 0 true", atStation.getStringExtra("stationId") + " " + atStation.getLongExtra("diffFee", -1) + " " + atStation.getBooleanExtra("isPlus", false));
        // Inside the Dongcheng free-return area, away from the stations: its fee applies.
        OrderSteps.moveTo(order, 39.92, 116.41);
        Dialog fee = (Dialog) OrderSteps.tapReturn(order, ReturnCarProblemDialog.class);
        assertEquals("随意还提示 本次还车不在还车站点，将按随意还收取费用，确定在此还车吗？\n\n随意还费用10.00元",
                OrderSteps.text(fee, R.id.tv_commondialog_title) + " " + OrderSteps.text(fee, R.id.tv_commondialog_content));
        Host.click(fee.findViewById(R.id.tv_commondialog_right));
        Intent started = shadowOf(order).getNextStartedActivityForResult().intent;
        ReturnCarConfirmActivity confirm = Host.launch(started);
        Host.click(confirm.findViewById(R.id.tv_returncarconfirm));
        Host.until(confirm::isFinishing, 5000);
        Model.Order done = OrderSteps.latest();
        assertEquals(Model.UNPAID + " 1000", done.status + " " + done.diffStationRetFee);
    }

    @Test
    public void theBestFittingCouponAndTheBalanceLowerWhatIsDue() {
        Flow.freshServer();
        Model m = BackendServer.model();
        Model.User u = m.userByPhone("13900000001");
        m.issueCoupon(u, "CB01", m.now());
        Model.Order o = OrderSteps.book("京AD10003", "101", true);
        m.pickUp(o);
        o.getTime += Model.MINUTE / 2; // exactly 70 billed (started) minutes, whatever real milliseconds pass
        m.advanceClock(70);
        m.finishTrip(o, m.station("101"), 39.9156, 116.4046, 0, "还车成功");
        // 70 minutes at 0.30 yuan and 10 yuan to start: 31.00 yuan. Both coupons fit; the 10 yuan one is taken.
        Flow.logIn("13900000001");
        OrderActivity order = OrderSteps.openTrip(o.orderNo);
        Host.until(() -> OrderSteps.text(order, R.id.tv_orderprocess_couponamount).equals("10元"), 5000);
        assertEquals("31.00元 -21.00元 当前应付0.00元", due(order));
        // Without the balance.
        Host.click(order.findViewById(R.id.tv_orderprocess_balancesum));
        assertEquals("31.00元 -21.00元 当前应付21.00元", due(order));
        // The picker: no coupon, then the 5 yuan one.
        Host.click(order.findViewById(R.id.tv_orderprocess_coupon));
        Intent picker = shadowOf(order).getNextStartedActivityForResult().intent;
        assertEquals(CouponActivity.class.getName() + " 3100 11 VT03", picker.getComponent().getClassName() + " "
                + picker.getStringExtra("amount") + " " + picker.getStringExtra("orgId") + " " + picker.getStringExtra("vehicleTypeID"));
        shadowOf(order).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("useCoupon", false));
        Host.run(100);
        assertEquals("不使用优惠券", OrderSteps.text(order, R.id.tv_orderprocess_couponamount));
        assertEquals("31.00元 -31.00元 当前应付31.00元", due(order));
        CouponEntity five = new CouponEntity();
        for (Model.Coupon c : m.couponsOf(u)) if (c.batchId.equals("CB01")) five.couponNo = c.couponNo;
        five.amount = "5";
        Host.click(order.findViewById(R.id.tv_orderprocess_coupon));
        picker = shadowOf(order).getNextStartedActivityForResult().intent;
        shadowOf(order).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("useCoupon", true).putExtra("couponentity", five));
        Host.run(100);
        Host.click(order.findViewById(R.id.tv_orderprocess_balancesum));
        assertEquals("31.00元 -26.00元 当前应付0.00元", due(order));
        // Paid at once: the coupon and the balance cover it.
        Host.click(order.findViewById(R.id.btn_orderprocess_pay));
        Host.until(() -> OrderSteps.text(order, R.id.tv_title).equals("已完成"), 5000);
        assertEquals(Model.FINISHED + " 500 2600 " + (10000 - 2600), o.status + " " + o.couponAmount + " " + o.accountPayAmount + " " + u.balance);
    }

    private static String due(OrderActivity order) {
        return OrderSteps.text(order, R.id.tv_orderprocess_amount) + " " + OrderSteps.text(order, R.id.tv_orderprocess_balancesum)
                + " " + OrderSteps.text(order, R.id.btn_orderprocess_pay);
    }
}
