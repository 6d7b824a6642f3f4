/*
 * Tests the extension's seven functions through the context's function map, as a caller would.
 * loadExtension resets static state that earlier tests could leave behind: the TVPayment, CcApi
 * and DangBeiPayActivity answers, the user center's sign-in and Keys.userInfo. It then registers
 * the user-center provider and the launcher's remote service and loads the extension on a fresh
 * Activity whose listener collects events. call wraps Java values as FREObjects, and result checks
 * for exactly one onSendResult event and parses its JSON. dangPay, bftvAuthWithNobodySignedIn and
 * bftvPay play Android's part for functions that start activities.
 */
package com.ixriza.android.Shadang.extensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.coocaa.ccapi.CcApi;
import com.dangbei.dangbeipaysdknew.DangBeiPayActivity;
import com.mineza.fui.launcher.RemoteServiceBinder;
import com.mineza.fui.usercenter.content.provider.UserCenterContentProvider;
import com.xmxgame.pay.TVPayment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TargetSdkContextImpl.class)
public class ShadangExtensionTest {
	private Activity activity;
	private FREContext context;
	private Map<String, FREFunction> functions;
	private final List<String> events = new ArrayList<>();

	@Before
	public void loadExtension() {
		TVPayment.init(null, null, null);
		// The answers 12, 1 and 0 are the ones these tests expect to be reported as unpaid,
		// PAY_Error; a test that needs another answer sets it before calling.
		TVPayment.answerWith(12);
		CcApi.answerWith(1);
		DangBeiPayActivity.answerWith(0);
		UserCenterContentProvider.signOut();
		// Keys.userInfo is static; clearing it keeps a user from an earlier test out of bftv_auth
		// and bftv_pay.
		Keys.userInfo = null;
		Robolectric.buildContentProvider(UserCenterContentProvider.class).create("com.mineza.fui.usercenter.content.provider.UserCenterContentProvider");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.mineza.fui.launcher.remoteservice"), new ComponentName("com.mineza.fui.launcher", "RemoteService"), new RemoteServiceBinder());
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		ShadangExtension extension = new ShadangExtension();
		extension.initialize();
		context = extension.createContext("");
		context.attach(activity, (code, level) -> events.add(code + " " + level));
		functions = context.getFunctions();
	}

	/**
	 * Chooses the FREObject factory by Java type: Integer, then Boolean, else a cast to String, so
	 * any other argument type throws ClassCastException.
	 */
	private FREObject call(String name, Object... args) {
		FREObject[] objects = new FREObject[args.length];
		for (int i = 0; i < args.length; i++) {
			objects[i] = args[i] instanceof Integer ? FREObject.newObject((Integer) args[i])
					: args[i] instanceof Boolean ? FREObject.newObject((Boolean) args[i]) : FREObject.newObject((String) args[i]);
		}
		return functions.get(name).call(context, objects);
	}

	/** The json of the one onSendResult event that came since the last look. */
	private JSONObject result() throws Exception {
		assertEquals(events.toString(), 1, events.size());
		String event = events.remove(0);
		assertTrue(event, event.startsWith("onSendResult "));
		// Strips the event code and its space, leaving the level, which holds the JSON result.
		return new JSONObject(event.substring("onSendResult ".length()));
	}

	private FREObject shaPay() {
		return call("sha_pay", "Lesson", "12.5", "", "10001", "13800000000", "Li Lei", "lesson=1");
	}

	@Test
	public void loadingGivesTheSevenFunctionsUnderTheirNames() {
		assertEquals(new HashSet<>(Arrays.asList("sha_init", "sha_pay", "dang_pay", "shadang_available", "coocaa_pay", "bftv_auth", "bftv_pay")), functions.keySet());
	}

