// Stand-in for Megvii's IDCardQualityLicenseManager (identity SDK behind a licence server; not served by any
// registry). Here: it never holds a licence (the licence check always refuses), so
// checkCachedLicense() is always 0.
package com.megvii.idcardquality;

import android.content.Context;

import com.megvii.licensemanager.ILicenseManager;

public class IDCardQualityLicenseManager implements ILicenseManager {

	public IDCardQualityLicenseManager(Context context) {
	}

	@Override
	public String getContext(String uuid) {
		return "idcard_quality:" + uuid;
	}

	@Override
	public long checkCachedLicense() {
		return 0;
	}
}
