package com.selsaro.youche;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.baidu.mapapi.map.Marker;
import com.selsaro.youche.bean.AllStationsStation;
import com.selsaro.youche.util.SPUtils;

import org.robolectric.shadows.ShadowToast;

import standin.backend.BackendServer;
import standin.backend.Model;

/** The old generation as the tests use it: its log-in prefs, its lists and toasts, and the stand-in's model. */
public final class OldSide {

    private OldSide() {
    }

    /** Logs in on the old side as its screens read it: util.SPUtils "customerid" (the model user's id) and "isLogin"; null phone logs out. */
    public static Model.User logIn(String phone) {
        Model.User u = phone == null ? null : model().userByPhone(phone);
        SPUtils.putString("customerid", u == null ? "" : String.valueOf(u.id));
        SPUtils.putBoolean("isLogin", u != null);
        return u;
    }

    public static Model model() {
        return BackendServer.model();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Does what the action does and returns the toast it leads to (null when none shows within 3 s). */
    public static String toastOf(Runnable action) {
        ShadowToast.reset();
        action.run();
        start.Host.until(() -> ShadowToast.getTextOfLatestToast() != null, 3000);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps a row of a list as a user would (the row's view when it is on screen). */
    public static void tapRow(AdapterView<?> list, int position) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        start.Host.run(100);
    }

    /** The map's marker of an old station (its extra "stationMarker"), or null. */
    public static Marker station(Activity map, String id) {
        for (Marker m : start.Host.markers(map)) {
            if (id.equals(((AllStationsStation) m.getExtraInfo().get("stationMarker")).getId())) return m;
        }
        return null;
    }

    /** Waits until the list shows at least n rows of its adapter. */
    public static boolean rows(final ListView list, final int n) {
        return start.Host.until(() -> list.getAdapter() != null && list.getAdapter().getCount() >= n, 5000);
    }
}
