package com.selsaro.youche.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.selsaro.youche.Flow;
import com.selsaro.youche.R;

import org.robolectric.shadows.ShadowToast;

import standin.backend.BackendServer;
import start.Host;

/**
 * What the old-generation tests do as a user: start from a fresh stand-in and an empty old store,
 * log in on the old password screen, type, wait for the SMS code the stand-in printed.
 */
public final class OldFlow {

    private OldFlow() {
    }

    /** Flow.freshServer(), which also empties the old store (util.SPUtils) and the toasts. */
    public static void fresh() {
        Flow.freshServer();
    }

    public static <T extends Activity> T start(Class<T> screen) {
        return Host.launch(new Intent(Host.app(), screen));
    }

    public static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The text of the latest toast, waiting up to 10 s for one to appear. */
    public static String toast() {
        Host.until(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Clicks and returns the toast that follows it. */
    public static String clickForToast(Activity screen, int id) {
        ShadowToast.reset();
        Host.click(screen.findViewById(id));
        return toast();
    }

    /** Clicks and returns the Intent of the screen the click starts (screens started earlier, e.g. by a page loading behind, are passed over); null if none. */
    public static Intent opens(View view) {
        while (shadowOf(Host.app()).getNextStartedActivity() != null) {
            // passed over
        }
        Host.click(view);
        return Host.nextStarted(2000);
    }

    /** The code the stand-in sent to the phone, waiting up to 10 s. */
    public static String smsCode(String phone) {
        Host.until(() -> BackendServer.lastSmsCode(phone) != null, 10000);
        return BackendServer.lastSmsCode(phone);
    }

    /** Logs in on the old password screen (activity.LoginActivity) and waits until it closes. */
    public static LoginActivity logIn(String phone, String password) {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.tv_login_phone, phone);
        type(login, R.id.tv_login_password, password);
        Host.click(login.findViewById(R.id.tv_longing));
        Host.until(login::isFinishing, 10000);
        return login;
    }
}
