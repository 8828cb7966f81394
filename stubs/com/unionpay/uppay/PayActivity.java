// Stand-in for UnionPay's pay screen (billing SDK, not served by any registry). Here: billing
// always answers unpaid. The screen at once sets its result Intent with extra "pay_result" =
// "fail" (the payment did not go through) and finishes. Only test code (same package) may change
// `answer`; nothing in the app does.
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class PayActivity extends Activity {

	static String answer = "fail";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("PayActivity", "tn " + getIntent().getStringExtra("tn") + ", mode "
				+ getIntent().getStringExtra("mode") + ": " + answer);
		Intent result = new Intent();
		result.putExtra("pay_result", answer);
		setResult(RESULT_OK, result);
		finish();
	}
}
