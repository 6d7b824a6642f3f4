package com.tencent.mm.sdk.modelpay;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseResp;

/** Stand-in for the WeChat SDK's PayResp: WeChat's answer to a payment. */
public class PayResp extends BaseResp {
	public static final int TYPE = 5;

	public String prepayId;
	public String returnKey;
	public String extData;

	@Override
	public int getType() {
		return TYPE;
	}

	@Override
	public void toBundle(Bundle bundle) {
		super.toBundle(bundle);
		// These wx_ keys are this stub's own, read back by its WXAPIFactory; the WeChat SDK writes
		// other keys.
		bundle.putString("wx_prepayId", prepayId);
		bundle.putString("wx_returnKey", returnKey);
		bundle.putString("wx_extData", extData);
	}

	@Override
	public void fromBundle(Bundle bundle) {
		super.fromBundle(bundle);
		prepayId = bundle.getString("wx_prepayId");
		returnKey = bundle.getString("wx_returnKey");
		extData = bundle.getString("wx_extData");
	}
}
