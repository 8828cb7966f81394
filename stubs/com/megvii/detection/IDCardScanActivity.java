// Stand-in for Megvii's ID-card scan screen (identity SDK behind a licence server; not served by
// any registry). Here: it asks its licence manager, which never holds a licence, so the scan cannot
// start: the screen finishes at once with RESULT_CANCELED and no picture.
package com.megvii.detection;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.megvii.idcardquality.IDCardQualityLicenseManager;

public class IDCardScanActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (new IDCardQualityLicenseManager(this).checkCachedLicense() <= 0) {
			Log.w("IDCardScanActivity", "no ID-card scan licence; scan not started");
		}
		setResult(RESULT_CANCELED);
		finish();
	}
}
