/*
 * Robolectric tests of the statistics SDK's Agent. Each test starts by resetting the SDK's static
 * state by reflection. It then calls Agent's start, stop, event and crash methods and checks two
 * things: the rows left in DbService and the JSON bodies that a local StatsServer received. Sends
 * finish asynchronously, so tests poll with until or settle, which run the main looper between
 * sleeps. Tests that need the server start it on port 9080. Without it sends fail, and the rows
 * stay stored for a later session.
 */
package com.telledex.sdk.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import com.telledex.sdk.statistics.chain.CrashRequest;
import com.telledex.sdk.statistics.chain.EventRequest;
import com.telledex.sdk.statistics.crash.ExceptionHandler;
import com.telledex.sdk.statistics.database.DbService;
import com.telledex.sdk.statistics.utils.EasySharePreference;

import dalvik.system.CloseGuard;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import stubs.StatsServer;

@RunWith(RobolectricTestRunner.class)
public class AgentTest {
	private Context app;
	/**
	 * Stays null in tests that keep the server down; stopServer stops it only when set, which
	 * frees port 9080 for the next test.
	 */
	private StatsServer server;
	/**
	 * The default handler in place before the test. stopServer puts it back, so a later test
	 * doesn't inherit this test's collector.
	 */
	private Thread.UncaughtExceptionHandler original;
	/**
	 * Each throwable that reaches the test's default handler.
	 * crashIsReportedAndThenHandedToTheRuntime expects the SDK's handler to forward exactly one
	 * here.
	 */
	private final List<Throwable> runtimeCrashes = new ArrayList<>();

	/**
	 * getDeclaredField doesn't search superclasses, so cls must be the class that declares the
	 * field; target is null for a static field.
	 */
	private static void set(Class<?> cls, Object target, String name, Object value) throws Exception {
		Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}

