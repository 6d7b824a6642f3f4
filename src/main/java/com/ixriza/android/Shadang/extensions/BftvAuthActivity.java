/*
 * Runs as a hidden go-between that asks the user center app to log in and passes the result back
 * to the extension. onCreate shows an empty layout and starts the user center's third-party login
 * action for a result. onActivityResult turns a result code of 1003 into an auth JSON event,
 * stores that JSON in Keys.userInfo and sets Keys.payedTask. When the activity comes back to the
 * front, onRestart defers a check of Keys.payedTask, sends a cancel event if no login result has
 * set it, and then finishes.
 */
package com.ixriza.android.Shadang.extensions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.LinearLayout;

public class BftvAuthActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout layout = new LinearLayout(this.getApplicationContext());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		layout.setOrientation(LinearLayout.VERTICAL);
		setContentView(layout, layoutParams);
		layoutParams.weight = 1;
		// The activity only forwards to another screen, so its own window is hidden rather than
		// drawn over the host.
		setVisible(false);

		Keys.myDebug("authA", "0");
		Intent intent = new Intent();
		intent.setAction("com.mineza.fui.usercenter.thirdlogin");
		intent.putExtra("purpose", "getBaseUserInfo");
		// The request code 1001 is not checked when the result comes back, because
		// onActivityResult goes only by the result code.
		startActivityForResult(intent, 1001);
		Keys.myDebug("authA", "1");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Any other result code dispatches nothing here, and payedTask stays false, so the cancel
		// event then comes from the deferred check in onRestart.
		if (resultCode == 1003)
		{
			if (data == null)
				return;
			// 获取数据
			String szuid = data.getStringExtra("uid");
			String szuname = data.getStringExtra("username");
			String sznick = data.getStringExtra("nickname");
			String szavatar = data.getStringExtra("avatar");
			String sztoken = data.getStringExtra("user_token");
			// Each field goes through Keys.jsonText before it is put between quotes. The key names
			// uname, nickname and token match the JSON that BftvAuthFunction builds from the
			// content provider.
			String jsonStr = String.format("{\"success\":1,\"func\":\"auth\",\"uid\":\"%s\",\"uname\":\"%s\",\"nickname\":\"%s\",\"avatar\":\"%s\",\"token\":\"%s\"}", Keys.jsonText(szuid), Keys.jsonText(szuname), Keys.jsonText(sznick), Keys.jsonText(szavatar), Keys.jsonText(sztoken));
			Keys.userInfo = jsonStr;
			// Setting the flag before the dispatch stops the posted check in onRestart from also
			// sending a cancel event.
			Keys.payedTask = true;
			Keys.vbc.dispatchEvent("onSendResult", jsonStr);

			finish();
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		Keys.myDebug("bftvauth", "onStart called.");
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		Keys.myDebug("bftvauth", "onRestart called.");
		// The user center's result may come after onRestart: look once this return is through.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				if (!Keys.payedTask)
					Keys.vbc.dispatchEvent("onSendResult", Keys.errJson(Keys.AUTH_Cancel, "取消"));
				finish();
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		Keys.myDebug("bftvauth", "onResume called.");
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		Keys.myDebug("bftvauth", "onPause called.");
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		Keys.myDebug("bftvauth", "onStop called.");
	}

	@Override
	protected void onDestroy()
	{
		Keys.myDebug("bftvauth", "onStop called.");
		super.onDestroy();
	}
}
