/*
 * Checks, under Robolectric, the shared rules the older account screens rely on. It covers how
 * JsonUtil reads the error code and body out of a header-and-body reply, and how DateUtil moves a
 * date-time string forward by one day. It also checks how each screen's own phoneRegExp and
 * passwordRegExp accept or reject input, and how the log-in time stored in SPUtils ends a session.
 * Tests that create screens or read preferences reset first with OldFlow.fresh. The session test
 * drives one screen through its lifecycle and writes loginTime directly, to stand on either side
 * of the time limit.
 */
package com.selsaro.youche.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;

import com.selsaro.youche.AboutYouCheActivity;
import com.selsaro.youche.SecurityCodelogin;
import com.selsaro.youche.util.DateUtil;
import com.selsaro.youche.util.JsonUtil;
import com.selsaro.youche.util.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import start.Host;

/** The rules the old account jobs rest on: the reply header's error code, the phone and password checks, the 90-minute session. */
@RunWith(RobolectricTestRunner.class)
public class OldRulesTest {

    @Test
    public void headerErrorCodeIsReadOnlyFromTheHeader() {
        // The body carries an errorcode of its own, so getting the header's value back shows the
        // lookup reads only inside the header object.
        String reply = "{\"header\":{\"service\":\"login\",\"errorcode\":\"1002\"},\"body\":{\"errorcode\":\"1000\",\"name\":\"张伟\"}}";
        assertEquals("1002", JsonUtil.getHeaderErrorCode(reply));
        assertEquals("{\"errorcode\":\"1000\",\"name\":\"张伟\"}", JsonUtil.getBody(reply));
        // A header without the key gives an empty string. A reply with no header at all, or one
        // that is not JSON, gives null, so callers must handle both results.
        assertEquals("", JsonUtil.getHeaderErrorCode("{\"header\":{\"service\":\"login\"},\"body\":{}}"));
        assertNull(JsonUtil.getHeaderErrorCode("{\"errorcode\":\"1000\"}"));
        assertNull(JsonUtil.getHeaderErrorCode("<html>502 Bad Gateway</html>"));
        // getBody likewise returns null when the reply has no body object.
        assertNull(JsonUtil.getBody("{\"header\":{\"errorcode\":\"1000\"}}"));
    }

    @Test
    public void theDayAfterIsCountedOnlyFromATimeInItsForm() {
        // A leap day rolls over into the next month and keeps its hour and minute. A string
        // without the time part does not match the expected form and yields null rather than a
        // date.
        assertEquals("2024-03-01 08:30", DateUtil.getSpecifiedDayAfter("2024-02-29 08:30"));
        assertNull(DateUtil.getSpecifiedDayAfter("2024-02-29"));
    }

