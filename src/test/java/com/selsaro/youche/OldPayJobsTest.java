/*
 * Drives the pay screen end to end under Robolectric. Each test resets the backend model, logs a
 * seeded user in and makes an order in the model. It then reaches PayMoneyActivity through the
 * screen that opens it in the app: an order's detail or a reservation's confirmation. Model
 * amounts are hundredths of a yuan, so a balance drop of 600 matches the 6.00元 on screen.
 * payScreen and confirm wrap the two gestures most tests repeat.
 */
package com.selsaro.youche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.selsaro.youche.activity.HomeOrderDetailsActivity;
import com.selsaro.youche.activity.OrderDetailActivity;
import com.selsaro.youche.activity.PaySuccessActivity;
import com.selsaro.youche.util.SPUtils;
import com.unionpay.uppay.PayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.backend.BackendServer;
import standin.backend.Model;
import start.Host;

/** Paying an old order (PayMoneyActivity): by balance behind the super password, or by UnionPay. */
@RunWith(RobolectricTestRunner.class)
public class OldPayJobsTest {

    @Test
    public void payAnEndedTripByBalanceFromItsDetail() {
        // Each test starts from a fresh model; the user, its balance and its orders are then
        // changed on model objects that the asserts read back.
        Flow.freshServer();
        Model.User u = OldOrders.logIn("13900000001");
        // Set on the model's user directly; confirm types the same digits, so the payment is
        // accepted.
        u.superPassword = "246810";
        // A 40-minute trip billed 600 hundredths, so the pay screen shows 6.00元 and the balance of
        // 10000 falls to 9400.
        Model.Order ended = OldOrders.endedTrip(u, "京AD10001", 40);
        PayMoneyActivity pay = payScreen(ended.orderNo);
        assertEquals("6.00元", ((TextView) pay.findViewById(R.id.tv_order_amount)).getText().toString());
        assertEquals("支付成功", confirm(pay, "246810"));
        // A successful payment closes the pay screen, and the success screen is the next started
        // activity, taken within 2 seconds.
        assertTrue(pay.isFinishing());
        assertEquals(Model.FINISHED, ended.status);
        assertEquals(10000 - 600, u.balance);
        PaySuccessActivity done = Host.launch(Host.nextStarted(2000));
        String shown = Host.screenText(done);
        assertTrue(shown, shown.contains("￥6.00") && shown.contains(ended.orderNo) && shown.contains("北汽EC180")
                && shown.contains("天安门东站"));
    }

    @Test
    public void payAReservationByBalanceFromItsConfirmation() {
        Flow.freshServer();
        Model.User u = OldOrders.logIn("13900000001");
        u.superPassword = "246810";
        // A reservation holding 3600 hundredths, matching the 36.00 payamount in the
        // confirmation's data below.
        Model.Order o = OldOrders.reserve(u, "京AD10002", 3600);
        // The confirmation takes the order as a JSON string in its data extra; the planned times
        // go through Model.fmt, and the same strings are looked for later on the success screen.
        String data = "{\"orderno\":\"" + o.orderNo + "\",\"customername\":\"张伟\",\"phone\":\"13900000001\","
                + "\"getstationname\":\"天安门东站\",\"vehicletype\":\"江淮iEV6E\",\"gettime\":\"" + Model.fmt(o.planGetTime)
                + "\",\"rettime\":\"" + Model.fmt(o.planRetTime) + "\",\"payamount\":\"36.00\"}";
        HomeOrderDetailsActivity confirmation = Host.launch(new Intent(Host.app(), HomeOrderDetailsActivity.class)
                .putExtra("data", data).putExtra("totalPrice", "36.00"));
        Host.click(confirmation.findViewById(R.id.bt_order_pay));
        PayMoneyActivity pay = Host.launch(Host.nextStarted(2000));
        assertEquals("36.00元", ((TextView) pay.findViewById(R.id.tv_order_amount)).getText().toString());
        assertEquals("支付成功", confirm(pay, "246810"));
        // Paying a reservation marks its payment done but keeps it BOOKED, unlike the ended trip
        // above, which becomes FINISHED.
        assertEquals(Model.PAY_DONE, o.payState);
        assertEquals(Model.BOOKED, o.status);
        assertEquals(10000 - 3600, u.balance);
        String shown = Host.screenText(Host.launch(Host.nextStarted(2000)));
        assertTrue(shown, shown.contains("￥36.00") && shown.contains("江淮iEV6E") && shown.contains(Model.fmt(o.planGetTime)));

        // the confirmation's own pay calls end their loading dialog whatever the answer: paid already, and no customer
        assertEquals("支付失败", OldSide.toastOf(() -> confirmation.accountpay("246810")));
        // An empty customer id makes the pay-serial request fail.
        SPUtils.putString("customerid", "");
        assertEquals("获取订单支付流水号失败", OldSide.toastOf(confirmation::topayorder));
        // The latest dialog is the confirmation's loading box; it must be closed even though the
        // request failed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void balancePaymentRefusesAnEmptyOrWrongSuperPasswordAndATooLowBalance() {
        Flow.freshServer();
        Model.User u = OldOrders.logIn("13900000001");
        u.superPassword = "246810";
        Model.Order ended = OldOrders.endedTrip(u, "京AD10001", 40);
        PayMoneyActivity pay = payScreen(ended.orderNo);
        // Three refusals on one screen: empty password, wrong password, then a balance of 500
        // below the 600 due; order, balance and screen must all stay as they were.
        assertEquals("请先登录超级密码", confirm(pay, ""));
        assertEquals("超级密码错误", confirm(pay, "135790"));
        u.balance = 500;
        assertEquals("余额不足", confirm(pay, "246810"));
        assertEquals(Model.UNPAID, ended.status);
        assertEquals(500, u.balance);
        assertFalse(pay.isFinishing());
    }

