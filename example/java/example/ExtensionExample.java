/*
 * Drives the extension end to end and prints what happens instead of asserting. run builds a
 * running Activity, loads ShadangExtension, attaches a context whose listener prints each status
 * event, then calls functions by name through call, which prints each result as valueOf reads it.
 * Between calls, printStandIns drains Robolectric's log and shows only entries under a STAND_INS
 * tag, so each call's output holds the log lines it produced. Where a function starts an activity,
 * startNext and handBackResult build it from the recorded intent and, for a result, feed its
 * answer back to the caller; bftv relies on activity and functions already set by run.
 */
package example;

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
import com.ixriza.android.Shadang.extensions.BftvAuthActivity;
import com.ixriza.android.Shadang.extensions.BftvPayActivity;
import com.ixriza.android.Shadang.extensions.Keys;
import com.ixriza.android.Shadang.extensions.ShadangExtension;
import com.ixriza.android.Shadang.extensions.TargetSdkContextImpl;
import com.mineza.fui.launcher.RemoteServiceBinder;
import com.mineza.fui.usercenter.content.provider.UserCenterContentProvider;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * Example, no test: does the AIR runtime's part for the extension under Robolectric, and Android's
 * part where a function starts an activity. It loads ShadangExtension, creates its context on an
 * Activity, calls the functions by name with FREObject arguments as ActionScript would, and prints
 * each return value, every status event and what the stand-ins log of the orders. For bftv_auth
 * and bftv_pay it registers the stand-ins of the TV's user center and pay service, answers the
 * user center's login, and plays the pay page's script.
 * Run: mvn -q -P example test -Dtest=ExtensionExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TargetSdkContextImpl.class)
public class ExtensionExample {
	/**
	 * Log tags whose entries printStandIns prints; entries under any other tag are cleared without
	 * being shown.
	 */
	private static final List<String> STAND_INS = Arrays.asList("TVPayment", "CcApi", "DangBeiPay");

	private Activity activity;
	private FREContext context;
	/**
	 * call looks names up here and calls the function directly, so a name missing from the map
	 * throws NullPointerException.
	 */
	private Map<String, FREFunction> functions;

	@Test
	public void run() {
		// setup takes the Activity through create, start and resume, so the context is attached to
		// a running Activity.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		ShadangExtension extension = new ShadangExtension();
		extension.initialize();
		context = extension.createContext("");
		// The listener prints pending log lines before the event, so log output produced before an
		// event appears above it.
		context.attach(activity, (code, level) -> {
			printStandIns();
			System.out.println("  event " + code + ": " + level);
		});
		functions = context.getFunctions();
		// TreeSet sorts the names, so the printed list does not depend on the map's iteration
		// order.
		System.out.println("functions: " + new TreeSet<>(functions.keySet()));

		System.out.println("\n# Shafa: an order before sha_init, then after it");
		// This sha_pay comes before sha_init; ShadangExtensionTest expects it to return true and
		// report a PAY_Param error as an event.
		call("sha_pay", s("Phonics, unit 1"), s("12.5"), s(""), s("10001"), s("13800000000"), s("Li Lei"), s("lesson=1"));
		call("sha_init", s("shafa-key"), s("shafa-secret"));
		call("sha_pay", s("Phonics, unit 2"), s("30"), s(""), s("10001"), s("13800000000"), s("Li Lei"), s("lesson=2"));

		System.out.println("\n# Dangbei");
		call("dang_pay", s("PID-7"), s("order-2001"), s("lesson=3"));
		// dang_pay starts an activity from activity; startNext runs it, and handBackResult then
		// runs the screen that one starts for a result and returns its answer.
		Activity dangbei = startNext(activity);
		handBackResult(dangbei);
		System.out.println("  DangbeiPayActivity finished: " + dangbei.isFinishing());

		System.out.println("\n# Coocaa: 1990 cents");
		// The amount goes in as an int in cents: ShadangExtensionTest expects 1990 to appear in
		// the CcApi log as 19.9 yuan.
		call("coocaa_pay", s("coocaa-app"), s("English, unit 1"), s("1"), s("http://pay.example/notify"), s("order-3001"), FREObject.newObject(1990));

		System.out.println("\n# shadang_available");
		// With no argument a default package is checked: false here, true after com.dangbeimarket
		// is installed, and false for a named package that is absent.
		call("shadang_available");
		install("com.dangbeimarket");
		call("shadang_available");
		call("shadang_available", s("com.example.absent"));

		bftv();
		extension.dispose();
	}

