/*
 * Receives WeChat SDK callbacks routed to this activity, forwards them as events through Keys.vbc
 * and then closes itself. onCreate and onNewIntent pass the current intent to the shared Keys.api,
 * which calls back onReq or onResp. Requests go out as their toString under "WXBaseReq", and
 * responses go out as XML built by respToString under "onSendResult".
 */
package air.air.zjFunc.IChildandroid.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixriza.android.Shadang.extensions.Keys;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	

	public static final String MYACTIVITY_ACTION = "air.air.zjFunc.IChildandroid.wxapi.WXEntryActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Keys.myDebug("wechat_handle", "0");
		// Keys.api must already be non-null here, as AppRegister sets it, or this call throws.
		Keys.api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		
		Keys.myDebug("wechat_handle", "onNewIntent");
		super.onNewIntent(intent);
		// Storing the new intent keeps getIntent in step with the intent being handled.
		setIntent(intent);
        Keys.api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		Keys.myDebug("wechat_handle", "onReq");
		if(Keys.vbc != null){
			Keys.vbc.dispatchEvent("WXBaseReq", req.toString());
		}
		// The activity finishes even when no listener is set, so it does not stay open.
		finish();
	}

	@Override
	public void onResp(BaseResp resp) 
	{  
		Keys.myDebug("wechat_handle", "onResp");
		if(Keys.vbc != null)
		{
			// Failures while building or dispatching the result are only printed, so finish below
			// still runs.
			try {
				Keys.vbc.dispatchEvent("onSendResult", respToString(resp));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		finish();
	}
	/**
	 * Wraps each response field in a fixed tag, and a null field prints as the text null. For
	 * errCode -2 the string starts <root><success>0</success><errCode>-2</errCode>.
	 */
	public String respToString(BaseResp resp) throws Exception 
	{
		
		String xmlStr = "<root>";
		if(resp.errCode == BaseResp.ErrCode.ERR_OK)
			xmlStr += "<success>1</success><errCode>0</errCode>";
		else
			xmlStr += "<success>0</success><errCode>"+String.valueOf(resp.errCode)+"</errCode>";
		xmlStr += "<errStr>"+resp.errStr+"</errStr>";
        xmlStr += "<type>"+resp.getType()+"</type>";
        xmlStr += "<openId>"+resp.openId+"</openId>";
        xmlStr += "<transaction>"+resp.transaction+"</transaction>";
        // Payment and authorization responses append their own fields after the common ones.
        if (resp instanceof PayResp) {
            PayResp pResp = (PayResp) resp;
            xmlStr += "<extData>"+pResp.extData+"</extData>";
            xmlStr += "<prepayId>"+pResp.prepayId+"</prepayId>";
            xmlStr += "<returnKey>"+pResp.returnKey+"</returnKey>";
        }
        if (resp instanceof SendAuth.Resp) {
        	SendAuth.Resp aResp = (SendAuth.Resp) resp;
        	xmlStr += "<code>"+aResp.code+"</code>";
        	xmlStr += "<state>"+aResp.state+"</state>";
        	xmlStr += "<url>"+aResp.url+"</url>";
        }
        xmlStr += "</root>";
        return xmlStr;
        
	}
}
