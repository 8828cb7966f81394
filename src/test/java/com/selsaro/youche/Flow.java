package com.selsaro.youche;

import static org.junit.Assert.assertNotNull;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.EditText;

import com.bumptech.glide.Glide;
import com.lidroid.xutils.HttpUtils;
import com.selsaro.youche.ui.account.LoginActivity;
import com.selsaro.youche.ui.main.MainActivity;
import com.selsaro.youche.util.ImageLoaderUtil;
import com.selsaro.youche.util.SPUtils;
import com.selsaro.youche.util.UrcarLocationManager;
import com.selsaro.youche.views.PayDialog;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.plugins.RxJavaPlugins;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import standin.backend.BackendServer;
import start.Host;

/**
 * What the tests do as a user: open the program from the launcher and log in through its own
 * log-in screen, against a freshly seeded back-end stand-in.
 */
public final class Flow {

    private Flow() {
    }

    /**
     * Starts the stand-in (once per JVM), ends what the last test left running, reseeds the stand-in,
     * grants the permissions and puts the app's static state back to a new process's. Call first
     * in each test: every test starts from the same state, whatever ran before it in this JVM.
     */
    public static void freshServer() {
        BackendServer.start();
        endLastTest();
        deviceAtNoon();
        BackendServer.reset();
        Host.grantAll();
        forgetStaticState();
        watchActivities();
    }

    /**
     * The device's clock reads midday: its time zone is set so that now is about 12:00 there. The
     * screens and the stand-in read the wall clock (System.currentTimeMillis, Calendar, java.time) in
     * the default zone, which Robolectric's clock does not move. So "today 00:00" is always past and
     * "the day after tomorrow 23:59" always more than 48 hours ahead, no test crosses midnight, and
     * the machine's own zone plays no part.
     */
    private static void deviceAtNoon() {
        int offset = 12 * 60 - LocalTime.now(ZoneOffset.UTC).toSecondOfDay() / 60;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.ROOT, "GMT%s%02d:%02d",
                offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
    }

    /** The activities of the running test not destroyed yet, in the order they were created, with how far each got (1 created, 2 started, 3 resumed). */
    private static final Map<Activity, Integer> alive = new LinkedHashMap<>();

    private static void watchActivities() {
        alive.clear();
        Host.app().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity a, Bundle state) { alive.put(a, 1); }
            @Override public void onActivityStarted(Activity a) { alive.put(a, 2); }
            @Override public void onActivityResumed(Activity a) { alive.put(a, 3); }
            @Override public void onActivityPaused(Activity a) { alive.put(a, 2); }
            @Override public void onActivityStopped(Activity a) { alive.put(a, 1); }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle state) { }
            @Override public void onActivityDestroyed(Activity a) { alive.remove(a); }
        });
    }

    /**
     * Robolectric never destroys a test's activities, so their work outlived the test: an order
     * screen polls its order every 60 s of real time, and a poll landing in a later test with no
     * session got a 401, whose handler logged that test's user out (SPUtil.removeUser, a new
     * session cookie) and toasted "网络连接失败". The leftovers are paused, stopped and destroyed
     * as the system would (their disposables stop the polls and the requests in flight); the old
     * generation's requests, which cannot be cancelled, are let finish and their callbacks run now,
     * before this test's state is set.
     */
    private static void endLastTest() {
        List<Activity> left = new ArrayList<>(alive.keySet());
        Collections.reverse(left);
        Instrumentation system = new Instrumentation();
        for (Activity a : left) {
            Integer state = alive.get(a);
            try {
                if (state != null && state >= 3) system.callActivityOnPause(a);
                if (state != null && state >= 2) system.callActivityOnStop(a);
                if (!a.isDestroyed()) system.callActivityOnDestroy(a);
            } catch (RuntimeException e) {
                // A dead test's screen; what it could not undo died with that test's app.
            }
        }
        alive.clear();
        try {
            Field base = HttpUtils.class.getDeclaredField("BASE_CLIENT");
            base.setAccessible(true);
            okhttp3.Dispatcher calls = ((okhttp3.OkHttpClient) base.get(null)).dispatcher();
            long end = System.currentTimeMillis() + 3000;
            while (calls.runningCallsCount() > 0 && System.currentTimeMillis() < end) Thread.sleep(10);
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * What a new process would start from. Statics of the app: util.SPUtils holds the
     * SharedPreferences of the first Application of the JVM; UrcarApp caches the init data, the
     * location and the old screens; UrcarLocationManager's singleton holds a LocationClient of the
     * first app with the listeners of every map opened; PayDialog's listener, ImageLoaderUtil's
     * context and three flags. Glide's singleton keeps the first app's caches, and a load still
     * running when a test ended never finished (its reply was posted to the reset looper), so a later
     * load of the same picture waited for it for ever. FileProvider keeps the directories of the first
     * app it served; ButterKnife's click debouncing stays off after a test ended inside a click. And
     * what the callbacks run in endLastTest() showed or started.
     */
    private static void forgetStaticState() {
        try {
            SPUtils.ed.clear().commit();
            set(UrcarApp.class, "appInitEntity", null);
            UrcarApp.location = null;
            ((List<?>) get(UrcarApp.class, "activities")).clear();
            Class<?> holder = Class.forName("com.selsaro.youche.util.UrcarLocationManager$SingletonHolder");
            UrcarLocationManager.newInstance().stopLocation();
            Constructor<UrcarLocationManager> manager = UrcarLocationManager.class.getDeclaredConstructor();
            manager.setAccessible(true);
            set(holder, "instance", manager.newInstance());
            PayDialog.setOnPaySucessListener(null);
            set(ImageLoaderUtil.class, "instance", null);
            StationCarActivity.isFinish = false;
            OrderCouponsActivity.flag = false;
            com.selsaro.youche.activity.MainActivity.isForeground = false;
            Glide.tearDown();
            ((Map<?, ?>) get(FileProvider.class, "sCache")).clear();
            set(Class.forName("butterknife.internal.DebouncingOnClickListener"), "enabled", true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        RxJavaPlugins.reset();
        ShadowToast.reset();
        ShadowDialog.reset();
        ShadowAlertDialog.reset();
        while (shadowOf(Host.app()).getNextStartedActivity() != null) {
            // started by a leftover, not by this test
        }
    }

    private static Object get(Class<?> type, String name) throws ReflectiveOperationException {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    private static void set(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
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
        Host.until(() -> BackendServer.lastSmsCode(phone) != null && !login.findViewById(R.id.tv_login_getcode).isEnabled(), 10000);
        ((EditText) login.findViewById(R.id.et_login_code)).setText(BackendServer.lastSmsCode(phone));
        Host.click(login.findViewById(R.id.btn_login));
        Host.until(login::isFinishing, 10000);
        return login;
    }
}
