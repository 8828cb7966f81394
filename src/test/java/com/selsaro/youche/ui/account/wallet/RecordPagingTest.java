/*
 * Checks how the record lists and the message list page. This covers a first page of perPage rows,
 * load-more when scrolled to the end, an empty page ending it, pull-to-refresh, refused and failed
 * replies, and a late page. The shared routine pages() runs once per screen, with a callback that
 * adds entries to the backend model, and reads the list through the adapter's data. intercept()
 * replaces ApiService's static api field with a reflective proxy that rewrites one method's
 * replies. The AutoCloseable it returns must be closed to restore the real Api. DepositTest reuses
 * both intercept() and refused().
 */
package com.selsaro.youche.ui.account.wallet;

import static com.selsaro.youche.ui.account.wallet.WalletSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.selsaro.youche.Flow;
import com.selsaro.youche.R;
import com.selsaro.youche.data.beans.CouponEntity;
import com.selsaro.youche.data.network.Api;
import com.selsaro.youche.data.network.ApiService;
import com.selsaro.youche.data.network.HttpResponse;
import com.selsaro.youche.ui.account.MessageListActivity;
import com.selsaro.youche.util.recycleradapter.BaseQuickAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import io.reactivex.Flowable;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.ConnectException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BiFunction;
import java.util.function.IntConsumer;

import standin.backend.BackendServer;
import standin.backend.Model;
import start.Host;

/** The paging of the record lists and the messages: pages of ten, the short last page, the empty state, refresh, refusals. */
@RunWith(RobolectricTestRunner.class)
public class RecordPagingTest {

    @Before
    public void setUp() {
        Flow.freshServer();
    }

    /**
     * Reads the adapter's backing data, which can differ from getItemCount(); pages() checks both.
     * The cast requires the list's adapter to be a BaseQuickAdapter.
     */
    private static List<?> rows(RecyclerView list) {
        return ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
    }

    /** The Api the screens call, with the replies of {@code method} changed by {@code change}; closing puts the Api back. */
    @SuppressWarnings("unchecked")
    static AutoCloseable intercept(String method, BiFunction<Map<?, ?>, Flowable<HttpResponse<Object>>, Flowable<?>> change) throws Exception {
        // The real Api is captured before the field is replaced. The proxy forwards to it, and
        // closing writes it back.
        Field field = ApiService.class.getDeclaredField("api");
        field.setAccessible(true);
        Api real = ApiService.getInstance();
        field.set(null, Proxy.newProxyInstance(Api.class.getClassLoader(), new Class<?>[]{Api.class}, (proxy, m, args) -> {
            // Every call goes to the real Api first. Only replies of the method whose name equals
            // method are handed to change, together with the first argument cast to a Map, so an
            // intercepted method must take its parameters as a map first.
            Object reply = m.invoke(real, args);
            return m.getName().equals(method) ? change.apply((Map<?, ?>) args[0], (Flowable<HttpResponse<Object>>) reply) : reply;
        }));
        return () -> field.set(null, real);
    }

    /** The server's refusal, ret 1 with {@code msg}, in place of the reply. */
    static Flowable<HttpResponse<Object>> refused(Flowable<HttpResponse<Object>> reply, String msg) {
        // The original reply still arrives with its timing, but with ret set to 1 and msg
        // replaced; the tests expect that msg to appear as a toast.
        return reply.map(r -> {
            r.ret = 1;
            r.msg = msg;
            return r;
        });
    }

    /** The user pulls the list down from its top. */
    private static void pull(RecyclerView list, SwipeRefreshLayout refresh) throws Exception {
        list.scrollToPosition(0);
        // The refresh listener is read from SwipeRefreshLayout's private mListener field and
        // called directly, because setRefreshing(true) shows the spinner without notifying the
        // listener. The wait afterwards is bounded at 5000 ms and its result is not checked.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        Host.until(() -> !refresh.isRefreshing(), 5000);
    }

