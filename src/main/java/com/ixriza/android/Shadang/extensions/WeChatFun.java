package com.ixriza.android.Shadang.extensions;

import android.app.Activity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Base of the extension's functions: call runs doCall, whose base part keeps the context's
 * Activity as view and makes the context the one that Keys.vbc sends events through. The getters
 * read argument index as the given type; an argument that is missing or of another type reads as
 * null, false or 0.
 */
public abstract class WeChatFun implements FREFunction {
	protected Activity view;

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		return doCall(context, args);
	}

	public FREObject doCall(FREContext context, FREObject[] args) {
		view = context.getActivity();
		Keys.vbc = (ShadangExtensionContext) context;
		return null;
	}

	protected String getString(FREObject[] args, int index) {
		try {
			return args[index].getAsString();
		} catch (Exception e) {
			Keys.myDebug("ane", "string argument " + index + ": " + e);
			return null;
		}
	}

	protected Boolean getBoolean(FREObject[] args, int index) {
		try {
			return args[index].getAsBool();
		} catch (Exception e) {
			Keys.myDebug("ane", "boolean argument " + index + ": " + e);
			return false;
		}
	}

	protected int getInt(FREObject[] args, int index) {
		try {
			return args[index].getAsInt();
		} catch (Exception e) {
			Keys.myDebug("ane", "int argument " + index + ": " + e);
			return 0;
		}
	}

	protected FREObject fromString(String value) {
		try {
			return FREObject.newObject(value);
		} catch (Exception e) {
			Keys.myDebug("ane", "string result: " + e);
			return null;
		}
	}

	protected FREObject fromBoolean(boolean value) {
		try {
			return FREObject.newObject(value);
		} catch (Exception e) {
			Keys.myDebug("ane", "boolean result: " + e);
			return null;
		}
	}
}
