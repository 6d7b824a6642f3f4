package com.ixriza.android.Shadang.extensions;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Android binds a service by an implicit intent (as BftvPayActivity does) for an app that targets
 * an SDK below 21, as the manifest does; Robolectric refuses it whatever the target. This shadow
 * does as Android does.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class TargetSdkContextImpl extends ShadowContextImpl {
	@Override
	protected void validateServiceIntent(Intent service) {
		// Only for a target of Lollipop (21) or later is Robolectric's check kept, which throws
		// for an implicit intent; below that the bind goes ahead.
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
			super.validateServiceIntent(service);
		}
	}
}
