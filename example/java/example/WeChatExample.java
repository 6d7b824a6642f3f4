package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.ixriza.android.Shadang.extensions.Keys;
import com.ixriza.android.Shadang.extensions.ShadangExtension;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Example, no test: does WeChat's part for the five app packages under Robolectric, after the
 * extension is loaded and one of its functions called, as in the app. It sends WeChat's refresh
 * broadcast through Android, so that the manifest's AppRegister receivers get it, then starts each
 * package's WXPayEntryActivity with a response or request in the intent's extras, and prints the
 * events.
 * Run: mvn -q -P example test -Dtest=WeChatExample
 */
@RunWith(RobolectricTestRunner.class)
public class WeChatExample {
	/**
	 * Each package has its own AppRegister and wxapi.WXPayEntryActivity, loaded by name.
	 */
	private static final String[] APPS = { "air.air.zjFunc.IChildandroid", "air.com.ixriza.wkpy", "air.com.ixriza.wk123",
			"air.com.ixriza.iPhonics", "air.com.ixriza.iEnglish" };

	@Test
	public void run() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FREContext context = new ShadangExtension().createContext("");
		context.attach(activity, (code, level) -> System.out.println("  event " + code + ": " + level));
		// Any function call makes this context Keys.vbc. Without it the entry activities have no
		// context to send events through.
		context.getFunctions().get("shadang_available").call(context, new FREObject[0]);

		System.out.println("# WeChat's refresh broadcast");
		refresh(activity);
		IWXAPI api = Keys.api;
		System.out.println("# again");
		refresh(activity);
		// The second broadcast registers again but keeps the first Keys.api.
		System.out.println("  same Keys.api: " + (api == Keys.api));

		PayResp paid = new PayResp();
		paid.errCode = 0;
		paid.prepayId = "prepay-1";
		paid.returnKey = "key-1";
		// The "<" shows whether the package escapes values. Two of the five put it in the XML as
		// is.
		paid.extData = "a<b";
		PayResp cancelled = new PayResp();
		cancelled.errCode = -2; // the user cancelled
		cancelled.errStr = "cancelled";
		SendAuth.Resp login = new SendAuth.Resp();
		login.code = "code-1";
		login.state = "state-1";
		login.url = "http://wx.example/login?a=1&b=2";
		BaseReq request = new BaseReq();
		for (String app : APPS) {
			System.out.println("\n# " + app);
			enter(app, paid);
			enter(app, cancelled);
			enter(app, login);
			enter(app, request);
		}

		System.out.println("\n# with Keys.vbc null");
		// With no context, no event is printed, but the entry activity still finishes.
		Keys.vbc = null;
		enter(APPS[0], paid);
	}

	private static void refresh(Activity activity) {
		// Sent through Android so that the manifest's receivers get it. idle then runs them on the
		// main looper.
		activity.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
		shadowOf(Looper.getMainLooper()).idle();
		// Each registration logs under WXAPI.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WXAPI")) {
			System.out.println("  " + item.msg);
		}
		ShadowLog.clear();
	}

	/** WeChat's part: starts the app's entry activity with the response or request in its extras. */
	private static void enter(String app, Object message) throws Exception {
		Bundle extras = new Bundle();
		if (message instanceof BaseResp) {
			((BaseResp) message).toBundle(extras);
		} else {
			((BaseReq) message).toBundle(extras);
		}
		String name = app + ".wxapi.WXPayEntryActivity";
		System.out.println(message.getClass().getSimpleName() + ":");
		@SuppressWarnings("unchecked")
		Class<? extends Activity> entry = (Class<? extends Activity>) Class.forName(name);
		Activity activity = Robolectric.buildActivity(entry, new Intent().setClassName(app, name).putExtras(extras)).setup().get();
		System.out.println("  finished: " + activity.isFinishing());
	}
}
