package com.mineza.fui.launcher;

import android.net.Uri;

/**
 * Stand-in for the TV launcher's pay service (bound by action com.mineza.fui.launcher.remoteservice;
 * a billing service of the device, not here): getBackUrl gives the url of the QR page that pays
 * for appKey and then calls url back.
 */
public class RemoteServiceBinder extends IMyAidlInterface.Stub {
	@Override
	public String getBackUrl(String url, String appKey) {
		return new Uri.Builder().scheme("http").authority("launcher-pay.example").path("qr")
				.appendQueryParameter("appKey", appKey).appendQueryParameter("callback", url).build().toString();
	}
}
