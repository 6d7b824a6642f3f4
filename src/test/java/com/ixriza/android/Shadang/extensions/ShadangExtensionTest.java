package com.ixriza.android.Shadang.extensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShadangExtensionTest {
	private Activity activity;
	private final List<String> events = new ArrayList<>();
	private FREContext context;
	private Map<String, FREFunction> functions;

	@Before
	public void loadExtension() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		ShadangExtension extension = new ShadangExtension();
		extension.initialize();
		context = extension.createContext("");
		context.attach(activity, (code, level) -> events.add(code + " " + level));
		functions = context.getFunctions();
	}

	private FREObject call(String name, FREObject... args) {
		return functions.get(name).call(context, args);
	}

	private void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(activity.getPackageManager()).installPackage(info);
	}

	@Test
	public void shadangAvailableTellsWhetherThePackageIsInstalled() {
		install("com.example.market");
		assertTrue(call("shadang_available", FREObject.newObject("com.example.market")).getAsBool());
		assertFalse(call("shadang_available", FREObject.newObject("com.example.absent")).getAsBool());
		assertFalse(call("shadang_available").getAsBool());
		install("com.dangbeimarket");
		assertTrue(call("shadang_available").getAsBool());
	}
}
