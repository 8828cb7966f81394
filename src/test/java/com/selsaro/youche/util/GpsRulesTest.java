package com.selsaro.youche.util;

import static org.junit.Assert.assertEquals;

import com.selsaro.youche.Flow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The conversion of Baidu (BD-09) coordinates to the GCJ-02 ones AMap takes (views.MapNavDialog's route to AMap). */
@RunWith(RobolectricTestRunner.class)
public class GpsRulesTest {

    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    /** The published GCJ-02 to BD-09 formula, the way back. */
    private static double[] toBaidu(double lat, double lng) {
        double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
        double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * X_PI);
        return new double[]{z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065};
    }

    @Test
    public void baiduPointsBecomeMarsPointsThatLeadBack() {
        Flow.freshServer();
        double[][] points = {{39.915, 116.404}, {31.2304, 121.4737}, {23.1291, 113.2644}};
        for (double[] p : points) {
            GPSPoint g = GPSConvertor.bd_google_encrypt(p[0], p[1]);
            // BD-09 lies some 0.006 degrees north-east of GCJ-02.
            assertEquals(0.0065, p[0] - g.getLat(), 0.0005);
            assertEquals(0.0065, p[1] - g.getLng(), 0.0005);
            double[] back = toBaidu(g.getLat(), g.getLng());
            assertEquals(p[0], back[0], 2e-6);
            assertEquals(p[1], back[1], 2e-6);
        }
    }
}
