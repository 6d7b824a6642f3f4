package com.ixriza.android.Shadang.extensions;

import android.util.Log;

import com.tencent.mm.sdk.openapi.IWXAPI;

public class Keys {
	public static int isDebug = 1;
	/**
	 * Logs through android.util.Log only while isDebug is 1; any other value silences every call.
	 */
	public static void myDebug(String tag, String szLine){
		if(isDebug==1) {
			Log.i(tag, szLine);
		}
	}
	public static ShadangExtensionContext vbc;

	public static IWXAPI api; // WeChat API, created once by AppRegister
	public static String WX_APP_ID = "wx0000000000000000"; // placeholder: put the app's own WeChat AppID here
	
	
	public static Boolean payedTask = false;//是否有付款完成后待处理的事宜
	public static String szplatform;
	 public static String userInfo; //用户注册信息，当前用户信息都在其中  sha用
	//形似{entrance:xxx,version:2.0,sys:android,channel:bftv,account:xxx,nickname:xxx,logo:xxx,age:22,address:广东广州,gender:0}
	
	//错误码
	 public static int PAY_Param=4;//参数错误或缺失
	 public static int PAY_Cancel=5;//取消支付
	 public static int PAY_Error=6;//支付失败
	
	 /**
	  * The description is inserted without escaping, so a quote or backslash in szDesc yields
	  * malformed JSON.
	  */
	 public static String errJson(int nCode, String szDesc){
		 String responseString = String.format("{\"success\":0,\"ErrCode\":%d, \"ErrStr\":\"%s\"}",nCode,szDesc);
		 return responseString;
	 }
	
	 /**
	  * szValue as the text inside a JSON string's quotes: quotes, backslashes and control characters
	  * escaped, anything else as it is; null gives null, as %s writes it.
	  */
	 public static String jsonText(String szValue){
		 StringBuilder text = new StringBuilder();
		 for (char c : String.valueOf(szValue).toCharArray()) {
			 if (c == '"' || c == '\\')
				 text.append('\\').append(c);
			 else if (c < 0x20)
				 text.append(String.format("\\u%04x", (int) c));
			 else
				 text.append(c);
		 }
		 return text.toString();
	 }

	 public static int AUTH_ActivityGetdata=7;//触发认证流程，但是activity返回了空数据
	
	
	 public static int INIT_initError=8;
	
	 public static int AUTH_Cancel=15;
}
