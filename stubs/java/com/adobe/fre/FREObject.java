package com.adobe.fre;

/**
 * Stand-in for the AIR runtime's FREObject: an ActionScript value handed between the runtime and
 * the extension. It holds a string, a boolean or an int; reading it as another type throws
 * ClassCastException.
 */
public class FREObject {
	private final Object value;

	private FREObject(Object value) {
		this.value = value;
	}

	public static FREObject newObject(String value) {
		return new FREObject(value);
	}

	public static FREObject newObject(boolean value) {
		return new FREObject(value);
	}

	public static FREObject newObject(int value) {
		return new FREObject(value);
	}

	public String getAsString() {
		// ClassCastException here where AIR throws FRETypeMismatchException.
		return (String) value;
	}

	public boolean getAsBool() {
		return (Boolean) value;
	}

	public int getAsInt() {
		return (Integer) value;
	}
}
