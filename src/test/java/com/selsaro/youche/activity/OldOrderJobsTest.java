package com.selsaro.youche.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.selsaro.youche.Flow;
import com.selsaro.youche.OldOrders;
import com.selsaro.youche.R;
import com.taldabex.widget.messagedialog.MessageDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.backend.BackendServer;
import standin.backend.Model;
import start.Host;

/** An old order's detail (OrderDetailActivity): its state, cancelling it, evaluating it (MyOrderEvaluate). */
@RunWith(RobolectricTestRunner.class)
public class OldOrderJobsTest {

    @Test
    public void cancelABookedOrderFromItsDetail() {
        Flow.freshServer();
        Model.User u = OldOrders.logIn("13900000001");
        // A fresh booking on 京AD10002, so the order is in the booked state that cancelling needs.
        Model.Order booked = OldOrders.reserve(u, "京AD10002", 3600);
        OrderDetailActivity detail = Host.launch(OldOrders.detailIntent(booked.orderNo));
        Host.click(detail.findViewById(R.id.tv_cancle_order));
        MessageDialog ask = (MessageDialog) ShadowDialog.getLatestDialog();
        assertEquals("你确定取消当前订单？", ask.getMessage());
        Host.click(ask.getOkButton());
        assertTrue(Host.until(() -> "取消成功".equals(OldOrders.toast()), 5000));
        assertEquals(View.GONE, detail.findViewById(R.id.comit).getVisibility());
        assertEquals(Model.CANCELLED, booked.status);
        // Cancelling also frees the car, whose orderNo goes back to null.
        assertEquals(null, BackendServer.model().carByLicense("京AD10002").orderNo);
    }

    @Test
    public void cancelRefusesAnOrderNotBookedOrPastItsPickUp() {
        Flow.freshServer();
        Model.User u = OldOrders.logIn("13900000001");
        String done = BackendServer.model().ordersOf(u).get(0).orderNo;
        // The seeded first order is already finished, so it is refused as not booked.
        assertEquals("订单不是预订状态，不能取消订单", cancel(done));
        Model.Order late = OldOrders.reserve(u, "京AD10002", 3600);
        // Moving the planned pick-up one minute into the past triggers the second refusal, and the
        // order stays booked.
        late.planGetTime = BackendServer.model().now() - Model.MINUTE;
        assertEquals("预计取车时间已过，不能取消订单", cancel(late.orderNo));
        assertEquals(Model.BOOKED, late.status);
    }

    private static String cancel(String orderNo) {
        OrderDetailActivity detail = Host.launch(OldOrders.detailIntent(orderNo));
        Host.click(detail.findViewById(R.id.tv_cancle_order));
        Host.click(((MessageDialog) ShadowDialog.getLatestDialog()).getOkButton());
        // Waits up to 5 s for a toast containing 不能取消 (cannot cancel), then returns the latest
        // toast whatever it is.
        Host.until(() -> OldOrders.toast().contains("不能取消"), 5000);
        return OldOrders.toast();
    }

    /** The pay state text: red 未支付 with the pay button while money is due, else 已支付 / 无需支付. */
    @Test
    public void detailShowsThePayStateOfTheOrder() {
        Flow.freshServer();
        Model m = BackendServer.model();
        Model.User u = OldOrders.logIn("13900000001");
        String paid = m.ordersOf(u).get(0).orderNo;
        // Created and then cancelled with reason "C01", this order has nothing to pay.
        Model.Order cancelled = m.createOrder(u, "京AD10002", "101", null, false, 0);
        m.cancel(cancelled, "C01");
        Model.Order ended = OldOrders.endedTrip(u, "京AD10001", 40);

        // The ended but unpaid trip shows 未支付 in red, with its pay buttons and the amount due.
        OrderDetailActivity due = Host.launch(OldOrders.detailIntent(ended.orderNo));
        TextView state = due.findViewById(R.id.tv_corderdetail_state);
        assertEquals("未支付", state.getText().toString());
        assertEquals(Color.RED, state.getCurrentTextColor());
        assertEquals(View.VISIBLE, due.findViewById(R.id.ll_btn).getVisibility());
        assertEquals("￥6.00", ((TextView) due.findViewById(R.id.tv_orderdetail_amount)).getText().toString());

        OrderDetailActivity done = Host.launch(OldOrders.detailIntent(paid));
        assertEquals("已支付", ((TextView) done.findViewById(R.id.tv_corderdetail_state)).getText().toString());
        assertEquals(View.GONE, done.findViewById(R.id.ll_btn).getVisibility());

        OrderDetailActivity none = Host.launch(OldOrders.detailIntent(cancelled.orderNo));
        assertEquals("无需支付", ((TextView) none.findViewById(R.id.tv_corderdetail_state)).getText().toString());
        assertEquals(View.GONE, none.findViewById(R.id.ll_btn).getVisibility());

        // a detail that did not come: the screen says so and closes
        OrderDetailActivity nothing = Host.launch(new Intent(Host.app(), OrderDetailActivity.class).putExtra("bundle", new Bundle()));
        assertTrue(nothing.isFinishing());
        assertEquals("没有数据", OldOrders.toast());
    }

    @Test
    public void evaluateAFinishedOrderOnce() {
        Flow.freshServer();
        Model.User u = OldOrders.logIn("13900000001");
        Model.Order done = BackendServer.model().ordersOf(u).get(0);
        OrderDetailActivity detail = Host.launch(OldOrders.detailIntent(done.orderNo));
        // The seeded finished order has not been evaluated yet, so its evaluate button is visible.
        View evaluate = detail.findViewById(R.id.tv_evaluate);
        assertEquals(View.VISIBLE, evaluate.getVisibility());
        Host.click(evaluate);
        // Kept so the same evaluation form can be opened a second time later.
        Intent next = Host.nextStarted(2000);
        MyOrderEvaluate form = Host.launch(next);
        assertTrue(Host.screenText(form).contains(done.orderNo));
        ((RatingBar) form.findViewById(R.id.rb_evaluate_score)).setRating(4);
        Host.click(form.findViewById(R.id.btn_evaluate_submit));
        // A rating with no text is refused with a toast asking for the content.
        assertEquals("请填写评价内容", OldOrders.toast());
        ((EditText) form.findViewById(R.id.et_evaluate_content)).setText("车很干净");
        Host.click(form.findViewById(R.id.btn_evaluate_submit));
        assertTrue(Host.until(form::isFinishing, 5000));
        assertEquals("评价成功", OldOrders.toast());
        // The Model now holds the score and text that the form sent.
        assertEquals(4, done.appraiseScore);
        assertEquals("车很干净", done.appraiseContent);

        // Reopening with the same Intent and submitting again gets the already-evaluated toast,
        // the form stays open, and a fresh detail hides its evaluate button.
        MyOrderEvaluate again = Host.launch(next);
        ((RatingBar) again.findViewById(R.id.rb_evaluate_score)).setRating(2);
        ((EditText) again.findViewById(R.id.et_evaluate_content)).setText("再评一次");
        Host.click(again.findViewById(R.id.btn_evaluate_submit));
        assertTrue(Host.until(() -> "该订单已评价".equals(OldOrders.toast()), 5000));
        assertFalse(again.isFinishing());
        assertEquals(View.GONE, Host.launch(OldOrders.detailIntent(done.orderNo)).findViewById(R.id.tv_evaluate).getVisibility());
    }
}
