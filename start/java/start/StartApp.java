package start;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.selsaro.youche.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.backend.BackendServer;

/**
 * The start command: `mvn -B test -Dtest=StartApp`. Starts the back-end stand-in, points the
 * app at it, launches the manifest's LAUNCHER activity in its host (Robolectric, with UrcarApp
 * made from the manifest) and follows the program's own path: splash, the first-run guide (paged
 * through and started as a user would), then the map. Prints what each screen shows and saves
 * a PNG of each under target/screens/ (where Robolectric's native graphics run: see the pom's
 * start-png profile).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() {
        System.out.println("[start] back-end stand-in at " + BackendServer.start());
        Host.grantAll();
        Intent launch = Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
        Activity screen = Host.launch(launch);
        show(screen, "1-splash");

        Intent next = Host.nextStarted(20000);
        if (next == null) throw new AssertionError("the splash screen went nowhere");
        screen = Host.launch(next);
        if (screen.getClass().getSimpleName().equals("GuideActivity")) {
            ViewPager pager = screen.findViewById(R.id.pager_guide);
            for (int page = 0; page < pager.getAdapter().getCount(); page++) {
                pager.setCurrentItem(page, false);
                Host.run(100);
                show(screen, "2-guide-" + (page + 1));
            }
            Host.click(screen.findViewById(R.id.btn_guide));
            next = Host.nextStarted(5000);
            if (next == null) throw new AssertionError("the guide went nowhere");
            screen = Host.launch(next);
        }
        final Activity map = screen;
        Host.until(() -> !Host.markers(map).isEmpty(), 20000);
        Host.run(300);
        show(map, "3-map");
        android.app.Dialog ad = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (ad != null && ad.isShowing() && ad.findViewById(R.id.iv_addialog_close) != null) {
            Host.click(ad.findViewById(R.id.iv_addialog_close));
            show(map, "4-map-without-ad");
        }
        for (String marker : Host.describeMarkers(map)) System.out.println("[start]   marker " + marker);
    }

    private static void show(Activity screen, String name) {
        Host.run(200);
        System.out.println("[start] " + name + ": " + screen.getClass().getName());
        System.out.println("[start]   shows: " + Host.screenText(screen));
        if (Host.canDraw()) System.out.println("[start]   saved " + Host.snapshot(screen, name));
    }
}
