/*
 * Tests the old home screen MainActivity under Robolectric: switching among its four pager pages
 * by tab, the account page with its user line, head picture, links and log-out, and the delayed
 * version offer. Tests log in through OldFlow on the password screen, launch the home, then read
 * the pager position, tab icons by their source drawable, screen text and started Intents. One
 * test builds the activity with its own controller so it can stop it, log in and restart it,
 * checking that the account page reloads for the new user.
 */
package com.selsaro.youche.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.selsaro.youche.PersonInfoActivity;
import com.selsaro.youche.R;
import com.selsaro.youche.util.SPUtils;
import com.taldabex.widget.messagedialog.MessageDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.backend.BackendServer;
import standin.backend.Model;
import java.time.Duration;

import start.Host;

/** The old home (activity.MainActivity): its four pages, the account page on it, and the version check it starts. */
@RunWith(RobolectricTestRunner.class)
public class OldHomeTest {

    /**
     * Reads, through the drawable's Robolectric shadow, the resource id it was created from, so a
     * tab's selected or normal icon can be compared with R.drawable ids.
     */
    private static int icon(MainActivity home, int id) {
        return shadowOf(((ImageView) home.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tabsSwitchBetweenTheFourPages() {
        OldFlow.fresh();
        OldFlow.logIn("13900000001", "youche001");
        MainActivity home = OldFlow.start(MainActivity.class);
        ViewPager pager = home.findViewById(R.id.viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertEquals(R.drawable.home_home_pre, icon(home, R.id.main_iv_home));
        assertEquals(View.VISIBLE, home.findViewById(R.id.imageView1).getVisibility());

        // Each row holds the tab to click, the page it must show, that tab's icon view and its
        // selected drawable; the rows run from the last page back to the home page.
        int[][] tabs = {{R.id.main_tab_accountinfo, 3, R.id.main_iv_accountinfo, R.drawable.home_accountinfo_pre},
                {R.id.main_tab_coupon, 2, R.id.main_iv_coupon, R.drawable.home_coupon_pre},
                {R.id.main_tab_myorder, 1, R.id.main_iv_myorder, R.drawable.home_myorder_pre},
                {R.id.main_tab_home, 0, R.id.main_iv_home, R.drawable.home_home_pre}};
        for (int[] tab : tabs) {
            Host.click(home.findViewById(tab[0]));
            assertEquals(tab[1], pager.getCurrentItem());
            assertEquals(tab[3], icon(home, tab[2]));
            // On every page but the home one, the home tab's icon must have gone back to its
            // normal drawable.
            if (tab[1] != 0) assertEquals(R.drawable.home_home_normal, icon(home, R.id.main_iv_home));
        }
        Host.click(home.findViewById(R.id.main_tab_accountinfo));
        // The account page's user line joins name, member level and phone with vertical bars.
        assertTrue(Host.screenText(home).contains("张伟 | 普通会员 | 13900000001"));
        // iconChange takes a page index as well: 2 is the coupons, 3 the account
        home.iconChange(2);
        assertEquals(2, pager.getCurrentItem());
        home.iconChange(3);
        assertEquals(3, pager.getCurrentItem());
    }

    @Test
    public void accountPageShowsTheUserAndLeadsToItsScreens() {
        OldFlow.fresh();
        Model.User lina = BackendServer.model().userByPhone("13900000002");
        lina.imageUrl = BackendServer.model().url("banner_pop_1_small.png");
        // logged out, the tab (once its page is made) sends the user to log in; the home comes back to the tab afterwards
        ActivityController<MainActivity> shown = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = shown.get();
        Host.click(home.findViewById(R.id.main_tab_accountinfo));
        Host.click(home.findViewById(R.id.main_tab_home));
        // Cleared so the wait after the tap can only be met by the not-logged-in toast.
        ShadowToast.reset();
        assertEquals(LoginActivity.class.getName(), OldFlow.opens(home.findViewById(R.id.main_tab_accountinfo)).getComponent().getClassName());
        assertEquals("您还没登录", OldFlow.toast());
        // Stopping the home before logging in and restarting it after makes it load the account
        // page again, now for the logged-in user.
        shown.pause().stop();
        OldFlow.logIn("13900000002", "youche002");
        shown.restart().resume();
        ImageView head = home.findViewById(R.id.iv_head);
        // the 150 x 100 picture, cut round to 100 x 100
        assertTrue(Host.until(() -> ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 100, 10000));
        assertTrue(Host.screenText(home).contains("李娜 | 普通会员 | 13900000002"));
        // Loading the account must not have ended in the invalid-customer toast, and it stores
        // that the user has a super password.
        assertFalse(ShadowToast.showedToast("无效客户"));
        assertTrue(SPUtils.getBoolean("ishassuperpassword", false));

        assertEquals(AccountInfoChangeSuperPasswordActivity.class.getName(),
                OldFlow.opens(home.findViewById(R.id.rl_myaccount_superpassword)).getComponent().getClassName());
        // The iv_accountinfo_certification row carries the account-details text and opens
        // AccountInfoDealDetails.
        assertTrue(Host.texts(home.findViewById(R.id.iv_accountinfo_certification)).contains("账户明细"));
        assertEquals(AccountInfoDealDetails.class.getName(),
                OldFlow.opens(home.findViewById(R.id.iv_accountinfo_certification)).getComponent().getClassName());
        assertEquals(PersonInfoActivity.class.getName(), OldFlow.opens(home.findViewById(R.id.rl_person_info)).getComponent().getClassName());
        // the statement row follows the stored choice when the tab is shown again
        Host.click(home.findViewById(R.id.main_tab_home));
        Host.click(home.findViewById(R.id.main_tab_accountinfo));
        assertEquals(View.GONE, home.findViewById(R.id.rl_myaccount_currentaccount).getVisibility());

        Host.click(home.findViewById(R.id.exit_login));
        assertTrue(Host.screenText(home).contains("你确定退出当前账号!"));
        // Confirming the exit dialog starts the login screen marked as coming from
        // AccountInfoFragment, clears isLogin and empties the shown name.
        Intent login = OldFlow.opens(((MessageDialog) ShadowDialog.getLatestDialog()).getOkButton());
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("AccountInfoFragment", login.getStringExtra("from"));
        assertFalse(SPUtils.getBoolean("isLogin", true));
        assertEquals("", OldFlow.text(home, R.id.tv_myaccount_name));
    }

    @Test
    public void homeOffersANewerVersionTwoSecondsAfterOpening() {
        OldFlow.fresh();
        BackendServer.model().appVersion.appVersion = "4.1.5";
        BackendServer.model().appVersion.versionFile = "youche-4.1.5.apk";
        OldFlow.start(MainActivity.class);
        // After 1.5 s of main-looper time there is no dialog yet; the offer comes later, matching
        // the two seconds in the test name.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("修复已知问题，提升稳定性", shadowOf(offer).getMessage().toString());
        Host.click(offer.getButton(DialogInterface.BUTTON_POSITIVE));
        Intent download = shadowOf(Host.app()).getNextStartedService();
        assertEquals(BackendServer.baseUrl() + "/files/youche-4.1.5.apk", download.getStringExtra("downloadUrl"));
    }
}
