package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayResp;

/**
 * Stand-in for the WeChat SDK's WXAPIFactory. Its IWXAPI records (and logs) the registered app id
 * and reads back what WeChat put into an intent's extras: a response by its type, or a request.
 */
public class WXAPIFactory {
	/**
	 * Context is ignored here, unlike the WeChat SDK, which uses it to reach WeChat.
	 */
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new StandInApi(appId);
	}

	private static class StandInApi implements IWXAPI {
		private String appId;

		StandInApi(String appId) {
			this.appId = appId;
		}

		@Override
		public boolean registerApp(String appId) {
			if (TextUtils.isEmpty(appId)) {
				return false;
			}
			this.appId = appId;
			Log.i("WXAPI", "registerApp " + appId);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			Bundle extras = intent == null ? null : intent.getExtras();
			if (extras == null) {
				return false;
			}
			BaseResp resp = null;
			switch (extras.getInt("wx_command")) {
				case PayResp.TYPE: resp = new PayResp(); break;
				case SendAuth.Resp.TYPE: resp = new SendAuth.Resp(); break;
			}
			if (resp != null) {
				resp.fromBundle(extras);
				handler.onResp(resp);
				return true;
			}
			if (extras.getBoolean("wx_request")) {
				BaseReq req = new BaseReq();
				req.fromBundle(extras);
				handler.onReq(req);
				return true;
			}
			return false;
		}
	}
}
