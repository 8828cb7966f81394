package com.selsaro.youche.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selsaro.youche.Flow;
import com.selsaro.youche.OldOrders;
import com.selsaro.youche.R;
import com.selsaro.youche.bean.Coupon;
import com.taldabex.widget.refreshable.PullToRefreshListView;
import com.unionpay.uppay.PayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.backend.BackendServer;
import standin.backend.Model;
import start.Host;

/** The old account rows: balance and transactions, recharge, invoices, violations, a coupon's detail. */
@RunWith(RobolectricTestRunner.class)
public class OldAccountJobsTest {

    /**
     * The seeded user starts at 100.00 yuan with one consumption; adding 5000 (hundredths) brings
     * the balance to 150.00, and the list holds one extra row ahead of the two transactions, hence
     * three children.
     */
    @Test
    public void dealDetailsShowTheBalanceAndTheTransactionsNewestFirst() {
        Flow.freshServer();
        Model m = BackendServer.model();
        Model.User u = OldOrders.logIn("13900000001");
        // The first log is a charge stored as a negative amount, so negating it gives the positive
        // sum that the row prints after its minus sign.
        long trip = -m.logsOf(u, 1).get(0).amount;
        m.changeBalance(u, 5000, "充值", "BL1");
        AccountInfoDealDetails deals = Host.launch(new Intent(Host.app(), AccountInfoDealDetails.class));
        TextView balance = deals.findViewById(R.id.tv_amount_count);
        ListView list = ((PullToRefreshListView) deals.findViewById(R.id.pull_refresh_view)).getRefreshableView();
        assertTrue(Host.until(() -> "150.00元".equals(balance.getText().toString()) && list.getChildCount() == 3, 5000));
        // Newest first: position 1 is the recharge just made, with the balance after it, and
        // position 2 is the earlier trip, after which the balance stood at 100.00.
        assertEquals("[充值, +50.00元, 150.00元]", rowTexts(list, 1));
        assertEquals("[消费, -" + Model.yuan(trip) + "元, 100.00元]", rowTexts(list, 2));
        // On this screen the tv_station_daohang button starts AccountInfoPay, the recharge screen.
        Host.click(deals.findViewById(R.id.tv_station_daohang));
        assertEquals(AccountInfoPay.class.getName(), Host.nextStarted(1000).getComponent().getClassName());
    }

    /** Offline, a pull-down empties the list and ends its indicator. */
    @Test
    public void dealDetailsPullDownOfflineEndsItsIndicator() {
        Flow.freshServer();
        OldOrders.logIn("13900000001");
        AccountInfoDealDetails deals = Host.launch(new Intent(Host.app(), AccountInfoDealDetails.class));
        PullToRefreshListView pull = deals.findViewById(R.id.pull_refresh_view);
        ListView list = pull.getRefreshableView();
        // A count of 2 is the one seeded transaction plus the extra row ahead of it.
        assertTrue(Host.until(() -> list.getCount() == 2, 5000));
        online(false);
        Host.drag(pull, 0, 400);
        assertFalse(pull.isRefreshing());
        // After the failed refresh only the extra row is left, and the pull indicator must have
        // stopped rather than keep spinning.
        assertEquals(1, list.getCount());
        online(true);
    }

    /**
     * Keeps the NetworkInfo taken away by online(false) so that online(true) can put the same one
     * back; it stays null until the first online(false).
     */
    private static NetworkInfo network;

    /** Takes the device's network away (false) or gives it back (true). */
    private static void online(boolean on) {
        ConnectivityManager net = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only going offline records the current network; going online reuses the stored one, so
        // calling online(true) first would set null and leave the device offline.
        if (!on) network = net.getActiveNetworkInfo();
        org.robolectric.Shadows.shadowOf(net).setActiveNetworkInfo(on ? network : null);
    }

    private static String rowTexts(ListView list, int position) {
        List<String> texts = Host.texts(list.getChildAt(position));
        // Dropping the date keeps the comparison independent of when the test runs.
        texts.remove(1); // the date
        return texts.toString();
    }

