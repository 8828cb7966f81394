/*
 * Tests the order and coupon tabs of the older MainActivity. Each test logs in through OldOrders,
 * seeds orders or coupons on the backend model, clicks a tab and uses page to wait until the tab's
 * fragment has a view. Rows are read from child views, and paging is driven by hand: pull sends a
 * synthetic drag to the PullToRefreshListView, and atFooter calls the coupon fragment's scroll
 * listener directly. Pausing and resuming the activity reloads page 1, which the paging tests use
 * to check that a reload resets the page count and leaves no refresh running.
 */
package com.selsaro.youche.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.selsaro.youche.Flow;
import com.selsaro.youche.OldOrders;
import com.selsaro.youche.OldSide;
import com.selsaro.youche.R;
import com.selsaro.youche.activity.MainActivity;
import com.selsaro.youche.activity.OrderDetailActivity;
import com.taldabex.widget.refreshable.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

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
        // getRefreshableView gives the inner ListView that holds the rows.
        ListView list = ((PullToRefreshListView) page(home, MyOrderFragment.class).findViewById(R.id.myorder_listview)).getRefreshableView();
        assertTrue(Host.until(() -> list.getChildCount() == 3, 5000));
        // Newest first: the reservation waits for its pick-up, the seeded trip is done.
        String rows = String.join(" | ", Host.texts(list));
        // The joined row texts must show the new reservation first, then an older order numbered
        // YC plus digits in a finished state.
        assertTrue(rows, rows.matches(booked.orderNo + " \\| 待取车 \\| .* \\| YC\\d+ \\| 已完成 \\| .*"));

        // Position 1 holds the reservation, since clicking it opens that order's detail.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent next = Host.nextStarted(5000);
        assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
        OrderDetailActivity detail = Host.launch(next);
        String shown = Host.screenText(detail);
        // The detail must show the unpaid reservation with its car, a price of 36.00 and both the
        // pay and cancel actions.
        assertTrue(shown, shown.contains(booked.orderNo) && shown.contains("京AD10002") && shown.contains("未支付")
                && shown.contains("￥36.00") && shown.contains("去支付") && shown.contains("取消订单"));
    }

    @Test
    public void couponPageShowsTheUsersUsableCoupons() {
        Flow.freshServer();
        Model.User u = OldOrders.logIn("13900000001");
        Model m = standin.backend.BackendServer.model();
        // A coupon that is issued and then used must not appear, leaving only the seeded one.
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
        // This user has neither orders nor coupons, so both tabs fall back to their notice.
        OldOrders.logIn("13900000004");
        MainActivity home = Host.launch(new Intent(Host.app(), MainActivity.class));
        Host.click(home.findViewById(R.id.main_tab_myorder));
        View orders = page(home, MyOrderFragment.class);
        assertTrue(Host.until(() -> orders.findViewById(R.id.tv_order_message).getVisibility() == View.VISIBLE, 5000));
        // While the notice shows, the order list is hidden.
        assertEquals(View.GONE, orders.findViewById(R.id.myorder_listview).getVisibility());
        Host.click(home.findViewById(R.id.main_tab_coupon));
        View coupons = page(home, CouponFragment.class);
        assertTrue(Host.until(() -> coupons.findViewById(R.id.tv_coupon_message).getVisibility() == View.VISIBLE, 5000));
        assertEquals(View.VISIBLE, coupons.findViewById(R.id.iv_show_logo).getVisibility());
    }

    /**
     * Fifteen orders a page: a pull up after a reload of page 1 brings page 2, a pull down empties the list at once (a row
     * tapped before the answer is gone), a tap offline says so, and signed out the reload ends at once.
     */
    @Test
    public void myOrdersPageOnAfterAReloadAndRefreshWithoutSticking() {
        Flow.freshServer();
        Model.User u = OldOrders.logIn("13900000001");
        // Fifteen finished trips plus the seeded one make sixteen orders, one more than a page
        // holds.
        for (int i = 0; i < 15; i++) OldOrders.endedTrip(u, "京AD10001", 10).status = Model.FINISHED;
        ActivityController<MainActivity> shown = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = shown.get();
        Host.click(home.findViewById(R.id.main_tab_myorder));
        PullToRefreshListView pull = page(home, MyOrderFragment.class).findViewById(R.id.myorder_listview);
        ListView list = pull.getRefreshableView();
        // orders leaves out header and footer views, so fifteen means one full page.
        assertTrue(Host.until(() -> orders(list) == 15, 5000));
        // Pulling up at the end of the list loads page 2, which adds the sixteenth order.
        pull(pull, -400);
        assertTrue(Host.until(() -> orders(list) == 16, 5000));
        // The resume reloads page 1, dropping back to fifteen, and the refresh must not stay
        // running.
        shown.pause().resume();
        assertTrue(Host.until(() -> orders(list) == 15 && !pull.isRefreshing(), 5000));
        // After the reload, pulling up must ask for page 2 again, not page 3.
        pull(pull, -400);
        assertTrue(Host.until(() -> orders(list) == 16, 5000));
        // A pull down empties the list at once, so the tap lands where a row used to be before the
        // answer arrives. The reload must still end with fifteen orders and no refresh running.
        pull(pull, 400);
        View row = list.getChildAt(1);
        Host.tap(list, row.getLeft() + 10, row.getTop() + 10);
        assertTrue(Host.until(() -> orders(list) == 15 && !pull.isRefreshing(), 5000));

        // With no active network, an item click shows the not-available toast.
        shadowOf((ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(Host.app().getString(R.string.net_not_avaliable), OldOrders.toast());
        // Whatever dialog was shown last must not still be showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // After signing out, a resume must not leave the refresh indicator running.
        OldSide.logIn(null);
        shown.pause().resume();
        assertFalse(pull.isRefreshing());
    }

    /** Twelve usable coupons, ten a page: one gesture at the footer asks page 2 once, the last page ends the paging, and a resume starts over. */
    @Test
    public void couponPagePagesOnceAGestureUpToTheLastAndAResumeStartsOver() {
        Flow.freshServer();
        Model.User u = OldOrders.logIn("13900000001");
        Model m = standin.backend.BackendServer.model();
        // Eleven more coupons on top of the seeded one make twelve usable coupons, at ten a page.
        for (int i = 0; i < 11; i++) m.issueCoupon(u, "CB01", m.now());
        ActivityController<MainActivity> shown = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = shown.get();
        Host.click(home.findViewById(R.id.main_tab_coupon));
        View view = page(home, CouponFragment.class);
        CouponFragment coupons = (CouponFragment) fragment(home, CouponFragment.class);
        ListView list = view.findViewById(R.id.lv_home_coupon);
        // the counts take in the footer
        assertTrue(Host.until(() -> list.getAdapter() != null && list.getCount() == 11, 5000));
        atFooter(coupons, list);
        // Twelve coupons plus the footer make thirteen.
        assertTrue(Host.until(() -> list.getCount() == 13, 5000));
        // A second gesture after the last page must not ask for more: the count stays at thirteen
        // and the empty notice stays hidden.
        atFooter(coupons, list);
        Host.run(500);
        assertEquals(13, list.getCount());
        assertEquals(View.GONE, view.findViewById(R.id.tv_coupon_message).getVisibility());
        // The resume starts over at page 1, and the next gesture at the footer must fetch page 2
        // again.
        shown.pause().resume();
        assertTrue(Host.until(() -> list.getCount() == 11, 5000));
        atFooter(coupons, list);
        assertTrue(Host.until(() -> list.getCount() == 13, 5000));
    }

    private static int orders(ListView list) {
        // Counts only the data rows, without header and footer views.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Scrolls the list to its end (dy < 0) or start and pulls the view by dy from there; the answer is not waited for. */
    private static void pull(PullToRefreshListView pull, int dy) {
        ListView list = pull.getRefreshableView();
        // Selecting the last or first item puts the list at the edge the drag needs, and
        // populateItems lays out the children so the list's position is known.
        list.setSelection(dy < 0 ? list.getCount() - 1 : 0);
        shadowOf(list).populateItems();
        long t = SystemClock.uptimeMillis();
        // DOWN at the centre, then moves to half of dy and to all of dy, then UP, all with one
        // timestamp; e[1] is the vertical offset, so a negative dy drags upward.
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, dy / 2}, {MotionEvent.ACTION_MOVE, dy}, {MotionEvent.ACTION_UP, dy}}) {
            MotionEvent m = MotionEvent.obtain(t, t, e[0], pull.getWidth() / 2f, pull.getHeight() / 2f + e[1], 0);
            pull.dispatchTouchEvent(m);
            // Each event obtained from the pool is recycled once it has been dispatched.
            m.recycle();
        }
    }

    /** Scrolls to the footer; the gesture reports a touch scroll and then idle. */
    private static void atFooter(CouponFragment coupons, ListView list) {
        list.setSelection(list.getCount() - 1);
        shadowOf(list).populateItems();
        // The listener is called as one gesture would call it, with a touch scroll followed by
        // idle.
        coupons.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        coupons.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private static View page(MainActivity home, Class<? extends Fragment> type) {
        // The fragment is added after the tab click, so this waits up to three seconds for the
        // fragment and its view. If the wait runs out, the lookup below can fail or return null.
        Host.until(() -> fragment(home, type) != null && fragment(home, type).getView() != null, 3000);
        return fragment(home, type).getView();
    }

    private static Fragment fragment(MainActivity home, Class<? extends Fragment> type) {
        // Returns the first fragment of the given type the support manager holds, or null if there
        // is none.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f;
        return null;
    }
}
