/*
 * Handles a broadcast by making sure the shared WeChat API handle exists and registering the app
 * id on it.
 */
package air.air.zjFunc.IChildandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixriza.android.Shadang.extensions.Keys;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {
	@Override
    public void onReceive(Context context, Intent intent) {
		Keys.myDebug("AppRegister", "0");
		// An existing handle is reused, so repeated broadcasts only register again.
		if(Keys.api == null){
			Keys.api = WXAPIFactory.createWXAPI(context, null);
		}
        // 将该app注册到微信
		Keys.api.registerApp(Keys.WX_APP_ID);
    }
}
