/*
 * Starts a BFTV payment by launching BftvPayActivity with the app key, callback URL and user name
 * passed from the AIR app, and returns true at once. The real outcome arrives later as an
 * onSendResult event from that activity. The class also holds a service connection that, once
 * bound through bind(), asks the launcher service for a QR URL, dispatches it as a pay event and
 * unbinds.
 */
package com.ixriza.android.Shadang.extensions;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.mineza.fui.launcher.IMyAidlInterface;

public class BftvPayFunction extends WeChatFun
{
	private String _callBackUrl;
	private String _appKey;
	private IMyAidlInterface iMyAidlInterface;
	private ServiceConnection mConnection = new ServiceConnection()
	{
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			iMyAidlInterface = IMyAidlInterface.Stub.asInterface(service);

			Keys.myDebug("pay_geturl", "0");
			try
			{
				String QRUrl = iMyAidlInterface.getBackUrl(_callBackUrl, _appKey);
				String jsonStr;

				// A null URL gives a pay event with success 0. Otherwise the URL is inserted
				// unescaped into the qrurl field.
				if (QRUrl != null)
					jsonStr = String.format("{\"success\":1,\"func\":\"pay\",\"errCode\":0,\"qrurl\":\"%s\"}", QRUrl);
				else
					jsonStr = "{\"success\":0,\"func\":\"pay\",\"errCode\":0}";
				Keys.vbc.dispatchEvent("onSendResult", jsonStr);
				Keys.payedTask = true;
				unbind();
			}
			catch (RemoteException ex)
			{}
		}

		public void onServiceDisconnected(ComponentName className)
		{
			Keys.myDebug("Bftv", "disconnect service");
			iMyAidlInterface = null;
		}
	};

	@Override
	public FREObject doCall(FREContext freContext, FREObject[] freObjects)
	{
		super.doCall(freContext, freObjects);
		String appKey = this.getString(freObjects, 0);
		// The key and URL are also kept in fields because the service connection reads them when
		// it connects.
		_appKey = appKey;
		String callBackUrl = this.getString(freObjects, 1);
		_callBackUrl = callBackUrl;
		String username = this.getString(freObjects, 2);

		Intent intent = new Intent();
		intent.setClass(view, BftvPayActivity.class);
		intent.putExtra("appKey", appKey);
		intent.putExtra("url", callBackUrl);
		intent.putExtra("username", username);
		view.startActivity(intent);
		boolean success = true;
		return fromBoolean(success);
	}

	private void bind()
	{
		Keys.myDebug("pay_bind", "0");
		Intent intent = new Intent();
		intent.setAction("com.mineza.fui.launcher.remoteservice");
		view.bindService(intent, mConnection, Context.BIND_AUTO_CREATE); // 绑定Service
		Keys.myDebug("pay_bind", "1");
	}

	// 解绑
	private void unbind()
	{
		// 解除绑定服务
		Intent intent = new Intent();
		intent.setAction("com.mineza.fui.launcher.remoteservice");
		view.unbindService(mConnection); // 解除服务绑定
		Keys.myDebug("pay_unbind", "1");
	}
}
