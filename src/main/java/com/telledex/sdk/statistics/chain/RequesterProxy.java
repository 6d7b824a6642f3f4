package com.telledex.sdk.statistics.chain;

import android.content.Context;

public class RequesterProxy extends Requester {
	
	public static final int I_type_1=1,I_type_2=2,I_type_3=3;
	
	public static final int I_chain_1=1,I_chain_2=2,I_chain_3=3;
	
	private Requester mRequester;
	
	public RequesterProxy(Context context, int chain, int type) {
		this(context, chain, type, null);
	}
	
	/**
	 * The listener is given only to the StartRequest that factory creates; the proxy itself gets
	 * none.
	 */
	public RequesterProxy(Context context, int chain, int type, OnFinishListener OnFinishListener) {
		super(context);
		factory(context, chain, type, OnFinishListener);
	}
	
	private void factory(Context context, int chain, int type, OnFinishListener OnFinishListener) {
		// 通过类型构造请求链
		if ( chain == I_chain_1 ) {
			doRequestOne(type, OnFinishListener);
		} else if ( chain == I_chain_2 ) {
			doRequestTwo(type, OnFinishListener);
		} else if ( chain == I_chain_3 ) {
			doRequestThree(OnFinishListener);
		}
	}
	
	@SuppressWarnings("incomplete-switch")
	private void doRequestOne(int type, OnFinishListener OnFinishListener) {
		switch ( type ) {
			// The listener reaches only StartRequest; EventRequest and CrashRequest are built
			// without it.
			case I_type_1: mRequester = new StartRequest(mContext, OnFinishListener, 0); break;
			case I_type_2: mRequester = new EventRequest(mContext); break;
			case I_type_3: mRequester = new CrashRequest(mContext); break;
		}
	}
		
	@SuppressWarnings("incomplete-switch")
	private void doRequestTwo(int type, OnFinishListener OnFinishListener) {
		// Only I_type_2 and I_type_3 are handled; I_type_1 leaves mRequester null.
		switch ( type ) {
			case I_type_2: mRequester = new StartRequest(mContext, OnFinishListener, 0).setSuccessor(new EventRequest(mContext)); break;
			case I_type_3: mRequester = new StartRequest(mContext, OnFinishListener, 0).setSuccessor(new CrashRequest(mContext)); break;
		}
	}
	
	/**
	 * All three requesters run in the order start, event, crash.
	 */
	private void doRequestThree(OnFinishListener OnFinishListener) {
		// 启动 -> 事件 -> 崩溃
		mRequester = new StartRequest(mContext, OnFinishListener, 0)
				.setSuccessor(new EventRequest(mContext)
						.setSuccessor(new CrashRequest(mContext)));
	}

	@Override
	public void execute() {
		mRequester.execute();
	}
}