	/** The TV's user center and launcher pay service: the example registers their stand-ins. */
	private void bftv() {
		// Creates the user-center provider under its authority so the extension's queries reach
		// it, and the next line binds the launcher's remote-service intent to a
		// RemoteServiceBinder.
		Robolectric.buildContentProvider(UserCenterContentProvider.class).create("com.mineza.fui.usercenter.content.provider.UserCenterContentProvider");
		shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.mineza.fui.launcher.remoteservice"), new ComponentName("com.mineza.fui.launcher", "RemoteService"), new RemoteServiceBinder());

		System.out.println("\n# bftv_auth with a user signed in");
		UserCenterContentProvider.signIn("u-1", "lilei", "token-1", "Lei", "http://avatar.example/1.png");
		// Drops earlier recorded starts so the next getNextStartedActivity shows only what this
		// bftv_auth started; with a user signed in it prints null.
		shadowOf(activity).clearNextStartedActivities();
		call("bftv_auth", FREObject.newObject(true));
		System.out.println("  activity started: " + shadowOf(activity).getNextStartedActivity());

		System.out.println("\n# bftv_auth with nobody signed in: the user signs in");
		UserCenterContentProvider.signOut();
		call("bftv_auth", FREObject.newObject(true));
		Activity auth = startNext(activity);
		// The auth activity asks for the login with startActivityForResult; receiveResult must be
		// given this same recorded intent.
		ShadowActivity.IntentForResult login = shadowOf(auth).getNextStartedActivityForResult();
		System.out.println("  asks the user center: " + login.intent.getAction() + " " + login.intent.getExtras());
		Intent user = new Intent().putExtra("uid", "u-2").putExtra("username", "hanmeimei").putExtra("nickname", "Meimei")
				.putExtra("avatar", "http://avatar.example/2.png").putExtra("user_token", "token-2");
		// Answers with code 1003 and the user's fields as extras; afterwards Keys.userInfo holds
		// that user.
		shadowOf(auth).receiveResult(login.intent, 1003, user);
		System.out.println("  Keys.userInfo: " + Keys.userInfo);

		System.out.println("\n# bftv_auth with nobody signed in: the user comes back without a login");
		call("bftv_auth", FREObject.newObject(true));
		// Taking the activity through pause, stop, restart and resume with no result in between is
		// the user returning without a login; after idling the main looper, ShadangExtensionTest
		// expects an AUTH_Cancel event.
		ActivityController<BftvAuthActivity> controller = Robolectric.buildActivity(BftvAuthActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
		controller.pause().stop().restart().resume();
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("\n# bftv_auth(false) with nobody signed in");
		// With false nothing is started; ShadangExtensionTest expects success 1 with an empty uid.
		call("bftv_auth", FREObject.newObject(false));

		System.out.println("\n# bftv_pay");
		call("bftv_pay", s("bftv-app"), s("http://game.example/paid"), s("lilei"));
		// The pay activity is built from the intent bftv_pay started, and idling the main looper
		// runs what it queued before the page is read.
		ActivityController<BftvPayActivity> pay = Robolectric.buildActivity(BftvPayActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
		shadowOf(Looper.getMainLooper()).idle();
		// The WebView is read as the first child of android.R.id.content; the cast fails if the
		// activity's content is laid out differently.
		WebView page = (WebView) ((ViewGroup) pay.get().findViewById(android.R.id.content)).getChildAt(0);
		System.out.println("  page " + shadowOf(page).getLastLoadedUrl());
		// The object registered as a JavaScript interface under the name android; script calls its
		// methods by reflection as the page's script would.
		Object android = shadowOf(page).getJavascriptInterface("android");
		System.out.println("  android.showToast: " + script(android, "showToast"));
		// Back finishes the activity, and once it is destroyed ShadangExtensionTest expects a
		// PAY_Cancel event.
		script(android, "Back");
		System.out.println("  finishing: " + pay.get().isFinishing());
		pay.pause().stop().destroy();
	}

	/** The pay page's script: calls a method of the object added under "android". */
	private static Object script(Object android, String method) {
		try {
			// Looks the method up with a single String parameter and passes an empty string; any
			// reflection failure, including an exception thrown by the method, becomes
			// IllegalStateException.
			return android.getClass().getMethod(method, String.class).invoke(android, "");
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static FREObject s(String value) {
		return FREObject.newObject(value);
	}

	/**
	 * Prints the name, calls the function, then prints the log lines it produced before the
	 * result, so each call's output stays grouped.
	 */
	private void call(String name, FREObject... args) {
		System.out.println(name + ":");
		FREObject result = functions.get(name).call(context, args);
		printStandIns();
		System.out.println("  -> " + valueOf(result));
	}

	/** As ActionScript sees it: a Boolean, else a String. */
	private static Object valueOf(FREObject result) {
		try {
			// getAsBool throws ClassCastException on a non-Boolean result, which is then read as a
			// String.
			return result.getAsBool();
		} catch (ClassCastException e) {
			return result.getAsString();
		}
	}

	/**
	 * Reads every log entry since the last clear, prints those under a STAND_INS tag, then clears
	 * the log so the next call starts empty.
	 */
	private static void printStandIns() {
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (STAND_INS.contains(item.tag)) {
				System.out.println("  " + item.tag + ": " + item.msg);
			}
		}
		ShadowLog.clear();
	}

	private void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		// Registers the package with Robolectric's PackageManager so lookups of that name find it.
		shadowOf(activity.getPackageManager()).installPackage(info);
		System.out.println("(installed " + packageName + ")");
	}

	/** Android's part: runs the activity that from started last. */
	private static Activity startNext(Activity from) {
		// If from started nothing, intent is null and the next line throws NullPointerException.
		Intent intent = shadowOf(from).getNextStartedActivity();
		System.out.println("  started " + intent.getComponent().getShortClassName());
		// Building with the same intent lets the activity read its extras in onCreate.
		return Robolectric.buildActivity(activityClass(intent), intent).setup().get();
	}

	/** Android's part: runs the activity that caller started for a result and hands it back. */
	private static void handBackResult(Activity caller) {
		ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
		System.out.println("  started for a result " + started.intent.getComponent().getShortClassName() + " " + started.intent.getExtras());
		Activity answering = Robolectric.buildActivity(activityClass(started.intent), started.intent).setup().get();
		// Hands caller whatever result code and intent the answering activity has set by the end
		// of setup, as its activity result.
		shadowOf(caller).receiveResult(started.intent, shadowOf(answering).getResultCode(), shadowOf(answering).getResultIntent());
	}

	/**
	 * Loads the class named by the intent's component; the cast is unchecked, so a non-Activity
	 * class only fails when buildActivity uses it.
	 */
	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
