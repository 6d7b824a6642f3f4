/*
 * Receives WeChat SDK callbacks: each incoming intent goes to the shared Keys.api with this
 * activity as handler, and the activity finishes after the one request or response. Requests are
 * forwarded as event "WXBaseReq" with req.toString(); responses become XML through respToString
 * and go out as "onSendResult", both only when Keys.vbc is non-null. Keys.api is used unchecked,
 * so it must be set first, for example by AppRegister.
 */
package air.com.ixriza.iPhonics.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixriza.android.Shadang.extensions.Keys;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler
{
	public static final String MYACTIVITY_ACTION = "air.com.ixriza.iPhonics.wxapi.WXEntryActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		Keys.myDebug("wechat_handle","0");

	  	Keys.api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) 
	{
		Keys.myDebug("wechat_handle","onNewIntent");

		super.onNewIntent(intent);

		// Replaces the stored intent so a later getIntent() returns this one rather than the one
		// that created the activity.
		setIntent(intent);
	  	Keys.api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req)
	{
		Keys.myDebug("wechat_handle","onReq");

		if ( Keys.vbc!=null )
		{
			Keys.vbc.dispatchEvent("WXBaseReq", req.toString());
		}

		finish();
	}

	@Override
	public void onResp(BaseResp resp) 
	{
		Keys.myDebug("wechat_handle","onResp");

		if ( Keys.vbc!=null )
		{
			try
			{
				// A failure while building the XML or dispatching is caught and printed, so
				// finish() below still runs.
				Keys.vbc.dispatchEvent("onSendResult", respToString(resp));
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}

		finish();
	}

	// Serializes the response fields into an XML string for the event payload
	public String respToString(BaseResp resp) throws Exception
	{
		String xmlStr = "<root>";

		// ERR_OK yields <success>1</success><errCode>0</errCode>; any other code, say 5, yields
		// <success>0</success><errCode>5</errCode>.
		if ( resp.errCode==BaseResp.ErrCode.ERR_OK )
			xmlStr += "<success>1</success><errCode>0</errCode>";
		else
			xmlStr += "<success>0</success><errCode>" + String.valueOf(resp.errCode) + "</errCode>";

		xmlStr += "<errStr>" + xmlText(resp.errStr) + "</errStr>";
		// getType() is appended without xmlText, unlike the string fields.
		xmlStr += "<type>" + resp.getType() + "</type>";
		xmlStr += "<openId>" + xmlText(resp.openId) + "</openId>";
		xmlStr += "<transaction>" + xmlText(resp.transaction) + "</transaction>";

		// Only pay and auth responses add their own fields; other response types end right after
		// <transaction>.
		if ( resp instanceof PayResp )
		{
			PayResp pResp = (PayResp)resp;
			xmlStr += "<extData>" + xmlText(pResp.extData) + "</extData>";
			xmlStr += "<prepayId>" + xmlText(pResp.prepayId) + "</prepayId>";
			xmlStr += "<returnKey>" + xmlText(pResp.returnKey) + "</returnKey>";
		}

		if ( resp instanceof SendAuth.Resp )
		{
			SendAuth.Resp aResp = (SendAuth.Resp)resp;
			xmlStr += "<code>" + xmlText(aResp.code) + "</code>";
			xmlStr += "<state>" + xmlText(aResp.state) + "</state>";
			xmlStr += "<url>" + xmlText(aResp.url) + "</url>";
		}

		xmlStr += "</root>";

		return xmlStr;
	}

	private static String xmlText(String value)
	{
		// Escapes markup characters so values cannot break the XML, e.g. "a<b" becomes "a&lt;b".
		// The null-to-"null" conversion happens first.
		return TextUtils.htmlEncode(String.valueOf(value));
	}
}
