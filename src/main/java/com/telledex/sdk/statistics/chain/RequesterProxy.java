/*
 * Builds a requester chain from a chain number and a type, then forwards execute to its head.
 * Chain one runs a single requester. Chain two runs StartRequest and then the chosen event or
 * crash requester. Chain three runs start, event and crash in that order. Only StartRequest
 * receives the listener.
 */
package com.telledex.sdk.statistics.chain;

import android.content.Context;

public class RequesterProxy extends Requester {
	
	public static final int TYPE_START=1,TYPE_EVENT=2,TYPE_CRASH=3;
	
	public static final int CHAIN_ONE=1,CHAIN_TWO=2,CHAIN_THREE=3;
	
	private Requester mRequester;
	
	public RequesterProxy(Context context, int chain, int type) {
		this(context, chain, type, null);
	}
	
	public RequesterProxy(Context context, int chain, int type, OnFinishListener listener) {
		super(context);
		factory(context, chain, type, listener);
	}
	
	private void factory(Context context, int chain, int type, OnFinishListener listener) {
		// 通过类型构造请求链
		if ( chain == CHAIN_ONE ) {
			doRequestOne(type, listener);
		} else if ( chain == CHAIN_TWO ) {
			doRequestTwo(type, listener);
		} else if ( chain == CHAIN_THREE ) {
			doRequestThree(listener);
		}
	}
	
	@SuppressWarnings("incomplete-switch")
	private void doRequestOne(int type, OnFinishListener listener) {
		switch ( type ) {
			case TYPE_START: mRequester = new StartRequest(mContext, listener, 0); break;
			case TYPE_EVENT: mRequester = new EventRequest(mContext); break;
			case TYPE_CRASH: mRequester = new CrashRequest(mContext); break;
		}
	}
		
	@SuppressWarnings("incomplete-switch")
	private void doRequestTwo(int type, OnFinishListener listener) {
		// Only TYPE_EVENT and TYPE_CRASH are handled; TYPE_START leaves mRequester null.
		switch ( type ) {
			case TYPE_EVENT: mRequester = new StartRequest(mContext, listener, 0).setSuccessor(new EventRequest(mContext)); break;
			case TYPE_CRASH: mRequester = new StartRequest(mContext, listener, 0).setSuccessor(new CrashRequest(mContext)); break;
		}
	}
	
	private void doRequestThree(OnFinishListener listener) {
		// 启动 -> 事件 -> 崩溃
		mRequester = new StartRequest(mContext, listener, 0)
				.setSuccessor(new EventRequest(mContext)
						.setSuccessor(new CrashRequest(mContext)));
	}

	@Override
	public void execute() {
		// mRequester stays null for a chain outside 1 to 3 or an unhandled type, and this call
		// then throws NullPointerException.
		mRequester.execute();
	}
}
