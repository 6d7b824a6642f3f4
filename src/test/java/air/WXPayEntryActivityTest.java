/*
 * Runs every test once per package in apps. loadExtension restores the app's state before each
 * test, enter starts the package's WXPayEntryActivity with a message in its extras, and events
 * reach the events list through the listener attached in loadExtension. result checks that exactly
 * one onSendResult event arrived and removes it. Keys.api and Keys.vbc are static, so
 * loadExtension resets Keys.api and registers again.
 */
package air;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.ixriza.android.Shadang.extensions.Keys;
import com.ixriza.android.Shadang.extensions.ShadangExtension;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** WeChat's registration and responses, for each of the five app packages. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class WXPayEntryActivityTest {
	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static Collection<Object[]> apps() {
		// Each row pairs a package with escapes: whether that package writes a value such as a<b
		// as a&lt;b in its event.
		return Arrays.asList(new Object[][] { { "air.air.zjFunc.IChildandroid", false }, { "air.com.ixriza.wkpy", true },
				{ "air.com.ixriza.wk123", true }, { "air.com.ixriza.iPhonics", true }, { "air.com.ixriza.iEnglish", false } });
	}

	private final String app;
	private final boolean escapes;
	/**
	 * Filled by the listener as "code level" strings; result removes what it checks, so a test can
	 * look again after a later message.
	 */
	private final List<String> events = new ArrayList<>();

	public WXPayEntryActivityTest(String app, boolean escapes) {
		this.app = app;
		this.escapes = escapes;
	}

	/** The app as it runs: the extension loaded and one of its functions called, WeChat registered. */
	@Before
	public void loadExtension() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FREContext context = new ShadangExtension().createContext("");
		context.attach(activity, (code, level) -> events.add(code + " " + level));
		// Calling any function makes this context Keys.vbc, the one the entry activities send
		// their events through.
		context.getFunctions().get("shadang_available").call(context, new FREObject[0]);
		// Keys.api outlives earlier tests; clearing it makes this registration create it anew for
		// this test.
		Keys.api = null;
		// The receiver is called directly rather than through a broadcast, so only this package's
		// AppRegister runs.
		appRegister().onReceive(activity, refresh());
	}

	private static Intent refresh() {
		return new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
	}

	/** This package's receiver of WeChat's refresh broadcast, as the manifest registers it. */
	private BroadcastReceiver appRegister() {
		// Lists the receivers registered for the refresh action; the one whose class is the
		// package name plus .AppRegister belongs to this package.
		for (BroadcastReceiver receiver : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(refresh())) {
			if (receiver.getClass().getName().equals(app + ".AppRegister")) {
				return receiver;
			}
		}
		throw new AssertionError("no AppRegister of " + app + " for WeChat's refresh broadcast");
	}

	/** WeChat's part: starts the package's entry activity with the message in the intent's extras. */
	private Activity enter(Object message) throws Exception {
		Bundle extras = new Bundle();
		if (message instanceof BaseResp) {
			((BaseResp) message).toBundle(extras);
		} else {
			((BaseReq) message).toBundle(extras);
		}
		@SuppressWarnings("unchecked")
		Class<? extends Activity> entry = (Class<? extends Activity>) Class.forName(app + ".wxapi.WXPayEntryActivity");
		// The intent carries only extras and no component; the activity class comes from
		// Class.forName above.
		Activity activity = Robolectric.buildActivity(entry, new Intent().putExtras(extras)).setup().get();
		// Each entry activity is expected to finish after handling one message, whatever its type.
		assertTrue(activity.isFinishing());
		return activity;
	}

	private String result() {
		// The assertion message lists the events that did arrive, so a failure shows them.
		assertEquals(events.toString(), 1, events.size());
		String event = events.remove(0);
		assertTrue(event, event.startsWith("onSendResult <root>"));
		return event;
	}

	private static PayResp pay(int errCode, String extData) {
		PayResp resp = new PayResp();
		resp.errCode = errCode;
		resp.prepayId = "prepay-1";
		resp.returnKey = "key-1";
		resp.extData = extData;
		return resp;
	}

	@Test
	public void refreshBroadcastCreatesTheApiOnceAndRegistersEveryTime() {
		IWXAPI api = Keys.api;
		assertNotNull(api);
		appRegister().onReceive(RuntimeEnvironment.getApplication(), refresh());
		assertSame(api, Keys.api);
		List<ShadowLog.LogItem> registered = ShadowLog.getLogsForTag("WXAPI");
		assertEquals(2, registered.size());
		// After two refreshes the second WXAPI log line is the registration with Keys.WX_APP_ID:
		// the second refresh registers again while keeping the same api.
		assertEquals("registerApp " + Keys.WX_APP_ID, registered.get(1).msg);
	}

	@Test
	public void payResponsesBecomeEvents() throws Exception {
		enter(pay(0, "lesson-1"));
		String paid = result();
		assertTrue(paid, paid.contains("<success>1</success><errCode>0</errCode>"));
		assertTrue(paid, paid.contains("<type>5</type>"));
		assertTrue(paid, paid.contains("<extData>lesson-1</extData><prepayId>prepay-1</prepayId><returnKey>key-1</returnKey>"));

		enter(pay(-2, "lesson-1"));
		assertTrue(result().contains("<success>0</success><errCode>-2</errCode>"));
	}

	@Test
	public void loginResponseBecomesAnEvent() throws Exception {
		SendAuth.Resp login = new SendAuth.Resp();
		login.code = "code-1";
		login.state = "state-1";
		login.url = "url-1";
		enter(login);
		String event = result();
		assertTrue(event, event.contains("<type>1</type>"));
		assertTrue(event, event.contains("<code>code-1</code><state>state-1</state><url>url-1</url></root>"));
	}

	@Test
	public void requestBecomesAWXBaseReqEvent() throws Exception {
		enter(new BaseReq());
		assertEquals(1, events.size());
		assertTrue(events.get(0), events.get(0).startsWith("WXBaseReq "));
	}

	@Test
	public void valuesAreEscapedWhereThePackageEscapesThem() throws Exception {
		enter(pay(0, "a<b"));
		assertTrue(result().contains(escapes ? "<extData>a&lt;b</extData>" : "<extData>a<b</extData>"));
	}

	@Test
	public void withoutTheExtensionsContextNoEventAndTheActivityStillFinishes() throws Exception {
		// With Keys.vbc cleared there is no context to send through: no event arrives, yet enter
		// still checks that the activity finishes.
		Keys.vbc = null;
		enter(pay(0, "lesson-1"));
		assertTrue(events.isEmpty());
	}
}