	@Test
	public void shaPayIsRefusedBeforeShaInitAndAnsweredUnpaidAfterIt() throws Exception {
		// Before sha_init the call still returns true; the refusal arrives as an event with
		// ErrCode PAY_Param.
		assertTrue(shaPay().getAsBool());
		assertEquals(Keys.PAY_Param, result().getInt("ErrCode"));

		assertTrue(call("sha_init", "key", "secret").getAsBool());
		assertTrue(shaPay().getAsBool());
		assertEquals(Keys.PAY_Error, result().getInt("ErrCode"));
		// The log shows the price passed on as 12.5 yuan and the last argument wrapped as the data
		// field of a JSON object.
		assertTrue(ShadowLog.getLogsForTag("TVPayment").get(0).msg.contains("12.5 yuan, {\"data\":\"lesson=1\"}"));
	}

	@Test
	public void shafaPaidAndCancelledAnswers() throws Exception {
		call("sha_init", "key", "secret");
		TVPayment.answerWith(11);
		shaPay();
		JSONObject paid = result();
		assertEquals(1, paid.getInt("success"));
		// With answer 11 the order number is expected to start with key-, matching the key passed
		// to sha_init above.
		assertTrue(paid.getString("Out_trade_no").startsWith("key-"));

		TVPayment.answerWith(-1);
		shaPay();
		assertEquals(Keys.PAY_Cancel, result().getInt("ErrCode"));
	}

	/** Does Android's part: runs DangbeiPayActivity, then the Dangbei screen it starts for a result. */
	private Intent dangPay() {
		assertTrue(call("dang_pay", "PID-7", "order-1", "extra").getAsBool());
		// The function starts DangbeiPayActivity from activity, and that activity in turn starts
		// the Dangbei screen for a result.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(DangbeiPayActivity.class.getName(), started.getComponent().getClassName());
		ActivityController<DangbeiPayActivity> controller = Robolectric.buildActivity(DangbeiPayActivity.class, started).setup();
		Activity dangbei = controller.get();
		ShadowActivity.IntentForResult forResult = shadowOf(dangbei).getNextStartedActivityForResult();
		// The screen is built from the requested intent, so the result it sets, chosen by
		// DangBeiPayActivity.answerWith, can be read back.
		Activity screen = Robolectric.buildActivity(DangBeiPayActivity.class, forResult.intent).setup().get();
		// covered by the screen, then back: the answer comes after onRestart, before onResume
		controller.pause().stop().restart();
		shadowOf(dangbei).receiveResult(forResult.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		controller.resume();
		// Idling runs what is queued on the main looper before the check that the activity
		// finished.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dangbei.isFinishing());
		// Returns the screen's intent so tests can check the order fields passed to it.
		return forResult.intent;
	}

	@Test
	public void dangPayStartsTheDangbeiScreenWithTheOrderAndReportsItsUnpaidAnswer() throws Exception {
		Intent screen = dangPay();
		assertEquals(DangBeiPayActivity.class.getName(), screen.getComponent().getClassName());
		assertEquals("PID-7", screen.getStringExtra("PID"));
		assertEquals("order-1", screen.getStringExtra("order"));
		assertEquals("extra", screen.getStringExtra("extra"));
		assertEquals(Keys.PAY_Error, result().getInt("ErrCode"));
	}

	@Test
	public void dangbeiPaidAnswerGivesTheOrder() throws Exception {
		DangBeiPayActivity.answerWith(1);
		dangPay();
		JSONObject paid = result();
		assertEquals(1, paid.getInt("success"));
		assertEquals("order-1", paid.getString("Out_trade_no"));
	}

	private FREObject coocaaPay() {
		// 1990 is an int, so call wraps it as an Integer; the CcApi log check expects it divided
		// by 100, as 19.9 yuan.
		return call("coocaa_pay", "app", "Lesson", "1", "http://pay.example/notify", "order-3", 1990);
	}

	@Test
	public void coocaaPayOrdersTheAmountInYuanAndReportsItsUnpaidAnswer() throws Exception {
		assertTrue(coocaaPay().getAsBool());
		assertTrue(ShadowLog.getLogsForTag("CcApi").get(0).msg.contains("19.9 yuan, {\"notify_url\":\"http://pay.example/notify\"}"));
		JSONObject unpaid = result();
		assertEquals(Keys.PAY_Error, unpaid.getInt("ErrCode"));
		assertEquals("支付失败", unpaid.getString("ErrStr"));
	}

	@Test
	public void coocaaPaidAndFailedAnswers() throws Exception {
		CcApi.answerWith(0);
		coocaaPay();
		JSONObject paid = result();
		assertEquals(1, paid.getInt("success"));
		assertEquals("order-3", paid.getString("Out_trade_no"));

		CcApi.answerWith(2);
		coocaaPay();
		JSONObject failed = result();
		assertEquals(Keys.PAY_Error, failed.getInt("ErrCode"));
		// Unpaid answer 1 and failed answer 2 share the PAY_Error code but carry different ErrStr
		// texts.
		assertEquals("支付异常", failed.getString("ErrStr"));
	}

	private void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(activity.getPackageManager()).installPackage(info);
	}