    /** Choosing UnionPay unticks the balance and asks a tn; the billing stand-in answers unpaid and nothing is paid. */
    @Test
    public void unionPayChoiceFetchesATnAndTheUnpaidAnswerLeavesTheOrderDue() {
        Flow.freshServer();
        Model.User u = OldOrders.logIn("13900000001");
        Model.Order ended = OldOrders.endedTrip(u, "京AD10001", 40);
        PayMoneyActivity pay = payScreen(ended.orderNo);
        CheckBox balance = pay.findViewById(R.id.cb_pay_amount);
        // Balance payment is the default; ticking the bank box unticks it, so the two boxes act as
        // a single choice.
        assertTrue(balance.isChecked());
        Host.click(pay.findViewById(R.id.cb_pay_bank));
        assertFalse(balance.isChecked());
        Host.click(pay.findViewById(R.id.tv_pay_comfirm));
        // Confirming now starts the UnionPay screen; its tn extra is the key of the bill the model
        // registered, whose ref and amount tie it to this order's 600.
        Intent unionPay = Host.nextStarted(5000);
        assertEquals(PayActivity.class.getName(), unionPay.getComponent().getClassName());
        Model.Bill bill = BackendServer.model().bills.get(unionPay.getStringExtra("tn"));
        assertEquals(ended.orderNo, bill.ref);
        assertEquals(600, bill.amount);
        // The payment screen answers unpaid: the pay screen stays open and starts nothing, and the
        // bill, the order and the balance of 10000 stay unchanged.
        OldOrders.answer(pay, unionPay);
        Host.run(300);
        assertFalse(pay.isFinishing());
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
        assertFalse(bill.paid);
        assertEquals(Model.UNPAID, ended.status);
        assertEquals(10000, u.balance);
        // Signed out meanwhile, the next try is refused: the loading box closes and says so.
        OldSide.logIn(null);
        assertEquals("获取订单支付流水号失败", OldSide.toastOf(() -> Host.click(pay.findViewById(R.id.tv_pay_comfirm))));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The pay screen as the order detail's pay button opens it. */
    private static PayMoneyActivity payScreen(String orderNo) {
        // The detail intent carries the order fetched through LoginApi, so the order must already
        // exist in the model.
        OrderDetailActivity detail = Host.launch(OldOrders.detailIntent(orderNo));
        Host.click(detail.findViewById(R.id.comit));
        // The pay button closes the detail screen as it starts the pay screen.
        assertTrue(detail.isFinishing());
        return Host.launch(Host.nextStarted(2000));
    }

    /** Confirms the payment with the balance, typing the super password; returns the toast. */
    private static String confirm(PayMoneyActivity pay, String superPassword) {
        // Cleared so the wait below sees only a toast raised by this attempt; otherwise the
        // previous attempt's toast would end it at once.
        ShadowToast.reset();
        Host.click(pay.findViewById(R.id.tv_pay_comfirm));
        // The confirm button opens the super password box, which is then the latest dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_superpassword)).setText(superPassword);
        Host.click(dialog.findViewById(R.id.tv_confirm));
        // Waits up to 5 seconds for the answer to raise a toast; a missing one comes back as an
        // empty string.
        Host.until(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        return OldOrders.toast();
    }
}
