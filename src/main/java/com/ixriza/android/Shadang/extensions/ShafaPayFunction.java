/*
 * Creates a one-item TVPayment order from the arguments ActionScript sends, then reports later
 * status changes back through Keys.vbc as onSendResult events. The call returns true at once,
 * before the order settles. The outcome arrives only through the callback, so Keys.vbc must be set
 * by then. A successful payment sends the order ID. Cancel, creation failure and payment failure
 * send Keys.errJson with codes 5, 4 and 6.
 */
package com.ixriza.android.Shadang.extensions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.xmxgame.pay.PayInfo;
import com.xmxgame.pay.TVPayment;

import org.json.JSONException;
import org.json.JSONObject;

public class ShafaPayFunction extends WeChatFun {
	@Override
	public FREObject doCall(FREContext ctx, FREObject[] args) {
		
		super.doCall(ctx, args);
		
		String title = getString(args, 0);  //title
		// A non-numeric amount such as "abc" makes Double.valueOf throw NumberFormatException;
		// "9.9" becomes 9.9.
		double amount= Double.valueOf(getString(args, 1));  //amount
		getString(args, 2);  
		String qq= getString(args, 3);  
		String phone= getString(args, 4);  
		String Receiving= getString(args, 5);  
		String extraData = getString(args, 6);
	    
		PayInfo info = new PayInfo();
		
		JSONObject customData = new JSONObject();

		try {
			// extraData becomes {"data": extraData}, which is set as the order's custom data.
			customData.put("data", extraData);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	    info.setCustomData(customData);
	    info.setName(title);
	    info.setQuantity(1);
	    info.setPrice(amount);

	    info.setExtras(Receiving, qq, phone);
	    TVPayment.create(info, new TVPayment.Callback() {
	        @Override
	        public void onStatusChanged(int status, PayInfo data) {
	            // Status 1 only logs; statuses not listed send no event.
	            switch (status) {
	                case -1:
	                    Keys.myDebug("pay", "订单取消: 订单号 "+data.getCallbackOrderID());
	                    Keys.vbc.dispatchEvent("onSendResult", Keys.errJson(Keys.PAY_Cancel, "取消"));
	                	 
	                    break;
	                case 1:
	                    Keys.myDebug("pay", "订单创建成功 "+data.getCallbackOrderID());
	                    break;
	                case 2:
	                    Keys.myDebug("pay", "订单创建失败");
		           	     Keys.vbc.dispatchEvent("onSendResult", Keys.errJson(Keys.PAY_Param, "订单创建失败"));
	                    break;
	                case 11:
	                    Keys.myDebug("pay", "支付成功 订单号"+data.getCallbackOrderID());
	                    //返回格式:{"success":1,"errCode":0,"Out_trade_no":"订单号"}，失败时格式见Keys.errJson
	           	     	Keys.vbc.dispatchEvent("onSendResult", String.format("{\"success\":1,\"errCode\":0,\"Out_trade_no\":\"%s\"}",data.getCallbackOrderID()));
	                    break;
	                case 12:
	                    Keys.myDebug("pay", "支付失败 订单号 "+data.getCallbackOrderID());
	           	     	Keys.vbc.dispatchEvent("onSendResult", Keys.errJson(Keys.PAY_Error, "支付失败"));
	                    break;
	            }
	        }
	    });
		
		boolean success = true;
		
		return fromBoolean(success);
	}


}
