/*
 * Starts the TVPayment SDK with the app key and secret passed from ActionScript, using the base
 * class's view for the application, then returns true.
 */
package com.ixriza.android.Shadang.extensions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.xmxgame.pay.TVPayment;

public class ShaInitFunction  extends WeChatFun {
	@Override
	public FREObject doCall(FREContext ctx, FREObject[] args) {

		Boolean success = false;
		super.doCall(ctx, args);

		String AppKey = getString(args, 0);
		String AppSecret = getString(args, 1);  
		TVPayment.init(view.getApplication(), AppKey, AppSecret);
		success = true;
		return fromBoolean(success);
	}
}
