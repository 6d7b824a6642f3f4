package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.ixriza.android.Shadang.extensions.ShadangExtension;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * Example, no test: does the AIR runtime's part for the extension under Robolectric, and Android's
 * part where a function starts an activity. It loads ShadangExtension, creates its context on an
 * Activity, calls the functions by name with FREObject arguments as ActionScript would, and prints
 * each return value, every status event and what the stand-ins log of the orders.
 * Run: mvn -q -P example test -Dtest=ExtensionExample
 */
@RunWith(RobolectricTestRunner.class)
public class ExtensionExample {
	private static final List<String> STAND_INS = Arrays.asList("TVPayment", "CcApi", "DangBeiPay");

	private Activity activity;
	private FREContext context;
	private Map<String, FREFunction> functions;

	@Test
	public void run() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		ShadangExtension extension = new ShadangExtension();
		extension.initialize();
		context = extension.createContext("");
		context.attach(activity, (code, level) -> {
			printStandIns();
			System.out.println("  event " + code + ": " + level);
		});
		functions = context.getFunctions();
		System.out.println("functions: " + new TreeSet<>(functions.keySet()));

		System.out.println("\n# Shafa: an order before sha_init, then after it");
		call("sha_pay", s("Phonics, unit 1"), s("12.5"), s(""), s("10001"), s("13800000000"), s("Li Lei"), s("lesson=1"));
		call("sha_init", s("shafa-key"), s("shafa-secret"));
		call("sha_pay", s("Phonics, unit 2"), s("30"), s(""), s("10001"), s("13800000000"), s("Li Lei"), s("lesson=2"));

		System.out.println("\n# Dangbei");
		call("dang_pay", s("PID-7"), s("order-2001"), s("lesson=3"));
		Activity dangbei = startNext(activity);
		handBackResult(dangbei);
		System.out.println("  DangbeiPayActivity finished: " + dangbei.isFinishing());

		System.out.println("\n# Coocaa: 1990 cents");
		call("coocaa_pay", s("coocaa-app"), s("English, unit 1"), s("1"), s("http://pay.example/notify"), s("order-3001"), FREObject.newObject(1990));

		System.out.println("\n# shadang_available");
		call("shadang_available");
		install("com.dangbeimarket");
		call("shadang_available");
		call("shadang_available", s("com.example.absent"));

		extension.dispose();
	}

	private static FREObject s(String value) {
		return FREObject.newObject(value);
	}

	private void call(String name, FREObject... args) {
		System.out.println(name + ":");
		FREObject result = functions.get(name).call(context, args);
		printStandIns();
		System.out.println("  -> " + valueOf(result));
	}

	/** As ActionScript sees it: a Boolean, else a String. */
	private static Object valueOf(FREObject result) {
		try {
			return result.getAsBool();
		} catch (ClassCastException e) {
			return result.getAsString();
		}
	}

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
		shadowOf(activity.getPackageManager()).installPackage(info);
		System.out.println("(installed " + packageName + ")");
	}

	/** Android's part: runs the activity that from started last. */
	private static Activity startNext(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		System.out.println("  started " + intent.getComponent().getShortClassName());
		return Robolectric.buildActivity(activityClass(intent), intent).setup().get();
	}

	/** Android's part: runs the activity that caller started for a result and hands it back. */
	private static void handBackResult(Activity caller) {
		ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
		System.out.println("  started for a result " + started.intent.getComponent().getShortClassName() + " " + started.intent.getExtras());
		Activity answering = Robolectric.buildActivity(activityClass(started.intent), started.intent).setup().get();
		shadowOf(caller).receiveResult(started.intent, shadowOf(answering).getResultCode(), shadowOf(answering).getResultIntent());
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
