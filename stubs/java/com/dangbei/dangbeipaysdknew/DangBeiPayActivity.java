package com.dangbei.dangbeipaysdknew;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the Dangbei market's pay screen (a billing service, not here). It answers RESULT_OK
 * with the order as Out_trade_no and back 0, unpaid. Only a test's own call to answerWith changes
 * back (1 is paid).
 */
public class DangBeiPayActivity extends Activity {
	private static int answer = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String order = intent.getStringExtra("order");
		Log.i("DangBeiPay", "order " + order + " of " + intent.getStringExtra("PID") + ", extra "
				+ intent.getStringExtra("extra"));
		Intent result = new Intent();
		result.putExtra("back", answer);
		result.putExtra("Out_trade_no", order);
		setResult(RESULT_OK, result);
		finish();
	}

	/** Tests only: the user's answer to the next orders. */
	public static void answerWith(int back) {
		answer = back;
	}
}
