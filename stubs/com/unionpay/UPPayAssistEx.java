// Stand-in for UnionPay's UPPayAssistEx (billing SDK, not served by any registry). Here: starts
// the given pay screen for a result with the trade number ("tn") and mode in its extras; the pay
// screen (uppay.PayActivity) answers through the "pay_result" extra, and it always answers unpaid.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {

	/** Request code of the pay screen; the callers' onActivityResult read only the extras. */
	private static final int REQUEST_CODE = 10;

	private UPPayAssistEx() {
	}

	public static int startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvider,
			String tn, String mode) {
		Intent intent = new Intent(activity, payActivity);
		intent.putExtra("tn", tn);
		intent.putExtra("mode", mode);
		activity.startActivityForResult(intent, REQUEST_CODE);
		return 0;
	}
}
