package com.selsaro.youche.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.selsaro.youche.Flow;
import com.selsaro.youche.R;
import com.selsaro.youche.ui.account.wallet.SelfPaymentActivity;
import com.unionpay.uppay.PayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.backend.BackendServer;
import standin.backend.Model;
import start.Host;

/**
 * PayDialog's rules, on the fee screen (13203, the code that offers both channels): the balance
 * pays at once when it covers the amount and the listener hears of it; when it falls short the
 * server's refusal is shown; the outside channel hands a tn to the billing plug-in, which answers
 * unpaid, and nothing is counted.
 */
@RunWith(RobolectricTestRunner.class)
public class PayDialogTest {

    private final List<Boolean> heard = new ArrayList<>();
    private ActivityController<SelfPaymentActivity> fees;

    @Before
    public void setUp() {
        Flow.freshServer();
    }

    /** The listener is static: a dialog left open must not leave it to the next test. */
    @After
    public void tearDown() {
        PayDialog.setOnPaySucessListener(null);
    }

    /** The fee screen of 13900000002 (one fee of 50 yuan), its pay dialog open and listened to. */
    private PayDialog openDialog() {
        Flow.logIn("13900000002");
        fees = Robolectric.buildActivity(SelfPaymentActivity.class, new Intent(Host.app(), SelfPaymentActivity.class)).setup();
        // The pay button shows at once; the fee it pays for comes with the reply.
        assertTrue(Host.until(() -> Host.screenText(fees.get()).contains("违章处理服务费 | 50.00元"), 5000));
        Host.click(fees.get().findViewById(R.id.tv_selfpayment_pay));
        PayDialog dialog = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof PayDialog && d.isShowing()) dialog = (PayDialog) d;
        PayDialog.setOnPaySucessListener(heard::add);
        return dialog;
    }

    @Test
    public void aBalanceThatCoversPaysAtOnceAndTellsTheListener() {
        Model m = BackendServer.model();
        m.changeBalance(m.userByPhone("13900000002"), 8000, "充值", "T1");
        PayDialog dialog = openDialog();
        assertTrue(dialog.findViewById(R.id.tv_paydialog_balance).isSelected());
        Host.click(dialog.findViewById(R.id.tv_paydialog_pay));
        assertTrue(Host.until(() -> heard.size() == 1, 10000));
        assertEquals("[true]", heard.toString());
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
        assertEquals(3000, m.userByPhone("13900000002").balance);
        fees.pause().resume();
        assertTrue(Host.until(() -> Host.screenText(fees.get()).endsWith("暂无缴费记录"), 5000));
    }

    @Test
    public void aShortBalanceIsRefusedAndTheOutsideChannelStaysUnpaid() {
        PayDialog dialog = openDialog();
        Host.click(dialog.findViewById(R.id.tv_paydialog_pay));
        assertTrue(Host.until(() -> "余额不足，请选择其他支付方式".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(dialog.isShowing());

        Host.click(dialog.findViewById(R.id.tv_paydialog_unionpay));
        assertFalse(dialog.findViewById(R.id.tv_paydialog_balance).isSelected());
        Host.click(dialog.findViewById(R.id.tv_paydialog_pay));
        Intent plugin = Host.nextStarted(10000);
        assertEquals(PayActivity.class.getName(), plugin.getComponent().getClassName());
        assertEquals("00", plugin.getStringExtra("mode"));
        assertTrue(plugin.getStringExtra("tn").length() > 0);
        assertTrue(Host.texts(dialog.getWindow().getDecorView()).contains("未完成支付"));

        // The billing plug-in answers the host; it says the payment did not go through.
        Activity billing = Robolectric.buildActivity(PayActivity.class, plugin).setup().get();
        Intent answer = shadowOf(billing).getResultIntent();
        assertEquals("fail", answer.getStringExtra("pay_result"));
        fees.pause();
        shadowOf(fees.get()).receiveResult(plugin, Activity.RESULT_OK, answer);
        fees.resume();
        Host.run(500);
        assertTrue(heard.isEmpty());
        assertTrue(Host.until(() -> Host.screenText(fees.get()).contains("违章处理服务费 | 50.00元"), 5000));
        assertEquals(0, BackendServer.model().userByPhone("13900000002").balance);
    }
}
