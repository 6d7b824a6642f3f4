/*
 * Gives the AIR app the logged-in user's base info, read straight from the user center's content
 * provider when the provider has a row. When it has none and the caller asked to log in, it clears
 * Keys.payedTask and starts BftvAuthActivity, whose result comes later as an onSendResult event.
 * In that case the value returned now is the provider's failure JSON. When there is no row and no
 * login was asked for, it returns a success JSON with every field empty.
 */
package com.ixriza.android.Shadang.extensions;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class BftvAuthFunction extends WeChatFun
{
	private Boolean _bisauth;

	@Override
	public FREObject doCall(FREContext freContext, FREObject[] freObjects)
	{
		super.doCall(freContext, freObjects);

		Boolean bLogin = this.getBoolean(freObjects, 0);

		// getBaseUserInfo sets this flag to true only when the provider gives a row, so it must be
		// reset before each call.
		_bisauth = false;
		Keys.myDebug("auth", "0:");
		String szJson = getBaseUserInfo();
		Keys.myDebug("auth", "1:");
		if (!_bisauth)
		{
			if (bLogin)
			{
				Keys.payedTask = false;
				Intent intent = new Intent();
				intent.setClass(view, BftvAuthActivity.class);
				view.startActivity(intent);
				Keys.myDebug("auth", "2:" + szJson);
			}
			else
				szJson = "{\"success\":1,\"func\":\"auth\",\"uid\":\"\",\"uname\":\"\",\"nickname\":\"\",\"avatar\":\"\",\"token\":\"\" }";
		}
		return fromString(szJson);
	}

	private String getBaseUserInfo()
	{
		String szjson = "{\"success\":0}";
		Context aContext = view.getApplicationContext();
		Uri lUri = Uri.parse("content://com.mineza.fui.usercenter.content.provider.UserCenterContentProvider/query/baseInfo");
		Cursor lCursor = aContext.getContentResolver().query(lUri, null, null, null, null);
		if (lCursor == null)
			return null;
		if (lCursor.moveToFirst())
		{
			String szuid = lCursor.getString(lCursor.getColumnIndex("uid"));
			String szuname = lCursor.getString(lCursor.getColumnIndex("user_name"));
			String sztoken = lCursor.getString(lCursor.getColumnIndex("user_token"));
			String sznick = lCursor.getString(lCursor.getColumnIndex("nick_name"));
			String szavatar = lCursor.getString(lCursor.getColumnIndex("avatar"));
			// Column names differ from the JSON keys: user_name becomes uname, nick_name becomes
			// nickname and user_token becomes token. The string is also cached in Keys.userInfo,
			// which BftvPayActivity later inserts unquoted as a JSON object.
			szjson = "{\"success\":1,\"func\":\"auth\",\"uid\":\"" + Keys.jsonText(szuid) + "\",\"uname\":\"" + Keys.jsonText(szuname) + "\",\"nickname\":\"" + Keys.jsonText(sznick) + "\",\"avatar\":\"" + Keys.jsonText(szavatar) + "\",\"token\":\"" + Keys.jsonText(sztoken) + "\"}";
			Keys.userInfo = szjson;
			_bisauth = true;
			lCursor.close();
		}
		lCursor.close();
		return szjson;
	}
}
