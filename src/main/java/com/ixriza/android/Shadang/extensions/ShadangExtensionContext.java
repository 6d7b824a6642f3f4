/*
 * Maps ActionScript function names to their Java handlers and sends native results back as
 * asynchronous status events.
 */
package com.ixriza.android.Shadang.extensions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class ShadangExtensionContext extends FREContext {
	
	@Override
	public void dispose() {
		Log.i("ane", "dispose");
		
	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		// Builds a fresh map of new handler instances on each call.
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		Log.i("ane", "map");
				
		functionMap.put("sha_init", new ShaInitFunction());
		functionMap.put("sha_pay", new ShafaPayFunction());
		functionMap.put("dang_pay", new DangbeiPayFunction());
		functionMap.put("shadang_available", new ShadangAvailableFunction());
		functionMap.put("coocaa_pay", new CoocaaPayFunction());
		functionMap.put("bftv_auth", new BftvAuthFunction());
		functionMap.put("bftv_pay", new BftvPayFunction());//暴风
		return functionMap;
	}
	
	public void dispatchEvent(String szEvent, String szInfo){
		Keys.myDebug(szEvent, szInfo);
		// szEvent becomes the StatusEvent code and szInfo its level. The pay callbacks use code
		// onSendResult with a JSON string as the level.
		dispatchStatusEventAsync(szEvent,szInfo);
	}

}
