/*
 * Sends a purchase to the Coocaa payment API, building an OrderData from six AIR arguments: app
 * code, product name, product type, notify URL, trade id and amount in cents. The call returns
 * true right after api.purchase is issued. The outcome arrives through the PurchaseCallBack, which
 * dispatches an onSendResult event for every status.
 */
package com.ixriza.android.Shadang.extensions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.coocaa.ccapi.CcApi;
import com.coocaa.ccapi.OrderData;

public class CoocaaPayFunction extends WeChatFun
{
	private CcApi api;

	@Override
	public FREObject doCall(FREContext freContext, FREObject[] freObjects)
	{
		super.doCall(freContext, freObjects);
		String appId = this.getString(freObjects, 0);
		String title = this.getString(freObjects, 1);
		String productType = this.getString(freObjects, 2);
		String notify_url = this.getString(freObjects, 3);
		String orderId = this.getString(freObjects, 4);
		int amount = this.getInt(freObjects, 5);

		api = new CcApi(view);
		OrderData order = new OrderData();
		//设置应用app code
		order.setappcode(appId);
		//设置产品名称
		order.setProductName(title);
		//设置产品类型
		Keys.myDebug("CoocaaPay", productType);
		order.setProductType(productType);
		//设置特殊字段
		String SpecialType = "{\"notify_url\":\"" + notify_url + "\"}";
		Keys.myDebug("CoocaaPay", SpecialType);
		order.setSpecialType(SpecialType);
		//设置订单号
		order.setTradeId(orderId);
		// The amount arrives in cents and is sent in whole units, so 1999 becomes 19.99.
		order.setamount(amount * 1.0 / 100);
		CcApi.PurchaseCallBack pB = new CcApi.PurchaseCallBack()
		{
			public void pBack(int resultstatus, String tradeid, String uslever, String resultmsg, double balance, String purchWay, String order_Adress)
			{
				// Status 0 is success and echoes the trade id as Out_trade_no. Status 1 is a
				// failure and any other value is an exception; both are sent as PAY_Error with
				// different messages.
				if (resultstatus == 0)
				{
					Keys.myDebug("pay", "支付成功 " + "订单号" + tradeid);
					String jsonStr = String.format("{\"success\":1,\"errCode\":0,\"Out_trade_no\":\"%s\"}", tradeid);
					Keys.vbc.dispatchEvent("onSendResult", jsonStr);
				}
				else if (resultstatus == 1)
				{
					Keys.myDebug("pay", "支付失败 " + "订单号 " + tradeid);
					String jsonStr = Keys.errJson(Keys.PAY_Error, "支付失败");
					Keys.vbc.dispatchEvent("onSendResult", jsonStr);
				}
				else
				{
					Keys.myDebug("pay", "支付失败 " + "订单号 " + tradeid);
					String jsonStr = Keys.errJson(Keys.PAY_Error, "支付异常");
					Keys.vbc.dispatchEvent("onSendResult", jsonStr);
				}
			}
		};
		api.purchase(order, pB);

		boolean success = true;
		return fromBoolean(success);
	}
}
