package com.selsaro.youche.ui.account.wallet;

import static com.selsaro.youche.ui.account.wallet.WalletSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.selsaro.youche.Flow;
import com.selsaro.youche.R;
import com.selsaro.youche.data.beans.CouponEntity;
import com.selsaro.youche.util.recycleradapter.BaseQuickAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashSet;
import java.util.List;

import standin.backend.BackendServer;
import standin.backend.Model;
import start.Host;

/** The paging of the record lists: pages of ten, the short last page, the empty state. */
@RunWith(RobolectricTestRunner.class)
public class RecordPagingTest {

    @Before
    public void setUp() {
        Flow.freshServer();
    }

    private static List<?> rows(RecyclerView list) {
        return ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
    }

    @Test
    public void balanceHistoryIsEmptyThenPagedByTenFromPageZero() {
        ActivityController<BalanceRecordActivity> empty = direct("13900000003", BalanceRecordActivity.class);
        assertTrue(Host.until(() -> text(empty).equals("余额明细 | 暂无余额记录"), 5000));

        Model m = BackendServer.model();
        for (int i = 1; i <= 12; i++) m.changeBalance(m.userByPhone("13900000003"), 100 * i, "充值", "T" + i);
        ActivityController<BalanceRecordActivity> record = open(new Intent(Host.app(), BalanceRecordActivity.class), empty);
        RecyclerView list = (RecyclerView) view(record, R.id.rv_common);
        assertTrue(Host.until(() -> rows(list).size() == 10, 5000));
        // Newest first: 12.00 yuan brought the balance to 600 + 78 yuan.
        assertTrue(text(record).startsWith("余额明细 | 充值 | "));
        assertTrue(text(record).contains("+12.00 | 余额678.00元"));
        scrollToEnd(list);
        assertTrue(Host.until(() -> rows(list).size() == 12, 5000));
        scrollToEnd(list);
        assertTrue(text(record).endsWith("+1.00 | 余额601.00元"));
    }

    @Test
    public void redeemingAfterPagingReloadsFromTheFirstPage() {
        Model m = BackendServer.model();
        for (int i = 0; i < 10; i++) m.issueCoupon(m.userByPhone("13900000001"), "CB03", m.now());
        ActivityController<CouponActivity> coupons = direct("13900000001", CouponActivity.class);
        RecyclerView list = (RecyclerView) view(coupons, R.id.rv_coupon);
        assertTrue(Host.until(() -> rows(list).size() == 10, 5000));
        scrollToEnd(list);
        assertTrue(Host.until(() -> rows(list).size() == 11, 5000));
        ((EditText) view(coupons, R.id.edit_couponheader)).setText("YOUCHE5");
        Host.click(view(coupons, R.id.tv_couponheader_exchange));
        // Page 1 again replaces the list; the rest follows page by page: each coupon once.
        Host.run(1000);
        scrollToEnd(list);
        assertTrue(Host.until(() -> rows(list).size() >= 12, 5000));
        Host.run(300);
        assertEquals(12, rows(list).size());
        HashSet<String> numbers = new HashSet<>();
        for (Object c : rows(list)) numbers.add(((CouponEntity) c).couponNo);
        assertEquals(12, numbers.size());
    }
}
