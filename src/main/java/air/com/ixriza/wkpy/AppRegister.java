/*
 * Broadcast receiver that creates the shared Keys.api from the receiving context if it is still
 * null, then registers Keys.WX_APP_ID with it on every broadcast.
 */
package air.com.ixriza.wkpy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixriza.android.Shadang.extensions.Keys;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Keys.myDebug("AppRegister","0");
		if ( Keys.api==null )
		{
			Keys.api = WXAPIFactory.createWXAPI(context, null);
		}
		Keys.api.registerApp(Keys.WX_APP_ID);
	}
}
