/*
 * Starts a Dangbei payment by clearing Keys.payedTask and launching DangbeiPayActivity with the
 * product id, order id and extra data from the AIR app. It returns true at once, and the result
 * comes later as an onSendResult event.
 */
package com.ixriza.android.Shadang.extensions;

import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class DangbeiPayFunction extends WeChatFun
{
	@Override
	public FREObject doCall(FREContext context, FREObject[] args)
	{
		super.doCall(context, args);
		String PID = this.getString(args, 0);
		String custOrderId = this.getString(args, 1);
		String extraData = this.getString(args, 2);

		Keys.payedTask = false;
		Intent intent = new Intent();
		intent.setClass(view, DangbeiPayActivity.class);
		intent.putExtra("PID", PID);
		intent.putExtra("custOrderId", custOrderId);
		intent.putExtra("extraData", extraData);
		view.startActivity(intent);
		boolean success = true;
		Keys.myDebug("pay", "4:" + String.valueOf(success));
		return fromBoolean(success);
	}
}
