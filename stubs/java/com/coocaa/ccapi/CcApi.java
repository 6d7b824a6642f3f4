package com.coocaa.ccapi;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Coocaa TV payment SDK (a billing service, not here). purchase answers for the
 * order's trade id with the user's answer, which is unpaid (1). Only a test's own call to
 * answerWith changes that answer.
 */
public class CcApi {
	public interface PurchaseCallBack {
		void pBack(int resultstatus, String tradeid, String uslever, String resultmsg, double balance,
				String purchWay, String order_Adress);
	}

	private static int answer = 1;

	public CcApi(Context context) {
	}

	public void purchase(OrderData order, PurchaseCallBack callBack) {
		Log.i("CcApi", "order " + order.tradeId + " of " + order.appcode + ": " + order.productName
				+ " (" + order.productType + "), " + order.amount + " yuan, " + order.specialType);
		callBack.pBack(answer, order.tradeId, null, answer == 0 ? "paid" : "unpaid", 0, null, null);
	}

	/** Tests only: the user's answer to the next orders (0 paid, 1 unpaid, others failed). */
	public static void answerWith(int status) {
		answer = status;
	}
}
