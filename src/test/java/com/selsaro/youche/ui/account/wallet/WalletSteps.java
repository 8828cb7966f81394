package com.selsaro.youche.ui.account.wallet;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.selsaro.youche.Flow;
import com.selsaro.youche.R;
import com.selsaro.youche.ui.account.UserCenterActivity;
import com.selsaro.youche.views.LoadingDialog;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import start.Host;

/**
 * A user's steps among the wallet screens: screens are kept with their controllers so that
 * leaving one for the next and coming back runs its pause/stop and restart/resume, as on a phone.
 */
final class WalletSteps {

    private WalletSteps() {
    }

    /** Starts the screen the Intent names and leaves {@code from} (paused, stopped) when given. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> open(Intent intent, ActivityController<?> from) {
        assertNotNull("nothing was started", intent);
        try {
            if (from != null) from.pause().stop();
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Clicks the view and opens the screen the click started. */
    static <T extends Activity> ActivityController<T> tapOpen(ActivityController<?> from, int id) {
        Host.click(from.get().findViewById(id));
        return open(Host.nextStarted(5000), from);
    }

    /** Back from {@code top} (finished) to {@code below}, which comes to the front again. */
    static void back(ActivityController<?> top, ActivityController<?> below) {
        top.pause().stop().destroy();
        below.restart().resume();
        Host.run(100);
    }

    /** Logged in, the launcher, the map's user-centre button: the user centre. */
    static ActivityController<UserCenterActivity> userCentre(String phone) {
        Flow.logIn(phone);
        Host.click(Flow.openMap().findViewById(R.id.iv_back));
        return open(Host.nextStarted(5000), null);
    }

    /** ... then the wallet row, with the wallet loaded. */
    static ActivityController<WalletActivity> wallet(String phone) {
        ActivityController<WalletActivity> wallet = tapOpen(userCentre(phone), R.id.layout_usercenter_wallet);
        assertTrue(Host.until(() -> wallet.get().entity != null, 10000));
        return wallet;
    }

    /** Logged in, the screen started by an Intent as the system would (for the rule tests). */
    static <T extends Activity> ActivityController<T> direct(String phone, Class<T> type) {
        Flow.logIn(phone);
        return open(new Intent(Host.app(), type), null);
    }

    static String text(ActivityController<?> c) {
        return Host.screenText(c.get());
    }

    /** Waits for the screen's texts to match {@code regex}; fails with what it shows. */
    static void shows(ActivityController<?> c, String regex) {
        boolean ok = Host.until(() -> text(c).matches(regex), 5000);
        assertTrue(text(c), ok);
    }

    /** The dialog on top, passing over the request's loading dialog. */
    static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d.isShowing() && !(d instanceof LoadingDialog)) return d;
        }
        return null;
    }

    static String dialogText() {
        Dialog d = dialog();
        return d == null ? "" : String.join(" | ", Host.texts(d.getWindow().getDecorView()));
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for the toast to say {@code text}. */
    static boolean toastSays(String text) {
        return Host.until(() -> text.equals(toast()), 10000);
    }

    /** Clicks row {@code position} of the list. */
    static void tapRow(RecyclerView list, int position) {
        Host.run(50);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " is not shown", holder);
        Host.click(holder.itemView);
    }

    /** Scrolls the list to its last row, as a user's fling would. */
    static void scrollToEnd(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Host.run(100);
    }

    static View view(ActivityController<?> c, int id) {
        return c.get().findViewById(id);
    }
}
