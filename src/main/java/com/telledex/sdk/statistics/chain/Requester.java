/*
 * Base of a chain of requests. Each requester holds an optional successor that it runs after its
 * own work, plus a context, a listener and a Handler tied to the constructing thread's Looper so
 * that subclasses can post work back to that thread.
 */
package com.telledex.sdk.statistics.chain;

import android.content.Context;
import android.os.Handler;

public abstract class Requester {
	public interface OnFinishListener {
		public void onFinish(Context context, int pos, Object result);
	}
	protected Context mContext;
	private Requester mSuccessor;
	protected Handler mHandler;
	protected OnFinishListener mOnFinishListener;
	
	public Requester(Context context) {
		this(context, null);
	}
	
	public Requester(Context context, OnFinishListener listener) {
		mContext = context;
		mHandler = new Handler();
		mOnFinishListener = listener;
	}
	
	// 设置传递对象
	public Requester setSuccessor(Requester successor) {
		mSuccessor = successor;
		// Returns the receiver rather than the successor, so nested calls build a chain from the
		// head outward.
		return this;
	}
	
	// 获取传递的对象
	public Requester getSuccessor() {
		return mSuccessor;
	}
	
	public abstract void execute();
}
