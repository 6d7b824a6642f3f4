package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseResp;

/** Stand-in for the WeChat SDK's SendAuth: WeChat's answer to a login. */
public class SendAuth {
	public static class Resp extends BaseResp {
		public static final int TYPE = 1;

		public String code;
		public String state;
		public String url;

		@Override
		public int getType() {
			return TYPE;
		}

		@Override
		public void toBundle(Bundle bundle) {
			super.toBundle(bundle);
			// These wx_ keys are this stub's own, read back by its WXAPIFactory; the WeChat SDK
			// writes other keys.
			bundle.putString("wx_code", code);
			bundle.putString("wx_state", state);
			bundle.putString("wx_url", url);
		}

		@Override
		public void fromBundle(Bundle bundle) {
			super.fromBundle(bundle);
			code = bundle.getString("wx_code");
			state = bundle.getString("wx_state");
			url = bundle.getString("wx_url");
		}
	}
}
