package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.telledex.sdk.statistics.Agent;
import com.telledex.sdk.statistics.MainActivity;

import dalvik.system.CloseGuard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Example, no test: Robolectric launches the statistics SDK's demo screen MainActivity as Android
 * would, with the manifest's tvos_sdk_* meta-data. Its deliberate crash goes to the default
 * uncaught-exception handler as Android hands it on; the example stands in for the runtime's own
 * handler, which the SDK's handler calls last. Then, as an app that uses the SDK, it starts a
 * session, sends two events and stops. The statistics server (java stubs/StatsServer.java) prints
 * what each request holds.
 * Run: mvn -q -P example test -Dtest=StatisticsExample
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsExample {
	@Test
	public void run() throws Exception {
		CloseGuard.setEnabled(false); // the SDK leaves cursors open: no warning for each
		// Stands in for the runtime's own handler, which the SDK's handler calls last.
		Thread.setDefaultUncaughtExceptionHandler((thread, crash) -> System.out.println("runtime: the app stops on " + crash));

		System.out.println("# MainActivity");
		try {
			Robolectric.buildActivity(MainActivity.class).setup();
		} catch (ArithmeticException crash) {
			// Under Robolectric the crash surfaces from setup(), so the example hands it to the
			// default handler as Android would.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
		}
		settle();

		System.out.println("# an app: start, two events, stop");
		Context app = RuntimeEnvironment.getApplication();
		Agent.onStart(app);
		Agent.onEvent(app, 1, "home", "lessons", "unit=1");
		Agent.onEvent(app, 2, "lessons", "play", "unit=2");
		Agent.onStop(app);
		settle();
		System.out.println("done");
	}

	/** Lets the SDK's requests finish: runs the main looper until it has stayed idle for half a second. */
	private static void settle() throws InterruptedException {
		// 10 idle rounds of 50 ms make half a second. At most 200 rounds, about 10 s.
		for (int quiet = 0, round = 0; quiet < 10 && round < 200; round++) {
			// Any busy round resets the count to 0.
			quiet = shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
			shadowOf(Looper.getMainLooper()).idle();
			// Gives the SDK's request threads time to post back to the main looper.
			Thread.sleep(50);
		}
	}
}
