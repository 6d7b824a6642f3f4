package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

/**
 * Stand-in for the WeChat SDK's BaseReq: a request that WeChat sends to the app in the extras of
 * the intent that starts its entry activity.
 */
public class BaseReq {
	public String transaction;
	public String openId;

	/** WeChat's side: writes this request into the extras of the intent. */
	public void toBundle(Bundle bundle) {
		bundle.putBoolean("wx_request", true);
		bundle.putString("wx_transaction", transaction);
		bundle.putString("wx_openId", openId);
	}

	public void fromBundle(Bundle bundle) {
		transaction = bundle.getString("wx_transaction");
		openId = bundle.getString("wx_openId");
	}
}
