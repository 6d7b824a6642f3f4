/*
 * Native extension entry point: each createContext builds a new ShadangExtensionContext and keeps
 * the latest one, which dispose then disposes.
 */
package com.ixriza.android.Shadang.extensions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class ShadangExtension implements FREExtension{
	protected ShadangExtensionContext context=null;
	@Override
	public FREContext createContext(String name) {
		Keys.myDebug("ane","createContext");
		context = new ShadangExtensionContext();
		return context;
	}

	@Override
	public void dispose() {
		Keys.myDebug("ane","dispose");
		// Null if no context was ever created.
		if(context!=null){
			context.dispose();
		}
	}

	@Override
	public void initialize() {
		Keys.myDebug("ane","initialize");
	
	}

}
