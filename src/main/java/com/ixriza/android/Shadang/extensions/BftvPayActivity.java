/*
 * Shows a web page that displays a payment QR code and reports the payment's outcome to the AIR
 * app. onCreate loads the page with JavaScript on and exposes WebInterface to it. It then reads
 * appKey, url and username from the intent, binds the launcher's remote service and registers for
 * the user center's pay-success broadcast. The page calls showToast to get its data, which asks
 * the bound service for the QR URL through getQRUrl. The broadcast receiver sends the success
 * event and finishes. onDestroy unbinds, unregisters and, unless that broadcast set _bsuccess,
 * sends a cancel event.
 */
package com.ixriza.android.Shadang.extensions;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mineza.fui.launcher.IMyAidlInterface;

public class BftvPayActivity extends Activity
{
	private IMyAidlInterface _iMyAidlInterface;
	private static final String LOCAL_URL = "http://pay.vendor.example/baofeng/qr.php";
	private String _callBackUrl;
	private String _appKey;
	private String _username;

	private WebView webView;
	/**
	 * Only the pay-success receiver sets this to true, and onDestroy reads it to decide whether to
	 * send the cancel event.
	 */
	private Boolean _bsuccess;

	private ServiceConnection mConnection = new ServiceConnection()
	{
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			_iMyAidlInterface = IMyAidlInterface.Stub.asInterface(service);
			// Runs as soon as the service connects. Its return value is dropped here, but a
			// non-null URL still sets Keys.payedTask.
			getQRUrl();
		}

		public void onServiceDisconnected(ComponentName className)
		{
			Keys.myDebug("Bftv", "disconnect service");
			_iMyAidlInterface = null;
		}
	};

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		webView = new WebView(BftvPayActivity.this);
		setContentView(webView);
		webView.getSettings().setJavaScriptEnabled(true);

		webView.loadUrl(LOCAL_URL);
		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				Keys.myDebug("Bftv", "shouldOverrideUrlLoading " + url);
				// Returning false lets the WebView load every link the page follows itself instead
				// of handing it to another app.
				return false;
			}
		});

		// The page reaches WebInterface's methods under the JavaScript name android, for example
		// android.showToast("").
		webView.addJavascriptInterface(new WebInterface(), "android");

		try
		{
			Intent intent = getIntent();// 获得intent对象
			_appKey = intent.getStringExtra("appKey");
			_callBackUrl = intent.getStringExtra("url");
			_username = intent.getStringExtra("username");
		}
		catch (Exception ex)
		{
			Keys.vbc.dispatchEvent("onSendResult", Keys.errJson(Keys.PAY_Param, "获取参数错误"));
			finish();
			return;
		}

		_bsuccess = false;

		Keys.myDebug("pay_bind", "0");
		Intent intent = new Intent();
		intent.setAction("com.mineza.fui.launcher.remoteservice");
		// Binding is asynchronous, so _iMyAidlInterface stays null until onServiceConnected runs.
		this.bindService(intent, mConnection, Context.BIND_AUTO_CREATE); // 绑定Service
		Keys.myDebug("pay_bind", "1");
		IntentFilter filter = new IntentFilter("com.mineza.fui.usercenter.paysuccess");
		registerReceiver(broadcastReceiver, filter);
	}

	// 绑定aidl字符 com.mineza.fui.launcher.remoteservice
	private void bind()
	{
		Keys.myDebug("pay_bind", "0");
		Intent intent = new Intent();
		intent.setAction("com.mineza.fui.launcher.remoteservice");
		this.bindService(intent, mConnection, Context.BIND_AUTO_CREATE); // 绑定Service
		Keys.myDebug("pay_bind", "1");
	}

	// 解绑
	private void unbind()
	{
		// 解除绑定服务
		if (_iMyAidlInterface != null)
		{
			Intent intent = new Intent();
			intent.setAction("com.mineza.fui.launcher.remoteservice");
			this.unbindService(mConnection); // 解除服务绑定
			Keys.myDebug("pay_unbind", "1");
		}
	}

	public String getQRUrl()
	{
		String QRUrl = "";
		Keys.myDebug("pay_geturl", "0");
		try
		{
			// The service turns the callback URL and app key into the QR URL. A RemoteException
			// leaves the result as the empty string, while a null from the service is returned as
			// null.
			QRUrl = _iMyAidlInterface.getBackUrl(_callBackUrl, _appKey);

			if (QRUrl != null)
			{
				Keys.myDebug("pay_showqr", "1");
				Keys.myDebug("pay_geturl", QRUrl);
				Keys.payedTask = true;
			}
		}
		catch (RemoteException ex)
		{}
		return QRUrl;
	}

	protected class WebInterface
	{
		public WebInterface()
		{
		}

		@JavascriptInterface
		public String showToast(String toast)
		{
			String szjson = "";
			String QRUrl = getQRUrl();
			// Both null and "" count as having no QR URL, and the page then gets an empty string
			// instead of JSON.
			if (QRUrl != null && QRUrl.length() > 0)
			{
				// Keys.userInfo goes in without quotes, so it must hold a JSON object such as the
				// one BftvAuthFunction or BftvAuthActivity stores. The other three values are
				// quoted but not escaped.
				szjson = String.format("{\"userinfo\":%s, \"cburl\":\"%s\", \"qrurl\":\"%s\", \"wkusername\":\"%s\"}", Keys.userInfo, _callBackUrl, QRUrl, _username);
			}
			return szjson;
		}

		@JavascriptInterface
		public void Back(String toast)
		{
			Keys.myDebug("pay_back", "btn");
			finish();
		}
	}

	BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// The success event carries an empty qrurl. Setting _bsuccess right after the dispatch
			// keeps onDestroy from adding a cancel event.
			String jsonStr = "{\"success\":1,\"func\":\"pay\",\"errCode\":0,\"qrurl\":\"\"}";

			Keys.vbc.dispatchEvent("onSendResult", jsonStr);
			_bsuccess = true;
			finish();
		}
	};

	@Override
	protected void onStart()
	{
		super.onStart();
		Keys.myDebug("bftvpay", "onStart called.");
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		Keys.myDebug("bftvpay", "onRestart called.");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		Keys.myDebug("bftvpay", "onResume called.");
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		Keys.myDebug("bftvpay", "onPause called.");
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		Keys.myDebug("bftvpay", "onStop called.");
	}

	@Override
	protected void onDestroy()
	{
		Keys.myDebug("bftvpay", "onStop called.");
		this.unbind();
		this.unregisterReceiver(broadcastReceiver);

		if (!_bsuccess)
			Keys.vbc.dispatchEvent("onSendResult", Keys.errJson(Keys.PAY_Cancel, "取消"));

		super.onDestroy();
	}
}
