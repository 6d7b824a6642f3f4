package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

/**
 * Stand-in for the WeChat SDK's BaseResp (WeChat is a sign-in and payment service and is not
 * here): a response that WeChat hands back to the app in the extras of the intent that starts its
 * entry activity.
 */
public abstract class BaseResp {
	public static class ErrCode {
		public static final int ERR_OK = 0;
	}

	public int errCode;
	public String errStr;
	public String transaction;
	public String openId;

	public abstract int getType();

	/** WeChat's side: writes this response into the extras of the intent. */
	public void toBundle(Bundle bundle) {
		bundle.putInt("wx_command", getType());
		bundle.putInt("wx_errCode", errCode);
		bundle.putString("wx_errStr", errStr);
		bundle.putString("wx_transaction", transaction);
		bundle.putString("wx_openId", openId);
	}

	public void fromBundle(Bundle bundle) {
		errCode = bundle.getInt("wx_errCode");
		errStr = bundle.getString("wx_errStr");
		transaction = bundle.getString("wx_transaction");
		openId = bundle.getString("wx_openId");
	}
}
