/*
 * Forwards a payment to the Dangbei SDK's pay screen from a hidden activity and turns its result
 * into an onSendResult event. onCreate copies PID, custOrderId and extraData from its own intent
 * under the keys PID, order and extra, then starts that screen for result with request code 0.
 * onActivityResult handles only request 0 with RESULT_OK, sending success or PAY_Error and setting
 * Keys.payedTask. When the activity returns to the front, onRestart defers a check that sends a
 * cancel event if the flag is still false, and then finishes.
 */
package com.ixriza.android.Shadang.extensions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.LinearLayout;

import com.dangbei.dangbeipaysdknew.DangBeiPayActivity;

public class DangbeiPayActivity extends Activity
{
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout layout = new LinearLayout(this.getApplicationContext());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		layout.setOrientation(LinearLayout.VERTICAL);
		setContentView(layout, layoutParams);
		layoutParams.weight = 1;
		// The window is hidden because the activity only forwards to the SDK screen.
		setVisible(false);

		Intent intent;
		String PID;
		String custOrderId;
		String extraData;

		try
		{
			intent = getIntent();// 获得intent对象
			PID = intent.getStringExtra("PID");
			custOrderId = intent.getStringExtra("custOrderId");
			extraData = intent.getStringExtra("extraData");
		}
		catch (Exception ex)
		{
			Keys.vbc.dispatchEvent("onSendResult", Keys.errJson(Keys.PAY_Param, "获取参数错误"));
			finish();
			return;
		}
		Keys.myDebug("pay", "0");
		Intent intentPay = new Intent();
		intentPay.setClass(this, DangBeiPayActivity.class);

		Bundle bundle = new Bundle();
		intentPay.putExtra("PID", PID);
		intentPay.putExtra("order", custOrderId);
		intentPay.putExtra("extra", extraData);
		intentPay.putExtras(bundle);
		startActivityForResult(intentPay, 0);
		Keys.myDebug("pay", "1");
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled return, such as the user backing out, dispatches nothing here and leaves
		// payedTask false, so the check posted in onRestart reports PAY_Cancel.
		if (requestCode == 0 && resultCode == RESULT_OK)
		{
			Bundle bundle = data.getExtras();
			int back = bundle.getInt("back");
			String Out_trade_no = bundle.getString("Out_trade_no");

			String jsonStr;
			// A back value of 1 means paid, and Out_trade_no is echoed; any other value, for
			// example 0, becomes PAY_Error.
			if (back == 1)
			{
				jsonStr = String.format("{\"success\":1,\"errCode\":0,\"Out_trade_no\":\"%s\"}", Out_trade_no);
			}
			else
			{
				jsonStr = Keys.errJson(Keys.PAY_Error, "支付失败");
			}
			Keys.vbc.dispatchEvent("onSendResult", jsonStr);
			// Set here so the deferred check in onRestart sends no extra cancel event.
			Keys.payedTask = true;
			this.finish();
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		Keys.myDebug("wxpay", "onStart called.");
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		Keys.myDebug("wxpay", "onRestart called.");
		// The pay screen's result may come after onRestart: look once this return is through.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				if (!Keys.payedTask)
					Keys.vbc.dispatchEvent("onSendResult", Keys.errJson(Keys.PAY_Cancel, "取消"));
				finish();
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		Keys.myDebug("wxpay", "onResume called.");
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		Keys.myDebug("wxpay", "onPause called.");
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		Keys.myDebug("wxpay", "onStop called.");
	}

	@Override
	protected void onDestroy()
	{
		Keys.myDebug("wxpay", "onStop called.");
		super.onDestroy();
	}
}
