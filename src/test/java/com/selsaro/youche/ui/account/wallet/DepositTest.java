/*
 * Exercises the deposit screens: paying the deposit through the external pay plug-in, a refused
 * reply and an empty reply, reaching the deposit payment from the map, and asking for a refund.
 * Each test starts from a reset server and walks the screens with WalletSteps, so leaving a screen
 * and coming back runs the activity lifecycle. Because replies arrive asynchronously, the tests
 * wait on screen text with Host.until. A payment counts only once the test passes the tn carried
 * by the plug-in Intent to BackendServer.completeOutsidePayment. Replies are altered through
 * RecordPagingTest.intercept, which swaps the Api for a proxy until it is closed.
 */
package com.selsaro.youche.ui.account.wallet;

import static com.selsaro.youche.ui.account.wallet.WalletSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.selsaro.youche.Flow;
import com.selsaro.youche.R;
import com.selsaro.youche.ui.main.MainActivity;
import com.unionpay.uppay.PayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import io.reactivex.plugins.RxJavaPlugins;

import java.util.ArrayList;
import java.util.List;

import standin.backend.BackendServer;
import start.Host;

/** Paying, refunding and the history of the deposit (jobs 24, 25, 26). */
@RunWith(RobolectricTestRunner.class)
public class DepositTest {

    /**
     * This is the pay dialog's text as dialogText joins it: title, close, amount, a single outside
     * channel and the confirm button.
     */
    private static final String PAY_500 = "支付 | 关闭 | 500.00元 | 银联支付 | 确认支付";

    @Before
    public void setUp() {
        Flow.freshServer();
    }

    /** Pays in the open pay dialog; returns the tn the billing plug-in was given. */
    private static String pay() {
        assertEquals(PAY_500, dialogText());
        Host.click(dialog().findViewById(R.id.tv_paydialog_pay));
        // The confirm click must start an Activity within 10000 ms. That Intent is the plug-in
        // launch, and its tn extra is what completeOutsidePayment later settles.
        Intent plugin = Host.nextStarted(10000);
        assertEquals(PayActivity.class.getName(), plugin.getComponent().getClassName());
        // Once the plug-in has started, the dialog gains an unfinished-payment entry just before
        // the confirm button; the replace builds that expected text from PAY_500.
        assertEquals(PAY_500.replace("确认", "未完成支付 | 确认"), dialogText());
        return plugin.getStringExtra("tn");
    }

    @Test
    public void depositPaidOutsideShowsPaidOnceConfirmed() {
        ActivityController<WalletActivity> wallet = wallet("13900000003");
        ActivityController<DepositActivity> deposit = tapOpen(wallet, R.id.layout_wallet_deposit);
        assertTrue(Host.until(() -> text(deposit).contains("应付500.00元"), 5000));
        assertEquals("押金 | 退押金 | 押金500.00元 | 未缴纳 | 缴纳押金，租用车辆 应付500.00元 | 立即缴纳 | 押金明细", text(deposit));
        Host.click(view(deposit, R.id.tv_deposit_pay));
        // The deposit is settled outside the app with the tn that pay() returned, and only after
        // that is the wallet expected to show 500.00.
        BackendServer.completeOutsidePayment(pay());
        back(deposit, wallet);
        assertTrue(Host.until(() -> text(wallet).contains("押金 | 500.00元"), 5000));
        ActivityController<DepositActivity> again = tapOpen(wallet, R.id.layout_wallet_deposit);
        assertTrue(Host.until(() -> text(again).equals("押金 | 退押金 | 押金500.00元 | 已缴纳 | 押金明细"), 5000));
    }

    @Test
    public void aRefusedPaidAmountClosesTheScreenAndAnEmptyRequiredOneIsNoCrash() throws Exception {
        ActivityController<WalletActivity> wallet = wallet("13900000001");
        // Closing the AutoCloseable puts the real Api back, so the refusal affects only this first
        // opening of the deposit screen.
        try (AutoCloseable refused = RecordPagingTest.intercept("getPaidDeposit", (p, r) -> RecordPagingTest.refused(r, "服务繁忙"))) {
            ActivityController<DepositActivity> deposit = tapOpen(wallet, R.id.layout_wallet_deposit);
            assertTrue(toastSays("服务繁忙"));
            assertTrue(deposit.get().isFinishing());
            back(deposit, wallet);
        }
        // What a reply handler throws reaches RxJava's error handler, which on a phone ends the app.
        List<Throwable> crashes = new ArrayList<>();
        // The handler collects errors instead of rethrowing them, so an exception caused by the
        // null content lands in the list and the "[]" assertion fails with it printed.
        RxJavaPlugins.setErrorHandler(crashes::add);
        // The reply keeps its ret but loses its content, so this block checks that the screen
        // copes with a null payload.
        try (AutoCloseable empty = RecordPagingTest.intercept("getShouldDeposit", (p, r) -> r.map(x -> { x.content = null; return x; }))) {
            tapOpen(wallet, R.id.layout_wallet_deposit);
            Host.run(1000);
            assertEquals("[]", crashes.toString());
        }
    }

    @Test
    public void noDepositAnswerToAnOrderLeadsToTheDepositPayment() {
        Flow.logIn("13900000003");
        MainActivity map = Flow.openMap();
        Host.tapMarker(map, Host.marker(map, "101"));
        assertTrue(Host.until(() -> Host.screenText(map).contains("立即用车"), 5000));
        Host.click(map.findViewById(R.id.btn_stationcars));
        Host.click(dialog().findViewById(R.id.tv_commondialog_right));
        assertTrue(Host.until(() -> dialogText().equals("500.00元 | 缴纳押金"), 10000));
        Host.click(dialog().findViewById(R.id.tv_dipositdialog_pay));
        pay();
    }

    @Test
    public void refundIsRequestedAndTheHistoryShowsItUnderway() {
        ActivityController<WalletActivity> wallet = wallet("13900000001");
        ActivityController<DepositActivity> deposit = tapOpen(wallet, R.id.layout_wallet_deposit);
        assertTrue(Host.until(() -> text(deposit).contains("已缴纳"), 5000));
        Host.click(view(deposit, R.id.tv_right));
        assertTrue(dialogText().startsWith("提示 | 押金退款将在审核后原路退回，如有疑问请致电客服：400-800-6688 | 申请退款"));
        Host.click(dialog().findViewById(R.id.tv_commondialog_left));
        assertTrue(toastSays("申请成功"));
        ActivityController<DepositRecordActivity> record = tapOpen(deposit, R.id.tv_deposit_record);
        assertTrue(Host.until(() -> text(record).contains("退款中"), 5000));
        assertTrue(text(record).matches("押金明细 \\| 押金退还 \\| [-0-9: ]+ \\| -500.00 \\| 退款中"));
        back(record, deposit);
        back(deposit, wallet);
        // After the refund request, the wallet's deposit must read 0.00 and the reopened deposit
        // screen must show unpaid.
        assertTrue(Host.until(() -> text(wallet).contains("押金 | 0.00元"), 5000));
        ActivityController<DepositActivity> again = tapOpen(wallet, R.id.layout_wallet_deposit);
        assertTrue(Host.until(() -> text(again).contains("未缴纳"), 5000));
    }
}
