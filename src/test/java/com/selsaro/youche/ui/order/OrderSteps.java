package com.selsaro.youche.ui.order;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.selsaro.youche.Flow;
import com.selsaro.youche.R;
import com.selsaro.youche.ui.main.MainActivity;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.backend.BackendServer;
import standin.backend.Model;
import start.Host;

/** What the order tests do as a user: rent a car from the map, open the order, move about. */
final class OrderSteps {

    private OrderSteps() {
    }

    /** Logs in, opens the map, taps the station's marker and rents the car on the given page; returns the map. */
    static MainActivity rentAt(String phone, String stationId, int page) {
        Flow.logIn(phone);
        MainActivity map = Flow.openMap();
        Host.tapMarker(map, Host.marker(map, stationId));
        Host.until(() -> map.findViewById(R.id.btn_stationcars).isShown(), 5000);
        ((android.support.v4.view.ViewPager) map.findViewById(R.id.pager_stationcars)).setCurrentItem(page);
        Host.click(map.findViewById(R.id.btn_stationcars));
        Host.click(dialog().findViewById(R.id.tv_commondialog_right));
        return map;
    }

    /** Rents the car on the page at station 101 as 13900000001 and opens the order screen the app starts. */
    static OrderActivity rent(int page) {
        rentAt("13900000001", "101", page);
        Intent next = Host.nextStarted(5000);
        assertNotNull("renting opened nothing", next);
        OrderActivity order = Host.launch(next);
        Host.until(() -> order.findViewById(R.id.tv_order_status) != null && text(order, R.id.tv_order_status).length() > 0, 5000);
        return order;
    }

    /** An order of 13900000001 made on the stand-in (the car at the station, as if booked earlier). */
    static Model.Order book(String license, String stationId, boolean plus) {
        Model m = BackendServer.model();
        return m.createOrder(m.userByPhone("13900000001"), license, stationId, stationId, plus, 0);
    }

    /** Logs in as 13900000001, opens the map and taps its tip, which opens the current order. */
    static OrderActivity openCurrent() {
        Flow.logIn("13900000001");
        MainActivity map = Flow.openMap();
        Host.click(map.findViewById(R.id.tv_main_tip));
        OrderActivity order = Host.launch(Host.nextStarted(1000));
        Host.until(() -> order.getSupportFragmentManager().findFragmentById(R.id.layout_order_content) != null
                && !text(order, R.id.tv_title).equals("行程")
                && (text(order, R.id.tv_order_status).length() > 0 || text(order, R.id.tv_orderprocess_amount).length() > 0), 5000);
        Host.run(300);
        return order;
    }

    /** The current order of 13900000001 on the stand-in. */
    static Model.Order current() {
        return BackendServer.model().currentOrder(BackendServer.model().userByPhone("13900000001"));
    }

    /** The newest order of 13900000001 on the stand-in. */
    static Model.Order latest() {
        return BackendServer.model().ordersOf(BackendServer.model().userByPhone("13900000001")).get(0);
    }

    /** The seeded past trip of 13900000001 (finished and paid). */
    static Model.Order pastTrip() {
        java.util.List<Model.Order> all = BackendServer.model().ordersOf(BackendServer.model().userByPhone("13900000001"));
        return all.get(all.size() - 1);
    }

    /** Opens one order as the trip list does (extra order_id), once its end fragment shows it. */
    static OrderActivity openTrip(String orderNo) {
        OrderActivity order = Host.launch(new Intent(Host.app(), OrderActivity.class).putExtra("order_id", orderNo));
        Host.until(() -> text(order, R.id.tv_orderprocess_amount).length() > 0, 5000);
        Host.run(300);
        return order;
    }

    /**
     * Taps "还车" and waits for the way back the screen chooses: a dialog of the given kind, or
     * (kind null) the confirmation screen, whose Intent is returned.
     */
    static Object tapReturn(OrderActivity order, Class<? extends Dialog> kind) {
        // Starts recorded before the tap (this screen's own, from the map's tip) are no answer to it.
        while (shadowOf(order).getNextStartedActivityForResult() != null) {
        }
        Host.click(order.findViewById(R.id.tv_order_return));
        if (kind != null) {
            Host.until(() -> kind.isInstance(dialog()), 5000);
            org.junit.Assert.assertTrue(String.valueOf(dialog()), kind.isInstance(dialog()));
            return dialog();
        }
        Host.until(() -> shadowOf(order).peekNextStartedActivityForResult() != null, 5000);
        return shadowOf(order).getNextStartedActivityForResult().intent;
    }

    /** The user's position from now on, once the screen has heard of it from the next location fix. */
    static void moveTo(OrderActivity order, double lat, double lng) {
        System.setProperty("youche.location", lat + "," + lng);
        Host.until(() -> order.myLocation != null && order.myLocation.latitude == lat && order.myLocation.longitude == lng, 5000);
    }

    static void stayHome() {
        System.clearProperty("youche.location");
    }

    static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    static String dialogText(int id) {
        return text(dialog(), id);
    }

    static String text(Dialog dialog, int id) {
        return String.valueOf(((android.widget.TextView) dialog.findViewById(id)).getText());
    }

    /** The title of the alert dialog showing. */
    static String alertTitle() {
        return String.valueOf(shadowOf((android.app.AlertDialog) dialog()).getTitle());
    }

    /** Taps the photo slot, lets the camera write a picture where it was asked to and come back. */
    static void takePhoto(Activity activity, View slot) throws Exception {
        android.content.pm.ResolveInfo camera = new android.content.pm.ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "com.android.camera.Camera";
        shadowOf(Host.app().getPackageManager()).addResolveInfoForIntent(new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE), camera);
        Host.click(slot);
        Intent shot = shadowOf(activity).getNextStartedActivityForResult().intent;
        android.net.Uri out = shot.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        java.io.File file = new java.io.File(activity.getExternalCacheDir(), out.getLastPathSegment());
        android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream stream = new java.io.FileOutputStream(file)) {
            picture.compress(android.graphics.Bitmap.CompressFormat.JPEG, 80, stream);
        }
        shadowOf(activity).receiveResult(shot, Activity.RESULT_OK, null);
        Host.run(200);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String text(Activity a, int id) {
        View v = a.findViewById(id);
        return v == null ? "" : String.valueOf(((android.widget.TextView) v).getText());
    }
}
