package com.selsaro.youche.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.selsaro.youche.Flow;
import com.selsaro.youche.OldOrders;
import com.selsaro.youche.R;
import com.selsaro.youche.activity.MainActivity;
import com.selsaro.youche.activity.OrderDetailActivity;
import com.taldabex.widget.refreshable.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.backend.Model;
import start.Host;

/** The old home's order and coupon pages (MyOrderFragment, CouponFragment), reached by their tabs. */
@RunWith(RobolectricTestRunner.class)
public class OldListJobsTest {

    @Test
    public void myOrdersListsTheUsersOrdersAndATapOpensOne() {
        Flow.freshServer();
        Model.User u = OldOrders.logIn("13900000001");
        Model.Order booked = OldOrders.reserve(u, "京AD10002", 3600);
        MainActivity home = Host.launch(new Intent(Host.app(), MainActivity.class));
        Host.click(home.findViewById(R.id.main_tab_myorder));
        ListView list = ((PullToRefreshListView) page(home, MyOrderFragment.class).findViewById(R.id.myorder_listview)).getRefreshableView();
        assertTrue(Host.until(() -> list.getChildCount() == 3, 5000));
        // Newest first: the reservation waits for its pick-up, the seeded trip is done.
        String rows = String.join(" | ", Host.texts(list));
        assertTrue(rows, rows.matches(booked.orderNo + " \\| 待取车 \\| .* \\| YC\\d+ \\| 已完成 \\| .*"));

        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent next = Host.nextStarted(5000);
        assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
        OrderDetailActivity detail = Host.launch(next);
        String shown = Host.screenText(detail);
        assertTrue(shown, shown.contains(booked.orderNo) && shown.contains("京AD10002") && shown.contains("未支付")
                && shown.contains("￥36.00") && shown.contains("去支付") && shown.contains("取消订单"));
    }

    @Test
    public void couponPageShowsTheUsersUsableCoupons() {
        Flow.freshServer();
        Model.User u = OldOrders.logIn("13900000001");
        Model m = standin.backend.BackendServer.model();
        m.issueCoupon(u, "CB01", m.now()).used = true;
        MainActivity home = Host.launch(new Intent(Host.app(), MainActivity.class));
        Host.click(home.findViewById(R.id.main_tab_coupon));
        ListView list = page(home, CouponFragment.class).findViewById(R.id.lv_home_coupon);
        assertTrue(Host.until(() -> list.getAdapter() != null && list.getChildCount() == 2, 5000));
        // The used coupon is not offered; the seeded one names its threshold, car type and city.
        assertEquals("[" + m.couponsOf(u).get(0).couponNo + ", 减￥10元满30元可用, 比亚迪秦EV, 北京]",
                Host.texts(list.getChildAt(0)).subList(0, 4).toString());
    }

    @Test
    public void emptyOrderAndCouponPagesShowTheirNotice() {
        Flow.freshServer();
        OldOrders.logIn("13900000004");
        MainActivity home = Host.launch(new Intent(Host.app(), MainActivity.class));
        Host.click(home.findViewById(R.id.main_tab_myorder));
        View orders = page(home, MyOrderFragment.class);
        assertTrue(Host.until(() -> orders.findViewById(R.id.tv_order_message).getVisibility() == View.VISIBLE, 5000));
        assertEquals(View.GONE, orders.findViewById(R.id.myorder_listview).getVisibility());
        Host.click(home.findViewById(R.id.main_tab_coupon));
        View coupons = page(home, CouponFragment.class);
        assertTrue(Host.until(() -> coupons.findViewById(R.id.tv_coupon_message).getVisibility() == View.VISIBLE, 5000));
        assertEquals(View.VISIBLE, coupons.findViewById(R.id.iv_show_logo).getVisibility());
    }

    private static View page(MainActivity home, Class<? extends Fragment> type) {
        Host.until(() -> fragment(home, type) != null && fragment(home, type).getView() != null, 3000);
        return fragment(home, type).getView();
    }

    private static Fragment fragment(MainActivity home, Class<? extends Fragment> type) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f;
        return null;
    }
}
