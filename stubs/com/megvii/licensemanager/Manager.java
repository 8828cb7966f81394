// Stand-in for Megvii's licence Manager (identity SDK behind a licence server; not served by any
// registry). Here: the licence check always refuses. takeLicenseFromNetwork reaches no licence
// server and returns with no licence taken, so every registered manager keeps reporting no valid
// licence (checkCachedLicense() == 0) and the ID-scan and liveness screens stop behind it.
package com.megvii.licensemanager;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Manager {

	private final List<ILicenseManager> managers = new ArrayList<ILicenseManager>();

	public Manager(Context context) {
	}

	public void registerLicenseManager(ILicenseManager manager) {
		managers.add(manager);
	}

	/** The licence requests of all registered managers, one a line. */
	public String getContext(String uuid) {
		StringBuilder context = new StringBuilder();
		for (ILicenseManager manager : managers) {
			context.append(manager.getContext(uuid)).append('\n');
		}
		return context.toString();
	}

	public void takeLicenseFromNetwork(String uuid) {
		for (ILicenseManager manager : managers) {
			Log.w("Manager", "no licence server: " + manager.getContext(uuid) + " got no licence");
		}
	}
}
