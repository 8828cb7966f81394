// Stand-in for Megvii's liveness screen (identity SDK behind a licence server; not served by any
// registry). Here: it asks its licence manager, which never holds a licence, so the liveness check
// cannot start: the screen finishes at once with RESULT_CANCELED and no result.
package com.megvii.detection;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.megvii.livenessdetection.LivenessLicenseManager;

public class LivenessActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (new LivenessLicenseManager(this).checkCachedLicense() <= 0) {
			Log.w("LivenessActivity", "no liveness licence; check not started");
		}
		setResult(RESULT_CANCELED);
		finish();
	}
}