	@Test
	public void shadangAvailableTellsWhetherThePackageIsInstalled() {
		install("com.example.market");
		// A named package is checked as given; with no argument com.dangbeimarket is checked,
		// false until that package is installed.
		assertTrue(call("shadang_available", "com.example.market").getAsBool());
		assertFalse(call("shadang_available", "com.example.absent").getAsBool());
		assertFalse(call("shadang_available").getAsBool());
		install("com.dangbeimarket");
		assertTrue(call("shadang_available").getAsBool());
	}

	@Test
	public void bftvAuthGivesTheSignedInUserAtOnce() throws Exception {
		// The nickname holds quotes and a backslash, so the test shows they survive into the JSON
		// and back.
		UserCenterContentProvider.signIn("u-1", "lilei", "token-1", "Lei \"Li\" \\o/", "avatar-1");
		JSONObject user = new JSONObject(call("bftv_auth", true).getAsString());
		assertEquals("u-1", user.getString("uid"));
		assertEquals("Lei \"Li\" \\o/", user.getString("nickname"));
		assertEquals("token-1", user.getString("token"));
		// Keys.userInfo is parsed and re-serialised like the returned string, so the two JSON
		// results are compared rather than their raw text.
		assertEquals(user.toString(), new JSONObject(Keys.userInfo).toString());
		// A signed-in user is answered at once, so no activity is started.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	private ActivityController<BftvAuthActivity> bftvAuthWithNobodySignedIn() throws Exception {
		// With nobody signed in, the immediate return carries success 0 and the real answer comes
		// later as an event.
		assertEquals(0, new JSONObject(call("bftv_auth", true).getAsString()).getInt("success"));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(BftvAuthActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(BftvAuthActivity.class, started).setup();
	}

	@Test
	public void bftvAuthWithNobodySignedInAsksTheUserCenter() throws Exception {
		BftvAuthActivity auth = bftvAuthWithNobodySignedIn().get();
		ShadowActivity.IntentForResult login = shadowOf(auth).getNextStartedActivityForResult();
		assertEquals("com.mineza.fui.usercenter.thirdlogin", login.intent.getAction());
		assertEquals("getBaseUserInfo", login.intent.getStringExtra("purpose"));

		// A result with no intent is ignored: no event, userInfo stays null, and the activity
		// keeps waiting for another answer.
		shadowOf(auth).receiveResult(login.intent, 1003, null);
		assertTrue(events.isEmpty());
		assertNull(Keys.userInfo);
		assertFalse(auth.isFinishing());

		// user_token comes back in the JSON as token and username as uname.
		shadowOf(auth).receiveResult(login.intent, 1003, new Intent().putExtra("uid", "u-2").putExtra("username", "meimei")
				.putExtra("nickname", "Mei \"Mei\" \\o/").putExtra("avatar", "avatar-2").putExtra("user_token", "token-2"));
		JSONObject user = result();
		assertEquals("u-2", user.getString("uid"));
		assertEquals("Mei \"Mei\" \\o/", user.getString("nickname"));
		assertEquals("meimei", user.getString("uname"));
		assertEquals("token-2", user.getString("token"));
		assertEquals(user.toString(), new JSONObject(Keys.userInfo).toString());
		assertTrue(auth.isFinishing());
	}

	@Test
	public void comingBackFromTheUserCenterWithoutALoginCancels() throws Exception {
		ActivityController<BftvAuthActivity> auth = bftvAuthWithNobodySignedIn();
		// Resuming after restart with no result in between counts as returning without a login;
		// the cancel event comes once the looper runs.
		auth.pause().stop().restart().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Keys.AUTH_Cancel, result().getInt("ErrCode"));
		assertTrue(auth.get().isFinishing());
	}