	/** The SDK's singletons and Agent's statics outlive a test: each test starts from a fresh SDK. */
	@Before
	public void freshSdk() throws Exception {
		app = RuntimeEnvironment.getApplication();
		CloseGuard.setEnabled(false); // the SDK leaves cursors open: no warning for each
		set(DbService.class, null, "mService", null);
		set(EasySharePreference.class, null, "intance", null);
		set(EventRequest.class, null, "isSending", false);
		set(CrashRequest.class, null, "isSending", false);
		// Zeroing the last session, start and end times keeps one test's session timing from
		// carrying into the next.
		for (String name : new String[] { "mLastSession", "mLastStart", "mLastEnd" }) {
			set(Agent.class, null, name, 0L);
		}
		// sStatistics is an object held in a static field. Its fields are cleared through its
		// runtime class, so this code never names that class.
		Field field = Agent.class.getDeclaredField("sStatistics");
		field.setAccessible(true);
		Object statistics = field.get(null);
		set(statistics.getClass(), statistics, "mAppkey", null);
		set(statistics.getClass(), statistics, "mStart", 0L);
		set(statistics.getClass(), statistics, "mSessionId", 0L);
		set(statistics.getClass(), statistics, "dbService", null);
		set(statistics.getClass(), statistics, "esp", null);
		// Saved before being replaced. The replacement only records crashes in runtimeCrashes and
		// doesn't rethrow them.
		original = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, crash) -> runtimeCrashes.add(crash));
	}

	@After
	public void stopServer() throws Exception {
		// Settling first lets sends still in flight reach the server before it stops. The finally
		// block still stops it and restores the handler if settle throws.
		try {
			settle();
		} finally {
			if (server != null) {
				server.stop();
			}
			Thread.setDefaultUncaughtExceptionHandler(original);
		}
	}

	/** Runs the main looper, where the SDK's requests end, until it has stayed idle for half a second. */
	private static void settle() throws InterruptedException {
		// Ten idle rounds in a row at 50 ms each make the half second, and any busy round resets
		// quiet to 0. The 200-round cap ends the loop after about ten seconds even if the looper
		// never stays quiet.
		for (int quiet = 0, round = 0; quiet < 10 && round < 200; round++) {
			// isIdle is read before idle() runs the pending tasks, so a round counts as quiet only
			// if nothing was queued since the previous round.
			quiet = shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	/**
	 * done is checked before each round, so a condition that already holds returns at once. After
	 * 200 rounds of 50 ms, about ten seconds, the assertion fails the test.
	 */
	private static void until(BooleanSupplier done) throws InterruptedException {
		for (int round = 0; !done.getAsBoolean(); round++) {
			assertTrue("timed out", round < 200);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	/**
	 * Expects the first column of the first row to hold the count; the cursor is closed before
	 * returning.
	 */
	private static int count(Cursor cursor) {
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count;
	}

	/**
	 * Launch rows still stored. Each one sent is removed, so after a start with the server up this
	 * falls back to 0.
	 */
	private int launches() {
		return count(DbService.getInstance(app).queryLaunchCount());
	}

	private int events() {
		return count(DbService.getInstance(app).queryEventCount());
	}

	private int crashes() {
		return count(DbService.getInstance(app).queryCrashCount());
	}

	/**
	 * The first assertion's message lists everything received, which shows what arrived when the
	 * count is not exactly one POST holding one record.
	 */
	private JSONObject only(String action) throws Exception {
		List<String> received = server.received(action);
		assertEquals(received.toString(), 1, received.size());
		JSONArray records = new JSONArray(received.get(0));
		assertEquals(1, records.length());
		return records.getJSONObject(0);
	}

	/**
	 * Agent.onError installs the SDK's handler, using a throwaway activity. The exception is then
	 * handed straight to that handler, as the runtime would for an uncaught one, without throwing
	 * on the test thread.
	 */
	private void crash() {
		Agent.onError(Robolectric.buildActivity(Activity.class).get());
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new ArithmeticException("/ by zero"));
	}

	@Test
	public void firstStartPostsTheDeviceAndTheLaunch() throws Exception {
		server = StatsServer.start(9080);
		Agent.onStart(app);
		// Waits for both the POST and the removal of the row, so the send has been fully handled
		// before the body is read.
		until(() -> server.received("appLaunched").size() == 1 && launches() == 0);
		JSONObject launch = only("appLaunched");
		assertEquals("demo_appkey", launch.getString("appKey"));
		assertEquals("demo_cpid", launch.getString("ccode"));
		assertEquals("demo_device", launch.getString("model"));
		assertEquals("1", launch.getString("versionCode"));
		// These values vary from run to run, so only their presence is checked.
		for (String key : new String[] { "eid", "resolution", "osVersion", "firstTime", "memo", "startTime", "lastStartTime", "lastEndTime" }) {
			assertTrue(key, launch.has(key));
		}
		assertTrue(launch.getLong("sessionID") > 0);
		// 0 because freshSdk cleared the previous session, making this start a first launch.
		assertEquals(0, launch.getLong("lastTimeSessionID"));
	}

	@Test
	public void eventsArePostedToClicked() throws Exception {
		server = StatsServer.start(9080);
		Agent.onStart(app);
		Agent.onEvent(app, 3, "home", "lessons", "unit=1");
		until(() -> server.received("clicked").size() == 1);
		JSONObject event = only("clicked");
		assertEquals(3, event.getInt("sourceID"));
		assertEquals("home", event.getString("navigation"));
		assertEquals("lessons", event.getString("sourceName"));
		assertEquals("unit=1", event.getString("data"));
		assertEquals("demo_appkey", event.getString("appKey"));
	}

	@Test
	public void crashIsReportedAndThenHandedToTheRuntime() throws Exception {
		server = StatsServer.start(9080);
		crash();
		// Checked straight after crash(): the hand-off to the earlier default handler happens in
		// the same call, while the report is only waited for below.
		assertEquals(1, runtimeCrashes.size());
		until(() -> server.received("crashReport").size() == 1);
		// The crash text is the exception's toString followed by its first stack frame line.
		assertTrue(only("crashReport").getString("crash").startsWith("java.lang.ArithmeticException: / by zero\n\tat "));
	}

	@Test
	public void demoScreenInstallsTheCrashHandlerCrashesOnPurposeAndHasItsMenu() {
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class);
		// setup runs onCreate, which installs ExceptionHandler and then throws
		// ArithmeticException; Robolectric lets that exception out of setup.
		assertThrows(ArithmeticException.class, screen::setup);
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionHandler);
		MainActivity activity = screen.get();
		assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());

		// The PopupMenu serves only to give onCreateOptionsMenu a real Menu to fill.
		Menu menu = new PopupMenu(activity, null).getMenu();
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertEquals(1, menu.size());
		assertEquals(activity.getString(R.string.menu_settings), menu.getItem(0).getTitle());
	}

	/** As if the app had stopped that long ago: Agent reads the wall clock, which the test can't move. */
	private static void away(long millis) throws Exception {
		// Moves mLastEnd back instead of waiting. With a real end time E, away(19000) leaves E −
		// 19000, so the next start sees a gap of at least 19 s.
		Field lastEnd = Agent.class.getDeclaredField("mLastEnd");
		lastEnd.setAccessible(true);
		lastEnd.set(null, lastEnd.getLong(null) - millis);
	}

	@Test
	public void aStartWithin20SecondsKeepsTheSessionAndOneAfterStartsANewOne() throws Exception {
		// No server runs, so each new session's launch row stays stored. After 19 s away the count
		// stays at 1, and after 21 s a second row appears, which puts the limit between the two.
		Agent.onStart(app);
		Agent.onStop(app);
		away(19 * 1000);
		Agent.onStart(app);
		assertEquals(1, launches());
		Agent.onStop(app);
		away(21 * 1000);
		Agent.onStart(app);
		assertEquals(2, launches());
	}

	/**
	 * With the server down, a session whose event or crash fails to be sent; then the next session,
	 * with the server up. Gives what the server got.
	 */
	private StatsServer storeThenSendAtTheNextStart(boolean event, boolean crash) throws Exception {
		// No server is up yet, so these sends fail and their rows stay for the counts below.
		Agent.onStart(app);
		if (event) {
			Agent.onEvent(app, 3, "home", "lessons", "unit=1");
		}
		if (crash) {
			crash();
		}
		// Lets the failed sends finish before counting, so the counts can't catch a row that is
		// still pending.
		settle();
		assertEquals(1, launches());
		assertEquals(event ? 1 : 0, events());
		assertEquals(crash ? 1 : 0, crashes());

		Agent.onStop(app);
		away(21 * 1000);
		// The server starts only now, after the first session's rows exist.
		server = StatsServer.start(9080);
		Agent.onStart(app);
		// Empty tables show that each stored row was sent and then removed.
		until(() -> launches() == 0 && events() == 0 && crashes() == 0);
		settle();
		// The first session's launch row was stored with lastTimeSessionID 0, since that session
		// had no previous one.
		assertTrue(server.received("appLaunched").get(0).contains("\"lastTimeSessionID\":0"));
		// each sent once: a requester hands on to the next when its own answer came
		assertEquals(1, server.received("appLaunched").size());
		assertEquals(event ? 1 : 0, server.received("clicked").size());
		assertEquals(crash ? 1 : 0, server.received("crashReport").size());
		return server;
	}

	@Test
	public void aStoredEventIsSentAtTheNextSessionStart() throws Exception {
		String clicked = storeThenSendAtTheNextStart(true, false).received("clicked").get(0);
		assertTrue(clicked, clicked.contains("\"sourceName\":\"lessons\"") && clicked.contains("\"data\":\"unit=1\""));
		assertTrue(server.received("crashReport").isEmpty());
	}

	@Test
	public void aStoredCrashIsSentAtTheNextSessionStart() throws Exception {
		String crashReport = storeThenSendAtTheNextStart(false, true).received("crashReport").get(0);
		assertTrue(crashReport, crashReport.contains("ArithmeticException"));
		assertTrue(server.received("clicked").isEmpty());
	}

	@Test
	public void aStoredEventAndCrashAreBothSentAtTheNextSessionStart() throws Exception {
		storeThenSendAtTheNextStart(true, true);
		assertTrue(server.received("clicked").get(0).contains("unit=1"));
		assertTrue(server.received("crashReport").get(0).contains("ArithmeticException"));
	}

	@Test
	public void rowsStoredWhileTheirTableIsBeingSentStayForTheNextTime() throws Exception {
		Agent.onStart(app);
		Agent.onEvent(app, 3, "home", "lessons", "unit=1");
		crash();
		settle();
		Agent.onStop(app);
		away(21 * 1000);
		server = StatsServer.start(9080);
		Agent.onStart(app);
		DbService db = DbService.getInstance(app);
		// as an event and a crash that failed to be sent meanwhile are stored
		until(() -> server.received("clicked").size() == 1);
		// Inserted once the clicked POST has arrived, while that table is still being sent.
		// events() ending at 1 shows the clean-up removes only the rows that were sent.
		db.insertEventInfo(1, "home", "4", "later", "unit=2");
		until(() -> server.received("crashReport").size() == 1);
		db.insertCrashInfo("later");
		settle();
		assertEquals(0, launches());
		assertEquals(1, events());
		assertEquals(1, crashes());
	}

	@Test
	public void anEventBeforeAnyStartSendsNothing() throws Exception {
		server = StatsServer.start(9080);
		// freshSdk cleared the appkey and no start has run.
		Agent.onEvent(app, 3, "home", "lessons", "unit=1");
		settle();
		assertTrue(server.received("clicked").isEmpty());
	}

	@Test
	public void onWifiThePlatformsPlaceholderMacIsNotTheDevicesId() {
		// Together, the shadows report a connected Wi-Fi network whose MAC is 02:00:00:00:00:00,
		// the fixed value Android gives apps that can't read the real address. The assertion
		// checks that eid is not that MAC with its colons removed.
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, State.CONNECTED);
		// Set so that getTypeName returns WIFI.
		ReflectionHelpers.setField(network, "mTypeName", "WIFI");
		shadowOf(connectivity).setActiveNetworkInfo(network);
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("02:00:00:00:00:00");
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		Agent.onStart(app);
		Cursor device = DbService.getInstance(app).queryDevice();
		assertTrue(device.moveToFirst());
		assertNotEquals("020000000000", device.getString(device.getColumnIndex("eid")));
		device.close();
	}

	@Test
	public void aSessionIdUpdateTouchesOnlyTheNewestLaunch() {
		DbService db = DbService.getInstance(app);
		// Two launch rows, with sessions 1 and 2. updateStartBySession(3) must rewrite only the
		// newest, giving 1 and 3 in the order the query returns them.
		db.insertLaunchInfo(1, 10, 0, 0, 0);
		db.insertLaunchInfo(2, 20, 1, 10, 15);
		db.updateStartBySession(3);
		Cursor launches = db.queryLaunch();
		List<Long> sessions = new ArrayList<>();
		while (launches.moveToNext()) {
			sessions.add(launches.getLong(launches.getColumnIndex("sessionID")));
		}
		launches.close();
		assertEquals(Arrays.asList(1L, 3L), sessions);
	}

	@Test
	public void aReplacedPreferencesInstanceLeavesTheLiveOneOpenWhenCollected() throws Exception {
		// The first instance is closed, and a second is then obtained as the live singleton.
		EasySharePreference replaced = EasySharePreference.getInstance(app);
		replaced.close();
		EasySharePreference live = EasySharePreference.getInstance(app);
		// Called by reflection because collection can't be forced. The replaced instance's
		// finalize must neither close the live instance nor unset it as the singleton.
		Method finalize = EasySharePreference.class.getDeclaredMethod("finalize");
		finalize.setAccessible(true);
		finalize.invoke(replaced);
		live.save("k", "v");
		assertEquals("v", live.getString("k", null));
		assertSame(live, EasySharePreference.getInstance(app));
	}

	@Test
	public void withoutAnAppkeyStartLogsItAndStoresNothing() throws Exception {
		// Removes the appkey from the manifest meta-data that Robolectric parsed, so Agent's
		// lookup finds none.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.remove("tvos_sdk_appkey");
		Agent.onStart(app);
		// The first log under the SDK's tag must be the missing-key message.
		assertEquals(Constants.EXCEPTION_KEY_NOT_FOUND, ShadowLog.getLogsForTag(Constants.TAG).get(0).msg);
		assertEquals(0, DbService.getInstance(app).queryDeviceCount());
		assertEquals(0, launches());
	}
}