    /**
     * A list of {@code method}'s pages ({@code pageKey}; {@code perPage} rows a page), {@code add} giving the
     * user n more entries: an empty page after a full one ends load-more; a refresh with a full first page
     * opens it again; a refused page is shown and stops the spinner or the footer, and so does a failed request; a later page answered
     * after a refresh does not replace the first.
     */
    private static void pages(Class<? extends Activity> type, String method, String pageKey, int perPage, IntConsumer add) throws Exception {
        // Ten entries exist before the screen opens, which fills exactly one page (ten fees make
        // twenty payment rows). Scrolling to the end therefore finds the next page empty, and the
        // item count stays at perPage.
        add.accept(10);
        ActivityController<? extends Activity> screen = direct("13900000003", type);
        RecyclerView list = (RecyclerView) view(screen, R.id.rv_common);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) view(screen, R.id.srl_common);
        assertTrue(Host.until(() -> rows(list).size() == perPage, 5000));
        scrollToEnd(list);
        assertTrue(Host.until(() -> list.getAdapter().getItemCount() == perPage, 3000));
        // Ten more entries make a full second page, which only a refresh opens again after the
        // empty page ended load-more. After the pull and a scroll, the list holds 2 * perPage
        // rows.
        add.accept(10);
        pull(list, refresh);
        scrollToEnd(list);
        assertTrue(Host.until(() -> rows(list).size() == 2 * perPage, 5000));

