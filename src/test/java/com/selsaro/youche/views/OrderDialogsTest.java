package com.selsaro.youche.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.selsaro.youche.Flow;
import com.selsaro.youche.R;
import com.selsaro.youche.ui.main.MainActivity;
import com.selsaro.youche.ui.order.OrderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.backend.BackendServer;
import standin.backend.Model;
import start.Host;

/** The order dialogs' own rules: the rent notice and the cancel reasons can be left without a change. */
@RunWith(RobolectricTestRunner.class)
public class OrderDialogsTest {

    @Test
    public void theRentNoticeAndTheCancelReasonsCanBeLeft() {
        Flow.freshServer();
        Flow.logIn("13900000001");
        MainActivity map = Flow.openMap();
        Host.tapMarker(map, Host.marker(map, "101"));
        Host.until(() -> map.findViewById(R.id.btn_stationcars).isShown(), 5000);
        Host.click(map.findViewById(R.id.btn_stationcars));
        Dialog notice = ShadowDialog.getLatestDialog();
        // "一会再说" books nothing.
        Host.click(notice.findViewById(R.id.tv_commondialog_left));
        assertFalse(notice.isShowing());
        assertNull(Host.nextStarted(300));
        Host.click(map.findViewById(R.id.btn_stationcars));
        Host.click(notice.findViewById(R.id.tv_commondialog_right));
        OrderActivity order = Host.launch(Host.nextStarted(5000));
        Host.click(order.findViewById(R.id.tv_order_cancel));
        Dialog cancel = ShadowDialog.getLatestDialog();
        RecyclerView reasons = cancel.findViewById(R.id.rv_commondialog);
        reasons.measure(0, 0);
        reasons.layout(0, 0, 1000, 1000);
        // A second tap on the chosen reason takes it back.
        Host.click(reasons.getChildAt(0));
        Host.click(reasons.getChildAt(0));
        Host.click(cancel.findViewById(R.id.tv_commondialog_left));
        assertEquals("请选择取消原因", ShadowToast.getTextOfLatestToast());
        Host.click(reasons.getChildAt(1));
        Host.click(cancel.findViewById(R.id.tv_commondialog_right));
        assertFalse(cancel.isShowing());
        Host.run(300);
        Model m = BackendServer.model();
        assertEquals(Model.BOOKED, m.currentOrder(m.userByPhone("13900000001")).status);
    }
}
