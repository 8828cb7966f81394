// Stand-in for the licence side of Megvii's identity SDK (licence server behind it; not served by
// any registry). Here: what Manager asks each registered licence manager for.
package com.megvii.licensemanager;

public interface ILicenseManager {

	/** The request that would go to the licence server for this install. */
	String getContext(String uuid);

	/** Seconds of licence left in the cache; 0 means no valid licence. */
	long checkCachedLicense();
}
