package com.selsaro.youche;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.selsaro.youche.ui.account.LoginActivity;
import com.selsaro.youche.ui.main.MainActivity;

import org.robolectric.shadows.ShadowDialog;

import standin.backend.BackendServer;
import start.Host;

/**
 * What the tests do as a user: open the program from the launcher and log in through its own
 * log-in screen, against a freshly seeded back-end stand-in.
 */
public final class Flow {

    private Flow() {
    }

    /** Starts the stand-in (once per JVM), reseeds it and grants the permissions. Call first in each test. */
    public static void freshServer() {
        BackendServer.start();
        BackendServer.reset();
        Host.grantAll();
    }

    /** Launcher, the first-run guide (started at once) and the map, with the ad dialog closed and the stations drawn. */
    public static MainActivity openMap() {
        Host.grantAll();
        Activity screen = Host.launch(Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName()));
        Intent next = Host.nextStarted(20000);
        assertNotNull("the splash went nowhere", next);
        screen = Host.launch(next);
        if (!(screen instanceof MainActivity)) {
            Host.click(screen.findViewById(R.id.btn_guide));
            screen = Host.launch(Host.nextStarted(5000));
        }
        final MainActivity map = (MainActivity) screen;
        Host.until(() -> !Host.markers(map).isEmpty(), 20000);
        Dialog ad = ShadowDialog.getLatestDialog();
        if (ad != null && ad.isShowing()) ad.dismiss();
        Host.run(100);
        return map;
    }

    /** Logs in on the program's LoginActivity with the code the stand-in issued; returns the finished screen. */
    public static LoginActivity logIn(String phone) {
        LoginActivity login = Host.launch(new Intent(Host.app(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.et_login_phone)).setText(phone);
        Host.click(login.findViewById(R.id.tv_login_getcode));
        Host.until(() -> BackendServer.lastSmsCode(phone) != null, 10000);
        ((EditText) login.findViewById(R.id.et_login_code)).setText(BackendServer.lastSmsCode(phone));
        Host.click(login.findViewById(R.id.btn_login));
        Host.until(login::isFinishing, 10000);
        return login;
    }
}
