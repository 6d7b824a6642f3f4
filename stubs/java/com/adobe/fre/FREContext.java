package com.adobe.fre;

import android.app.Activity;

import java.util.Map;

/**
 * Stand-in for the AIR runtime's FREContext. The host (here the example or a test) attaches the
 * Activity that the app runs in and a listener that takes each status event, as the runtime hands
 * them to ActionScript.
 */
public abstract class FREContext {
	/** The host's side of dispatchStatusEventAsync. */
	public interface StatusListener {
		void onStatusEvent(String code, String level);
	}

	private Activity activity;
	private StatusListener listener;

	/** The host's part: what the runtime does when it creates the context for its Activity. */
	public void attach(Activity activity, StatusListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	public Activity getActivity() {
		return activity;
	}

	/**
	 * Calls the listener at once; AIR delivers the event later.
	 */
	public void dispatchStatusEventAsync(String code, String level) {
		if (listener != null) {
			listener.onStatusEvent(code, level);
		}
	}

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();
}
