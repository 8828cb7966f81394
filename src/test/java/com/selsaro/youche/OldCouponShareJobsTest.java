/*
 * Tests picking a coupon for an order and the invite share page on the old screens. Each test
 * starts from Flow.freshServer() and logs in through OldOrders. The open helper launches
 * OrderCouponsActivity with a station, car type, rent and customer id, then waits for either rows
 * or a toast. The offered helper reads the coupon numbers of the rows that are laid out. Each test
 * sets what the server model holds and compares it with what the list shows or returns.
 */
package com.selsaro.youche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.selsaro.youche.bean.OrderCouponsbean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.backend.BackendServer;
import standin.backend.Model;
import start.Host;

/** Choosing a coupon for an order (OrderCouponsActivity) and sharing the invite (ShareActivity). */
@RunWith(RobolectricTestRunner.class)
public class OldCouponShareJobsTest {

    @Test
    public void chooseACouponForAnOrder() {
        Flow.freshServer();
        Model.User u = OldOrders.logIn("13900000001");
        // The seeded user's first coupon; its row reads 10 off from 30, a threshold the rent of 40
        // reaches.
        String weekend = BackendServer.model().couponsOf(u).get(0).couponNo;
        OrderCouponsActivity pick = open(u, "VT03", 40.0);
        ListView list = pick.findViewById(R.id.lv_coupon_select);
        // Each row's first two texts are the coupon number and its rule.
        assertEquals(Arrays.asList(weekend, "减￥10元满30元可用"), Host.texts(list.getChildAt(0)).subList(0, 2));
        // The row's radio button takes its position as id, so it is found through the row's holder.
        Host.click(((OrderCouponsActivity.ViewHolder) list.getChildAt(0).getTag()).iconTV);
        Host.click(pick.findViewById(R.id.tv_select_coupon_confirm));
        assertEquals("使用1张优惠券", ((TextView) pick.findViewById(R.id.tv_coupons_count)).getText().toString());
        assertTrue(pick.isFinishing());
        // The screen returns result code 3, with the chosen coupons in a bundle extra and the
        // tapped one first.
        assertEquals(3, shadowOf(pick).getResultCode());
        OrderCouponsbean chosen = (OrderCouponsbean) shadowOf(pick).getResultIntent().getBundleExtra("bundle").getSerializable("couponsBean");
        assertEquals(weekend, chosen.coupons.get(0).couponno);
    }

    /** The chosen coupon stays the only one when its row scrolls off and back and when another is chosen further down. */
    @Test
    public void theChosenCouponStaysAloneWhileTheListScrolls() {
        Flow.freshServer();
        Model m = BackendServer.model();
        Model.User u = OldOrders.logIn("13900000001");
        // Twelve more usable coupons make the list taller than the screen, so rows are recycled
        // while it scrolls.
        for (int i = 0; i < 12; i++) m.issueCoupon(u, "CB01", m.now());
        OrderCouponsActivity pick = open(u, "VT03", 40.0);
        ListView list = pick.findViewById(R.id.lv_coupon_select);
        Host.click(((OrderCouponsActivity.ViewHolder) list.getChildAt(0).getTag()).iconTV);
        // Down, up and down again, so the first row's view is reused for other coupons in between;
        // a selection carried along by a recycled view would show up as a second coupon.
        scroll(list, 200);
        scroll(list, -200);
        scroll(list, 200);
        View last = list.getChildAt(list.getChildCount() - 1);
        // After scrolling to the end, the last laid-out row is chosen in place of the first.
        Host.click(((OrderCouponsActivity.ViewHolder) last.getTag()).iconTV);
        Host.click(pick.findViewById(R.id.tv_select_coupon_confirm));
        assertEquals("使用1张优惠券", ((TextView) pick.findViewById(R.id.tv_coupons_count)).getText().toString());
        OrderCouponsbean chosen = (OrderCouponsbean) shadowOf(pick).getResultIntent().getBundleExtra("bundle").getSerializable("couponsBean");
        // Its number, the row's first text, must be the only coupon returned.
        assertEquals(Host.texts(last).get(0), chosen.coupons.get(0).couponno);
    }