        // Only the request whose pageKey is "1" is refused and every other request passes. After a
        // refresh and a scroll, the toast must show and the list must hold perPage items, so the
        // refused page added nothing.
        try (AutoCloseable busy = intercept(method, (p, r) -> "1".equals(p.get(pageKey)) ? refused(r, "服务繁忙") : r)) {
            pull(list, refresh);
            scrollToEnd(list);
            assertTrue(Host.until(() -> "服务繁忙".equals(toast()) && list.getAdapter().getItemCount() == perPage, 5000));
        }
        // Every request is refused here, including the refresh's own request, so the check is that
        // the toast appears and the spinner stops.
        try (AutoCloseable busy = intercept(method, (p, r) -> refused(r, "服务暂停"))) {
            pull(list, refresh);
            assertTrue(Host.until(() -> "服务暂停".equals(toast()) && !refresh.isRefreshing(), 5000));
        }
        // The request fails with a ConnectException instead of returning a reply; only the spinner
        // stopping is checked.
        try (AutoCloseable down = intercept(method, (p, r) -> Flowable.error(new ConnectException()))) {
            pull(list, refresh);
            assertTrue(Host.until(() -> !refresh.isRefreshing(), 5000));
        }
        // A refresh through the real Api brings the list back to its first page before the
        // late-page case.
        pull(list, refresh);
        // The reply for page "1" is held back 1500 ms, so the load-more started by scrollToEnd is
        // still pending when the pull refreshes. After 2000 ms the first row must be the very same
        // object, which shows the late page did not replace the list.
        try (AutoCloseable late = intercept(method, (p, r) -> "1".equals(p.get(pageKey)) ? r.delay(1500, TimeUnit.MILLISECONDS) : r)) {
            scrollToEnd(list);
            pull(list, refresh);
            Object first = rows(list).get(0);
            Host.run(2000);
            assertSame(first, rows(list).get(0));
        }
    }

    @Test
    public void depositHistoryPagesEndRefreshAndRefuse() throws Exception {
        Model m = BackendServer.model();
        // Each added entry is a deposit change of 100 for the same user, with distinct references
        // D0, D1 and so on.
        pages(DepositRecordActivity.class, "getDepositRecord", "pageNum", 10,
                n -> { for (int i = 0; i < n; i++) m.changeDeposit(m.userByPhone("13900000003"), 100, "押金缴纳", "D" + i); });
    }

    @Test
    public void paymentHistoryPagesEndRefreshAndRefuse() throws Exception {
        Model m = BackendServer.model();
        // One paid fee a month: a page of ten months is twenty rows, each month's header and its fee.
        pages(PaymentRecordActivity.class, "querySelfPaymenRecord", "pageNum", 20, n -> {
            for (int i = 0; i < n; i++) {
                Model.Fee f = new Model.Fee();
                f.id = m.nextId();
                f.userId = m.userByPhone("13900000003").id;
                f.paid = true;
                f.reason = "车内清洁";
                f.feeAmount = 3000;
                // Each fee is dated 31 days before the previous one, scaled by how many fees the
                // model already holds. No month has more than 31 days, so every fee falls in an
                // earlier month than the one before it.
                f.payTime = f.createTime = m.now() - m.fees.size() * 31 * Model.DAY;
                m.fees.add(f);
            }
        });
    }

    @Test
    public void balanceHistoryPagesEndRefreshAndRefuse() throws Exception {
        Model m = BackendServer.model();
        pages(BalanceRecordActivity.class, "getBalanceDetail", "pageNum", 10,
                n -> { for (int i = 0; i < n; i++) m.changeBalance(m.userByPhone("13900000003"), 100, "充值", "T" + i); });
    }

    @Test
    public void messagePagesEndRefreshAndRefuse() throws Exception {
        Model m = BackendServer.model();
        m.messages.clear();
        // The reset server's messages are cleared so that only the added ones are paged. Each new
        // message is 60000 ms older per message already stored, so the order is fixed.
        pages(MessageListActivity.class, "getMessageList", "pageNo", 10,
                n -> { for (int i = 0; i < n; i++) m.addMessage(m.userByPhone("13900000003").id, "通知", "第" + i + "条", m.now() - m.messages.size() * 60000L); });
    }

    @Test
    public void balanceHistoryIsEmptyThenPagedByTenFromPageZero() {
        ActivityController<BalanceRecordActivity> empty = direct("13900000003", BalanceRecordActivity.class);
        assertTrue(Host.until(() -> text(empty).equals("余额明细 | 暂无余额记录"), 5000));

        Model m = BackendServer.model();
        // The twelve credits are 100 * i for i = 1..12 and show as +1.00 to +12.00, so amounts are
        // stored in hundredths. The oldest row, +1.00 giving 601.00, means the balance before them
        // was 600.00.
        for (int i = 1; i <= 12; i++) m.changeBalance(m.userByPhone("13900000003"), 100 * i, "充值", "T" + i);
        // The empty screen is passed as the one being left, so it is paused and stopped before the
        // reopened screen loads the new entries.
        ActivityController<BalanceRecordActivity> record = open(new Intent(Host.app(), BalanceRecordActivity.class), empty);
        RecyclerView list = (RecyclerView) view(record, R.id.rv_common);
        assertTrue(Host.until(() -> rows(list).size() == 10, 5000));
        // Newest first: 12.00 yuan brought the balance to 600 + 78 yuan.
        assertTrue(text(record).startsWith("余额明细 | 充值 | "));
        assertTrue(text(record).contains("+12.00 | 余额678.00元"));
        scrollToEnd(list);
        // The second page holds the remaining two rows: 10 + 2 = 12.
        assertTrue(Host.until(() -> rows(list).size() == 12, 5000));
        scrollToEnd(list);
        assertTrue(text(record).endsWith("+1.00 | 余额601.00元"));
    }

    @Test
    public void redeemingAfterPagingReloadsFromTheFirstPage() {
        Model m = BackendServer.model();
        // The user already has one coupon, so after these ten the list holds 10 rows on the first
        // page and 11 once the next page loads.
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
        // At least 12 rows are awaited first, and exactly 12 are required only after another 300
        // ms, so a duplicate page that arrives late would still be caught.
        assertTrue(Host.until(() -> rows(list).size() >= 12, 5000));
        Host.run(300);
        assertEquals(12, rows(list).size());
        // Counting distinct couponNo values shows that no coupon was listed twice while the reload
        // and the paging overlapped.
        HashSet<String> numbers = new HashSet<>();
        for (Object c : rows(list)) numbers.add(((CouponEntity) c).couponNo);
        assertEquals(12, numbers.size());
    }
}
