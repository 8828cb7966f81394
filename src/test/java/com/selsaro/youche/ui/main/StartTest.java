package com.selsaro.youche.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Build;

import com.selsaro.youche.Flow;
import com.selsaro.youche.UrcarApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.backend.BackendServer;
import start.Host;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        Flow.freshServer();
    }

    @Test
    public void launcherLeadsToTheMapWithTheStationsInItsBounds() {
        assertEquals(35, Build.VERSION.SDK_INT);
        assertTrue(Host.app() instanceof UrcarApp);
        MainActivity map = Flow.openMap();
        assertTrue(Host.screenText(map).contains("北京市"));
        // The map opens on the user's location at zoom 18: the station 70 m away is inside its
        // bounds, the one at Qianmen (1.8 km south) is not.
        assertNotNull(Host.marker(map, "101"));
        assertNull(Host.marker(map, "103"));
    }

    @Test
    public void theSplashGoesOnWhenTheServerFailsOnTheStartData() {
        BackendServer.model().appVersion = null; // the server fails (HTTP 500) on the start data
        Host.launch(Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName()));
        Intent next = Host.nextStarted(5000);
        assertNotNull("the splash went nowhere", next);
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
    }
}