	@Test
	public void aLoginThatComesBackAfterOnRestartIsNotCancelled() throws Exception {
		ActivityController<BftvAuthActivity> auth = bftvAuthWithNobodySignedIn();
		ShadowActivity.IntentForResult login = shadowOf(auth.get()).getNextStartedActivityForResult();
		// A result delivered between restart and resume, the order Android uses, must win over the
		// cancel that a bare resume would produce.
		auth.pause().stop().restart();
		shadowOf(auth.get()).receiveResult(login.intent, 1003, new Intent().putExtra("uid", "u-2"));
		auth.resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("u-2", result().getString("uid"));
		assertTrue(auth.get().isFinishing());
	}

	@Test
	public void bftvAuthWithoutLoginGivesTheEmptyUser() throws Exception {
		JSONObject user = new JSONObject(call("bftv_auth", false).getAsString());
		assertEquals(1, user.getInt("success"));
		assertEquals("", user.getString("uid"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	private ActivityController<BftvPayActivity> bftvPay() {
		assertTrue(call("bftv_pay", "app-key", "http://game.example/paid", "lilei").getAsBool());
		// Builds the activity from the intent bftv_pay started; idling lets queued work finish
		// before the page is read.
		ActivityController<BftvPayActivity> pay = Robolectric.buildActivity(BftvPayActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return pay;
	}

	/** The pay page's script: calls a method of the object that the activity added as "android". */
	private static Object script(Activity pay, String method) throws Exception {
		// Expects the WebView as the first child of the content view, then invokes a one-String
		// method with an empty string.
		WebView page = (WebView) ((ViewGroup) pay.findViewById(android.R.id.content)).getChildAt(0);
		Object android = shadowOf(page).getJavascriptInterface("android");
		return android.getClass().getMethod(method, String.class).invoke(android, "");
	}

	@Test
	public void bftvPayShowsTheQrPageAndClosesUnpaid() throws Exception {
		UserCenterContentProvider.signIn("u-1", "lilei", "token-1", "Lei", "avatar-1");
		// Signing in and calling bftv_auth first fills Keys.userInfo, whose uid the page's
		// userinfo is expected to carry.
		call("bftv_auth", true);
		ActivityController<BftvPayActivity> pay = bftvPay();
		JSONObject page = new JSONObject((String) script(pay.get(), "showToast"));
		assertEquals("u-1", page.getJSONObject("userinfo").getString("uid"));
		assertEquals("http://game.example/paid", page.getString("cburl"));
		// The expected qrurl is computed with the same binder class that loadExtension binds, from
		// the callback url and app key.
		assertEquals(new RemoteServiceBinder().getBackUrl("http://game.example/paid", "app-key"), page.getString("qrurl"));
		assertEquals("lilei", page.getString("wkusername"));

		script(pay.get(), "Back");
		assertTrue(pay.get().isFinishing());
		pay.pause().stop().destroy();
		// The PAY_Cancel event is checked only after the activity is destroyed.
		assertEquals(Keys.PAY_Cancel, result().getInt("ErrCode"));
	}

	@Test
	public void paySuccessBroadcastReportsSuccessAndNoCancel() throws Exception {
		ActivityController<BftvPayActivity> pay = bftvPay();
		// The paysuccess broadcast is delivered when the looper idles; it is expected to report
		// success with func pay and to finish the activity.
		activity.sendBroadcast(new Intent("com.mineza.fui.usercenter.paysuccess"));
		shadowOf(Looper.getMainLooper()).idle();
		JSONObject paid = result();
		assertEquals(1, paid.getInt("success"));
		assertEquals("pay", paid.getString("func"));
		assertTrue(pay.get().isFinishing());
		pay.pause().stop().destroy();
		// Destroying after a success must not add a cancel event, so events stays empty.
		assertTrue(events.isEmpty());
	}
}
