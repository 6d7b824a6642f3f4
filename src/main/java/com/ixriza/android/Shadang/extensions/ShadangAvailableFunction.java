/*
 * Tells ActionScript whether a given package is installed on the device, returning a boolean. With
 * no argument it checks the Dangbei market package.
 */
package com.ixriza.android.Shadang.extensions;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class ShadangAvailableFunction extends WeChatFun {
	@Override
	public FREObject doCall(FREContext ctx, FREObject[] args) {
		super.doCall(ctx, args);

		Boolean brc = false;
		String szpackname="com.dangbeimarket";//默认检查当贝市场
		if(args.length>0){
			szpackname = getString(args, 0);
		}
		if(available(szpackname)){
			brc= true;
			Keys.myDebug("ane", szpackname+" is install");
		}

		return fromBoolean(brc);
	}
	
	protected Boolean available(String szpackname){
		Boolean isInstalled = false;
		try{
			Keys.myDebug("ane", "pack find:"+szpackname);
			// getPackageInfo throws NameNotFoundException for an absent package, so reaching the
			// next line means the package is installed; the exception only gets logged and false
			// is returned.
			PackageInfo packageInfo = view.getPackageManager().getPackageInfo(szpackname,0);
			Keys.myDebug("ane", "pack found:"+String.valueOf(packageInfo.versionCode));
			isInstalled = true; 
		}
		catch (PackageManager.NameNotFoundException e){
			Keys.myDebug("ane", "pack find Exception:"+e.getMessage());
		}
		
		return isInstalled;
	}
}
