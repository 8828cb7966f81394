// Stand-in for Megvii's LivenessLicenseManager (identity SDK behind a licence server; not served by any
// registry). Here: it never holds a licence (the licence check always refuses), so
// checkCachedLicense() is always 0.
package com.megvii.livenessdetection;

import android.content.Context;

import com.megvii.licensemanager.ILicenseManager;

public class LivenessLicenseManager implements ILicenseManager {

	public LivenessLicenseManager(Context context) {
	}

	@Override
	public String getContext(String uuid) {
		return "liveness:" + uuid;
	}

	@Override
	public long checkCachedLicense() {
		return 0;
	}
}
