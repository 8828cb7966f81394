/*
 * Covers the wallet screen's totals and invoice link, recharging through the pay dialog and the
 * external plug-in, and the balance history. Tests start from a reset server, reach screens
 * through WalletSteps, and compare the whole screen text joined with " | ". A recharge is credited
 * only when the test settles the plug-in's tn with BackendServer.completeOutsidePayment. This lets
 * one test open two bills and pay just one of them.
 */
package com.selsaro.youche.ui.account.wallet;

import static com.selsaro.youche.ui.account.wallet.WalletSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.selsaro.youche.Flow;
import com.selsaro.youche.R;
import com.selsaro.youche.ui.web.WebActivity;
import com.selsaro.youche.util.Constant;
import com.unionpay.uppay.PayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.backend.BackendServer;
import start.Host;

/** The wallet, its recharge and the balance history, from the launcher (jobs 21, 22, 23, 30's page). */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    @Before
    public void setUp() {
        Flow.freshServer();
    }

    @Test
    public void walletShowsBalanceDepositCouponsAndOpensTheInvoicePage() {
        ActivityController<WalletActivity> wallet = wallet("13900000001");
        // 100 yuan balance, the 500-yuan deposit, one coupon, the 24.90 yuan paid for the past trip.
        assertEquals("我的钱包 | 100.00元 | 充值 | 押金 | 500.00元 | 优惠券 | 1张 | 发票 | 可开票24.90元", text(wallet));
        Host.click(view(wallet, R.id.layout_wallet_invoice));
        Intent page = Host.nextStarted(1000);
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        long id = BackendServer.model().userByPhone("13900000001").id;
        // The expected URL is the invoice constant with "&customerNo=" and the user's id appended.
        // The id is read from the backend model, so it matches whatever id the server assigned.
        assertEquals(Constant.URL_INVOICE + "&customerNo=" + id, page.getStringExtra("url"));
    }

    /** Pays for the tile at {@code position} in the pay dialog; returns the tn handed to the billing plug-in. */
    private static String payTile(ActivityController<RechargeActivity> recharge, int position, String shown) {
        // A tile has to be chosen before the pay button opens the dialog; with none chosen, the
        // test expects a toast instead.
        tapRow((RecyclerView) view(recharge, R.id.rv_rechargeact), position);
        Host.click(view(recharge, R.id.tv_rechageact_now));
        // Only the outside channel is offered for a recharge.
        assertEquals("支付 | 关闭 | " + shown + " | 银联支付 | 确认支付", dialogText());
        Host.click(dialog().findViewById(R.id.tv_paydialog_pay));
        Intent plugin = Host.nextStarted(10000);
        assertEquals(PayActivity.class.getName(), plugin.getComponent().getClassName());
        // After the plug-in starts, the dialog stays open with the unfinished-payment entry, and
        // the tn extra identifies this bill.
        assertTrue(dialogText().contains("未完成支付"));
        return plugin.getStringExtra("tn");
    }

    @Test
    public void rechargeCountsTheChosenAmountOnlyOnceItsPaymentIsConfirmed() {
        ActivityController<WalletActivity> wallet = wallet("13900000001");
        ActivityController<RechargeActivity> recharge = tapOpen(wallet, R.id.tv_wallet_rechage);
        assertEquals("充值 | 明细 | 100.00 | 100.00 | 充100送10 | 200.00 | 充200送30 | 500.00 | 充500送100 | "
                + "充值享赠送，赠送金额可用于支付行程费用 | 点击立即支付表示同意《有车充值协议》 | 立即支付", text(recharge));
        Host.click(view(recharge, R.id.tv_rechageact_now));
        assertTrue(toastSays("请选择充值金额"));

        payTile(recharge, 0, "100.00元");
        // The first bill's dialog is closed without settling its tn, so that bill stays unpaid.
        Host.click(dialog().findViewById(R.id.tv_paydialog_close));
        String tn = payTile(recharge, 1, "200.00元");
        RecyclerView tiles = (RecyclerView) view(recharge, R.id.rv_rechargeact);
        // Choosing the second tile must deselect the first.
        assertFalse(tiles.findViewHolderForAdapterPosition(0).itemView.isSelected());

        // Only the second bill is paid: 100 + 200 + 30 given with it.
        BackendServer.completeOutsidePayment(tn);
        back(recharge, wallet);
        // Waiting for exactly 330.00 fails if the closed first bill had also been credited, which
        // would give 100 + 110 + 230 = 440.00.
        assertTrue(Host.until(() -> text(wallet).contains("330.00元"), 5000));

        recharge = tapOpen(wallet, R.id.tv_wallet_rechage);
        Host.click(view(recharge, R.id.tv_rechageact_law));
        // The agreement link must open a page whose url extra is the recharge-rules constant.
        assertEquals(Constant.URL_RECHARGERULES, Host.nextStarted(1000).getStringExtra("url"));
        // Three taps on one tile: it is chosen, and shown so.
        RecyclerView again = (RecyclerView) view(recharge, R.id.rv_rechargeact);
        for (int i = 0; i < 3; i++) tapRow(again, 2);
        assertTrue(again.findViewHolderForAdapterPosition(2).itemView.isSelected());
    }

    @Test
    public void balanceHistoryListsTheChangesWithTheBalanceAfterEach() {
        ActivityController<RechargeActivity> recharge = tapOpen(wallet("13900000001"), R.id.tv_wallet_rechage);
        ActivityController<BalanceRecordActivity> record = tapOpen(recharge, R.id.tv_right);
        assertTrue(Host.until(() -> text(record).contains("余额100.00元"), 5000));
        // The expected bill number comes from the first log that logsOf returns for this user. The
        // regex pins the trip-payment row to that bill, while the time only has to consist of
        // digits, hyphens, colons and spaces.
        String no = BackendServer.model().logsOf(BackendServer.model().userByPhone("13900000001"), 1).get(0).billId;
        assertTrue(text(record), text(record).matches("余额明细 \\| 行程支付 " + no + " \\| [-0-9: ]+ \\| -24.90 \\| 余额100.00元"));
    }
}
