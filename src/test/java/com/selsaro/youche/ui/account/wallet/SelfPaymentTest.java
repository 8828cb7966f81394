package com.selsaro.youche.ui.account.wallet;

import static com.selsaro.youche.ui.account.wallet.WalletSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.selsaro.youche.Flow;
import com.selsaro.youche.R;
import com.unionpay.uppay.PayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.backend.BackendServer;
import standin.backend.Model;
import start.Host;

/** Outstanding fees, their payment and the payment history (jobs 28, 29). */
@RunWith(RobolectricTestRunner.class)
public class SelfPaymentTest {

    @Before
    public void setUp() {
        Flow.freshServer();
    }

    @Test
    public void feePaidOutsideLeavesTheListAndJoinsTheHistoryByMonth() {
        ActivityController<SelfPaymentActivity> fees = tapOpen(userCentre("13900000002"), R.id.layout_usercenter_fee);
        // The pay button shows at once; the fee comes with the reply.
        assertTrue(Host.until(() -> text(fees).contains("违章处理服务费"), 5000));
        assertEquals("自助缴费 | 缴费记录 | 缴费原因 | 违章处理服务费 | 50.00元 | 京AD10006 西城区西单北大街违停 | 50.00元 | 立即缴费", text(fees));
        Host.click(view(fees, R.id.tv_selfpayment_pay));
        assertEquals("支付 | 关闭 | 50.00元 | 余额支付 | 银联支付 | 确认支付", dialogText());
        Host.click(dialog().findViewById(R.id.tv_paydialog_unionpay));
        Host.click(dialog().findViewById(R.id.tv_paydialog_pay));
        Intent plugin = Host.nextStarted(10000);
        assertEquals(PayActivity.class.getName(), plugin.getComponent().getClassName());

        BackendServer.completeOutsidePayment(plugin.getStringExtra("tn"));
        // Back from the plug-in's screen: the list reloads.
        fees.pause().resume();
        assertTrue(Host.until(() -> text(fees).equals("自助缴费 | 缴费记录 | 缴费原因 | 暂无缴费记录"), 5000));

        ActivityController<PaymentRecordActivity> record = tapOpen(fees, R.id.tv_right);
        assertTrue(Host.until(() -> text(record).contains("车内清洁"), 5000));
        // The newest month first: the fee just paid, then the one paid 40 days ago.
        assertTrue(text(record), text(record).matches("缴费记录 \\| \\d{4}年\\d\\d月 \\| 违章处理服务费 \\| 50.00元 \\| 京AD10006 西城区西单北大街违停"
                + " \\| \\d{4}年\\d\\d月 \\| 车内清洁 \\| 30.00元 \\| 京AD10002 车内遗留垃圾"));

        // The fee is due again (the payment was taken back): the list, the total and the pay bar come back.
        for (Model.Fee f : BackendServer.model().fees) if (f.reason.equals("违章处理服务费")) f.paid = false;
        back(record, fees);
        assertTrue(Host.until(() -> text(fees).contains("立即缴费"), 5000));
        assertEquals("自助缴费 | 缴费记录 | 缴费原因 | 违章处理服务费 | 50.00元 | 京AD10006 西城区西单北大街违停 | 50.00元 | 立即缴费", text(fees));
    }
}
