package com.xmxgame.pay;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Shafa market's TV payment SDK (a billing service, not here). create reports 2
 * before init; after it, the order gets an id (1) and the user's answer, which is unpaid (12).
 * Only a test's own call to answerWith changes that answer.
 */
public class TVPayment {
	public interface Callback {
		void onStatusChanged(int status, PayInfo data);
	}

	private static String appKey;
	private static int answer = 12;
	private static int orders = 0;

	public static void init(Context context, String appKey, String appSecret) {
		TVPayment.appKey = appKey;
	}

	public static void create(PayInfo info, Callback callback) {
		if (appKey == null) {
			callback.onStatusChanged(2, info);
			return;
		}
		info.callbackOrderID = appKey + "-" + (++orders);
		Log.i("TVPayment", "order " + info.callbackOrderID + ": " + info.name + " x" + info.quantity
				+ ", " + info.price + " yuan, " + info.customData);
		callback.onStatusChanged(1, info);
		callback.onStatusChanged(answer, info);
	}

	/** Tests only: the user's answer to the next orders (11 paid, 12 unpaid, -1 cancelled). */
	public static void answerWith(int status) {
		answer = status;
	}
}