    /** A recharge goes to UnionPay; the billing stand-in answers unpaid, so the balance stays. */
    @Test
    public void rechargeAsksForMethodAndAmountAndUnionPayLeavesItUnpaid() {
        Flow.freshServer();
        Model.User u = OldOrders.logIn("13900000001");
        AccountInfoPay pay = Host.launch(new Intent(Host.app(), AccountInfoPay.class));
        // With no amount typed in, paying is refused before the method is looked at.
        Host.click(pay.findViewById(R.id.pay));
        assertEquals("请输入充值金额", OldOrders.toast());
        ((EditText) pay.findViewById(R.id.et_paynumber)).setText("50");
        // The bank option starts out chosen, so this click clears it and paying 50 is refused for
        // want of a method; the click after that chooses it again.
        Host.click(pay.findViewById(R.id.cb_pay_bank));
        Host.click(pay.findViewById(R.id.pay));
        assertEquals("请选择支付方式", OldOrders.toast());
        Host.click(pay.findViewById(R.id.cb_pay_bank));
        Host.click(pay.findViewById(R.id.pay));
        Intent unionPay = Host.nextStarted(5000);
        assertEquals(PayActivity.class.getName(), unionPay.getComponent().getClassName());
        Model.Bill bill = BackendServer.model().bills.get(unionPay.getStringExtra("tn"));
        assertEquals("recharge", bill.kind);
        assertEquals(5000, bill.amount);
        OldOrders.answer(pay, unionPay);
        AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("支付失败！", shadowOf(result).getMessage().toString());
        // Dismissing through the negative button closes the pay screen, while the bill stays
        // unpaid and the balance stays at 10000.
        Host.click(result.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(pay.isFinishing());
        assertFalse(bill.paid);
        assertEquals(10000, u.balance);
    }

    @Test
    public void invoiceForAPaidOrderChecksTheFormAndIsAskedOnce() {
        // Invoicing the seeded paid order: the form checks contact and phone, records the invoice,
        // and afterwards has no order left to offer.
        Flow.freshServer();
        Model m = BackendServer.model();
        Model.User u = OldOrders.logIn("13900000001");
        Model.Order paid = m.ordersOf(u).get(0);
        AccountInfoInvoiceActivity form = Host.launch(new Intent(Host.app(), AccountInfoInvoiceActivity.class));
        TextView orderNo = form.findViewById(R.id.ed_invoice_ordernumber);
        // Confirming the picker without choosing takes its first entry, the seeded paid order, and
        // fills in its number and paid amount.
        Host.click(picker(orderNo).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(paid.orderNo, orderNo.getText().toString());
        assertEquals(Model.yuan(paid.realPaidAmount), ((TextView) form.findViewById(R.id.tv_invoice_invoiceamount)).getText().toString());
        Host.click(form.findViewById(R.id.bt_invoice_confirm));
        assertEquals("联系人不能为空", OldOrders.toast());
        type(form, R.id.ed_invoice_contact, "张伟");
        // A ten-digit phone fails the format check; the eleven-digit one typed next passes.
        type(form, R.id.ed_invoice_phone, "1390000000");
        Host.click(form.findViewById(R.id.bt_invoice_confirm));
        assertEquals("手机号码格式错误", OldOrders.toast());
        type(form, R.id.ed_invoice_phone, "13900000001");
        type(form, R.id.tv_invoice_invoicetitle, "北京有车科技有限公司");
        type(form, R.id.tv_invoice_address, "北京市东城区南池子大街12号");
        Host.click(form.findViewById(R.id.bt_invoice_confirm));
        assertTrue(Host.until(form::isFinishing, 5000));
        assertEquals("提交成功", OldOrders.toast());
        assertEquals("北京有车科技有限公司", m.invoices.get(0).title);

        // Clears the success toast so the wait below can only be met by the reopened form's toast,
        // which finds no order left to invoice.
        ShadowToast.reset();
        Host.launch(new Intent(Host.app(), AccountInfoInvoiceActivity.class));
        assertTrue(Host.until(() -> "没有能打印发票的订单".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    /** Reopened, the picker shows the first order chosen again, and confirming it takes that one. */
    @Test
    public void invoicePickerTakesTheOrderItShowsChosen() {
        Flow.freshServer();
        Model m = BackendServer.model();
        Model.User u = OldOrders.logIn("13900000001");
        // A second ended trip, paid through oldPay, gives the picker two orders to list.
        Model.Order later = OldOrders.endedTrip(u, "京AD10001", 40);
        m.oldPay(later, m.oldPayable(later), 0);
        AccountInfoInvoiceActivity form = Host.launch(new Intent(Host.app(), AccountInfoInvoiceActivity.class));
        TextView orderNo = form.findViewById(R.id.ed_invoice_ordernumber);
        AlertDialog picker = picker(orderNo);
        String first = (String) picker.getListView().getItemAtPosition(0), second = (String) picker.getListView().getItemAtPosition(1);
        shadowOf(picker).clickOnItem(1);
        Host.click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(second, orderNo.getText().toString());
        // The orders are loaded by now, so a single tap reopens the picker.
        Host.click(orderNo);
        picker = ShadowAlertDialog.getLatestAlertDialog();
        // The reopened picker marks position 0 as checked rather than the order last taken, and
        // confirming takes that first order.
        assertEquals(0, picker.getListView().getCheckedItemPosition());
        Host.click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(first, orderNo.getText().toString());
    }

    /** Taps the order number until the orders have come and the picker opens; returns the picker. */
    private static AlertDialog picker(TextView orderNo) {
        // Taps again on each poll because a tap before the orders arrive opens no dialog; the
        // first tap after they arrive opens the picker and ends the wait.
        assertTrue(Host.until(() -> {
            orderNo.performClick();
            return ShadowAlertDialog.getLatestAlertDialog() != null;
        }, 5000));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void type(AccountInfoInvoiceActivity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    @Test
    public void violationsListTheUsersViolationsAndOpenTheirDetail() {
        Flow.freshServer();
        OldOrders.logIn("13900000002");
        AccountInfoVehicleinfringeActivity violations = Host.launch(new Intent(Host.app(), AccountInfoVehicleinfringeActivity.class));
        ListView list = ((PullToRefreshListView) violations.findViewById(R.id.pull_refresh_view)).getRefreshableView();
        // Three children are the extra row plus the user's two violations, in the order asserted
        // below.
        assertTrue(Host.until(() -> list.getChildCount() == 3, 5000));
        assertEquals("机动车违反规定停放", Host.texts(list.getChildAt(1)).get(0));
        assertEquals("违反禁令标志指示", Host.texts(list.getChildAt(2)).get(0));
        Host.click(list.getChildAt(2).findViewById(R.id.ll_item));
        // The click only records a start; launching the recorded Intent builds the detail screen
        // so its text can be read.
        AccountInfoVehicleinfringeDetailsActivity detail = Host.launch(Host.nextStarted(1000));
        String shown = Host.screenText(detail);
        assertTrue(shown, shown.contains("未处理") && shown.contains("京AD10006") && shown.contains("西城区西单北大街")
                && shown.contains("违反禁令标志指示") && shown.contains("3"));
        // offline, a pull-down empties the list and ends its indicator
        PullToRefreshListView pull = violations.findViewById(R.id.pull_refresh_view);
        // The same offline pull-down check as on the deal details: the list drops to its single
        // extra row.
        online(false);
        Host.drag(pull, 0, 400);
        assertFalse(pull.isRefreshing());
        assertEquals(1, list.getCount());
        online(true);
    }

    @Test
    public void couponDetailShowsTheCouponItIsGiven() {
        Flow.freshServer();
        Coupon coupon = new Coupon();
        coupon.setCouponno("CP100004");
        coupon.setName("周末出行券");
        coupon.setAmount("10");
        coupon.setGettime("2024-05-01 09:00:00");
        coupon.setEffecttime("2024-05-01 09:00:00");
        coupon.setExpiretime("2024-05-16 09:00:00");
        coupon.setDescribes("北京 比亚迪秦EV");
        coupon.setStatusname("未使用");
        CouponDetailActivity detail = Host.launch(new Intent(Host.app(), CouponDetailActivity.class).putExtra("data", coupon));
        // The detail cuts the effective and expiry times to minutes and joins them with 至 between
        // full-width spaces.
        assertEquals("2024-05-01 09:00　至　 2024-05-16 09:00",
                ((TextView) detail.findViewById(R.id.tv_couponpage_details_expireTime)).getText().toString());
        String shown = Host.screenText(detail);
        assertTrue(shown, shown.contains("CP100004") && shown.contains("周末出行券") && shown.contains("北京 比亚迪秦EV") && shown.contains("未使用"));
        // Without the "data" extra the screen closes itself at once and shows its timeout toast.
        CouponDetailActivity none = Host.launch(new Intent(Host.app(), CouponDetailActivity.class));
        assertTrue(none.isFinishing());
        assertEquals("页面停留超时", OldOrders.toast());
    }

    /**
     * A local wrapper, since this file does not import Shadows.shadowOf statically.
     */
    private static org.robolectric.shadows.ShadowAlertDialog shadowOf(AlertDialog dialog) {
        return org.robolectric.Shadows.shadowOf(dialog);
    }
}
