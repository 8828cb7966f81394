/*
 * Checks the helpers the map's jobs rest on by calling each one directly: the rent rule, the
 * marker choice, tip routing, the update offer, panels built in code and location callbacks. Every
 * test starts from a reset server and a bare Activity built by Robolectric, which serves as the
 * context and as the place where started Intents and dialogs are read.
 */
package com.selsaro.youche.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selsaro.youche.Flow;
import com.selsaro.youche.R;
import com.selsaro.youche.data.beans.AppInitEntity;
import com.selsaro.youche.util.UrcarLocationManager;
import com.selsaro.youche.util.UrcarUtil;
import com.selsaro.youche.views.StationCarsView;
import com.selsaro.youche.views.StationInfoView;
import com.selsaro.youche.views.StationTypeSwitchView;
import com.selsaro.youche.views.SwitchButton;
import com.selsaro.youche.views.TipView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import start.Host;

/** The rules the map's jobs rest on: who may rent, which marker a station gets, where a tip leads, when an update is offered. */
@RunWith(RobolectricTestRunner.class)
public class MapRulesTest {

    /**
     * A plain Activity, so any Intent or dialog seen on it comes from the code under test.
     */
    private Activity screen;

    @Before
    public void setUp() {
        Flow.freshServer();
        screen = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void onlyALoggedInUserWithoutABlockingTipMayRent() {
        StringBuilder mayRent = new StringBuilder();
        // Tip codes 0 to 12 are tried with both login states; logged out, no code allows renting.
        for (int tip = 0; tip <= 12; tip++) {
            if (UrcarUtil.canRentCar(true, tip)) mayRent.append(tip).append(' ');
            assertTrue(!UrcarUtil.canRentCar(false, tip));
        }
        // 1 (deposit missing) and 2 may go on: the order itself asks for the deposit.
        assertEquals("0 1 2 12 ", mayRent.toString());
    }

    @Test
    public void aStationsMarkerSaysWhetherItHasCarsWhereTheyGoBackAndWhichKind() {
        // With the first flag false the icon is a _non icon whatever the second flag is, and the
        // third flag picks plus icons over best ones.
        assertEquals(R.drawable.ic_marker_best_diff, UrcarUtil.getRightMarker(true, true, false));
        assertEquals(R.drawable.ic_marker_best_same, UrcarUtil.getRightMarker(true, false, false));
        assertEquals(R.drawable.ic_marker_best_non, UrcarUtil.getRightMarker(false, true, false));
        assertEquals(R.drawable.ic_marker_plus_diff, UrcarUtil.getRightMarker(true, false, true));
        assertEquals(R.drawable.ic_marker_plus_non, UrcarUtil.getRightMarker(false, true, true));
    }

    @Test
    public void aTipWithAnArrowOpensTheScreenOfItsState() {
        TipView tip = new TipView(screen, null);
        StringBuilder routes = new StringBuilder();
        // Each code is set and clicked in turn. getNextStartedActivity takes the Intent off the
        // queue, so each click is read on its own, and codes that start nothing are left out of
        // the string.
        for (int code = 1; code <= 12; code++) {
            tip.setTypeStyle(code, "");
            tip.performClick();
            Intent opened = shadowOf(screen).getNextStartedActivity();
            if (opened != null) routes.append(code).append('>').append(opened.getComponent().getShortClassName()).append(' ');
        }
        assertEquals("3>.ui.account.LoginActivity 4>.ui.account.auth.AuthActivity 6>.ui.account.auth.AuthActivity "
                + "7>.ui.account.wallet.SelfPaymentActivity 8>.ui.order.IllegalListActivity 10>.ui.order.OrderActivity ", routes.toString());
    }

    @Test
    public void anUpdateIsOfferedOnlyForAnotherVersionAndMayBePutOffUnlessForced() {
        // A saved version of 4.1.4 brings no dialog, while 4.1.5 with forceUpdate 0 brings the
        // offer.
        saveVersion("4.1.4", "0");
        UrcarUtil.checkUpdate(screen);
        assertNull(ShadowDialog.getLatestDialog());

        saveVersion("4.1.5", "0");
        UrcarUtil.checkUpdate(screen);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        // replaceFirst cuts away the Activity's own text before the dialog's title, so only the
        // dialog is compared.
        assertEquals("更新 | 发现新版本，是否下载？ | 取消 | 确定", Host.screenText(screen).replaceFirst("^.*?更新", "更新"));
        // Cancelling an unforced offer closes the dialog and starts no download service.
        Host.click(offer.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(!offer.isShowing());
        assertNull(shadowOf(Host.app()).getNextStartedService());
    }

    @Test
    public void theMapsPanelsMadeInCodeShowWhatTheyAreGiven() {
        StationInfoView info = new StationInfoView(screen);
        info.setPickReturnText("101", "天安门东站", 84, true, false);
        assertEquals("步行84米", ((TextView) info.findViewById(R.id.tv_stationinfoview_dist)).getText().toString());
        StationCarsView cars = new StationCarsView(screen);
        cars.show();
        assertTrue(cars.isVisable());
        SwitchButton plus = new SwitchButton(screen);
        plus.performClick();
        assertTrue(plus.findViewById(R.id.tv_switchbtn_plus).isSelected());
        // moveUpLayout is only checked not to throw.
        new StationTypeSwitchView(screen).moveUpLayout();
    }

    @Test
    public void aScreenThatLocatesAgainHearsEachFixOnce() {
        // A one-element array lets both lambdas add to the same counter.
        int[] fixes = {0};
        UrcarLocationManager.newInstance().startLocation(Host.app(), location -> fixes[0]++);
        UrcarLocationManager.newInstance().startLocation(Host.app(), location -> fixes[0]++);
        shadowOf(Looper.getMainLooper()).idle();
        // Two instances start locating, yet after the main looper idles only one fix has been
        // counted, not one for each listener.
        assertEquals(1, fixes[0]);
    }

    private static void saveVersion(String version, String force) {
        // Builds the init entity from JSON holding only the version fields and stores it with
        // saveInitDataToSp, where checkUpdate then finds it.
        UrcarUtil.saveInitDataToSp(new Gson().fromJson("{\"appVersion\":{\"appVersion\":\"" + version + "\",\"forceUpdate\":\"" + force + "\"}}",
                AppInitEntity.class));
    }
}