    @Test
    public void eachScreenChecksPhoneAndPasswordByItsOwnRule() {
        // Stored state is cleared before the screens are created, so every screen starts from the
        // same empty preferences.
        OldFlow.fresh();
        SecurityCodelogin sms = Robolectric.buildActivity(SecurityCodelogin.class).create().get();
        GetPasswordActivity reset = Robolectric.buildActivity(GetPasswordActivity.class).create().get();
        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).create().get();
        AccountInfoChangePasswordActivity change = Robolectric.buildActivity(AccountInfoChangePasswordActivity.class).create().get();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).create().get();
        AccountInfoSuperPasswordActivity superPassword = Robolectric.buildActivity(AccountInfoSuperPasswordActivity.class).create().get();

        // phone: sms log-in and reset allow 147 and all of 17x but no 154; register and change allow 154 but only 170, 176-178
        String[] phones = {"13900000001", "18612345678", "15412345678", "14712345678", "17112345678", "17812345678",
                "1390000000", "139000000012", "12345678901", "1390000000a"};
        // The answers line up with phones by index. The 147 number passes the loose rule but fails
        // the strict one, and the 154 number does the reverse. Short, long, wrong-prefix and
        // non-digit numbers fail both rules.
        String[] loose = {"yes", "yes", "no", "yes", "yes", "yes", "no", "no", "no", "no"};
        String[] strict = {"yes", "yes", "yes", "no", "no", "yes", "no", "no", "no", "no"};
        for (int i = 0; i < phones.length; i++) {
            String p = phones[i];
            // The input itself is the assertion message, so a failure names the phone that broke
            // the rule.
            assertEquals(p, loose[i], sms.phoneRegExp(p) ? "yes" : "no");
            assertEquals(p, loose[i], reset.phoneRegExp(p) ? "yes" : "no");
            assertEquals(p, strict[i], regist.phoneRegExp(p) ? "yes" : "no");
            assertEquals(p, strict[i], change.phoneRegExp(p) ? "yes" : "no");
        }

        // password: two kinds of character at least, no blank; 6 long to log in, 8 to set one
        String[] passwords = {"abc123", "abcd1234", "ABCDabcd", "abc!@#$%", "abcdefgh", "12345678", "!@#$%^&*", "abcd 1234", ""};
        // Matched by index with passwords: the six-character mix of letters and digits is enough
        // to log in but too short to set. One kind of character only, a blank inside, or an empty
        // string fails both rules.
        String[] toLogIn = {"yes", "yes", "yes", "yes", "no", "no", "no", "no", "no"};
        String[] toSet = {"no", "yes", "yes", "yes", "no", "no", "no", "no", "no"};
        for (int i = 0; i < passwords.length; i++) {
            String p = passwords[i];
            // Only the log-in screen uses the shorter rule; the register, reset and super-password
            // screens must all agree on the setting rule.
            assertEquals(p, toLogIn[i], login.passwordRegExp(p) ? "yes" : "no");
            assertEquals(p, toSet[i], regist.passwordRegExp(p) ? "yes" : "no");
            assertEquals(p, toSet[i], reset.passwordRegExp(p) ? "yes" : "no");
            assertEquals(p, toSet[i], superPassword.passwordRegExp(p) ? "yes" : "no");
        }
    }

    @Test
    public void sessionEndsNinetyMinutesAfterTheAppWentToTheBackground() {
        OldFlow.fresh();
        // Logging in gives loginTime a value that the stop below can be compared against.
        OldFlow.logIn("13900000001", "youche001");
        ActivityController<AboutYouCheActivity> screen = Robolectric.buildActivity(AboutYouCheActivity.class).setup();

        // leaving for another screen of the app keeps the log-in time; leaving the app stamps it
        long loggedIn = SPUtils.getLong("loginTime", 0L);
        // No process list has been set yet, so this stop counts as moving within the app and must
        // leave loginTime as it was.
        screen.pause().stop();
        assertEquals(loggedIn, SPUtils.getLong("loginTime", 0L));
        screen.restart().start().resume();
        // A running-process entry for this package with importance CACHED makes the app read as
        // being in the background at the next stop.
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(
                Host.app().getPackageName(), 1, null);
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) Host.app().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(background));
        // The time is taken just before the stop, so the fresh stamp can be checked as not older
        // than it.
        long before = System.currentTimeMillis();
        screen.pause().stop();
        assertTrue(SPUtils.getLong("loginTime", 0L) >= before);

        // Eighty-nine minutes back is still inside the ninety-minute window, so a full cycle of
        // the screen must keep the user logged in.
        SPUtils.putLong("loginTime", System.currentTimeMillis() - 89 * 60000L);
        screen.restart().start().resume().pause().stop();
        assertTrue(SPUtils.getBoolean("isLogin", false));

        // Ninety-one minutes back is past the window, and restart alone ends the session. It
        // clears the log-in flag, sets customer id and phone to empty strings and resets loginTime
        // to zero.
        SPUtils.putLong("loginTime", System.currentTimeMillis() - 91 * 60000L);
        screen.restart();
        assertFalse(SPUtils.getBoolean("isLogin", true));
        // The null and -1 defaults make these checks fail if the keys were removed rather than
        // reset to empty and zero.
        assertEquals("", SPUtils.getString("customerid", null));
        assertEquals("", SPUtils.getString("phone", null));
        assertEquals(0L, SPUtils.getLong("loginTime", -1L));
    }
}