    /** Scrolls the list by steps as a finger would, to its end (dy > 0) or its start. */
    private static void scroll(ListView list, int dy) {
        // At most 40 steps of dy pixels, stopping once the list cannot move further that way; with
        // 200 that caps a scroll at 8000 px. Host.run then lets the layout settle.
        for (int i = 0; i < 40 && list.canScrollList(dy); i++) list.scrollListBy(dy);
        Host.run(100);
    }

    /** Only the usable coupons whose threshold the rent reaches and whose car types include the order's. */
    @Test
    public void couponsOfferedFitTheRentAndTheCarType() {
        Flow.freshServer();
        Model m = BackendServer.model();
        Model.User u = OldOrders.logIn("13900000001");
        String weekend = m.couponsOf(u).get(0).couponNo;
        String any = m.issueCoupon(u, "CB01", m.now()).couponNo;
        // A used coupon of the same kind, which must never be offered.
        m.issueCoupon(u, "CB01", m.now()).used = true;
        // Rent 40 on car type VT03: both usable coupons fit, the weekend one first.
        assertEquals(Arrays.asList(weekend, any), offered(open(u, "VT03", 40.0)));
        // At 20 the weekend coupon's threshold of 30 is not reached.
        assertEquals(Arrays.asList(any), offered(open(u, "VT03", 20.0)));
        // Car type VT01 is not among the weekend coupon's types.
        assertEquals(Arrays.asList(any), offered(open(u, "VT01", 40.0)));
        // Cleared so that open stops on this screen's toast and the check below reads it, not an
        // older one.
        ShadowToast.reset();
        // At 5 even the CB01 coupon is left out, and the screen says none is usable.
        assertEquals(Arrays.asList(), offered(open(u, "VT03", 5.0)));
        assertEquals("无可用优惠券", OldOrders.toast());
    }

    private static OrderCouponsActivity open(Model.User u, String vehicleTypeId, double rentfee) {
        OrderCouponsActivity pick = Host.launch(new Intent(Host.app(), OrderCouponsActivity.class).putExtra("stationid", "101")
                .putExtra("vehicleTypeId", vehicleTypeId).putExtra("rentfee", rentfee).putExtra("customerid", String.valueOf(u.id)));
        ListView list = pick.findViewById(R.id.lv_coupon_select);
        // Returns after 5 s even if neither rows nor a toast came; the callers' assertions then
        // fail.
        Host.until(() -> list.getChildCount() > 0 || ShadowToast.getTextOfLatestToast() != null, 5000);
        return pick;
    }

    private static List<String> offered(OrderCouponsActivity pick) {
        ListView list = pick.findViewById(R.id.lv_coupon_select);
        List<String> numbers = new ArrayList<>();
        // Only children that are laid out are read, which covers every coupon in these short
        // lists.
        for (int i = 0; i < list.getChildCount(); i++) numbers.add(Host.texts(list.getChildAt(i)).get(0));
        return numbers;
    }

    @Test
    public void shareShowsTheInvitePageAndASharedInviteEarnsTheReward() {
        Flow.freshServer();
        Model m = BackendServer.model();
        Model.User u = OldOrders.logIn("13900000001");
        // Counted before sharing, since the reward is one more coupon.
        int coupons = m.couponsOf(u).size();
        ShareActivity share = Host.launch(new Intent(Host.app(), ShareActivity.class));
        assertEquals(BackendServer.baseUrl() + "/UrCarWeb/app/wap_share.html",
                shadowOf((WebView) share.findViewById(R.id.webView1)).getLastLoadedUrl());
        // The platform chooser opens after the page, hence the wait.
        assertTrue(Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
        AlertDialog platforms = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("[微信好友, 微信朋友圈, 新浪微博, QQ空间]", Arrays.toString(shadowOf(platforms).getItems()));
        // Index 1 is the second platform, which the server's message names as WechatMoments.
        shadowOf(platforms).clickOnItem(1);
        assertTrue(Host.until(() -> m.couponsOf(u).size() == coupons + 1, 5000));
        assertTrue(m.messagesOf(u).get(0).body.contains("WechatMoments"));
        // The share day is recorded in the model clock's day format.
        assertEquals(Model.fmtDay(m.now()), u.lastShareDay);
    }
}
