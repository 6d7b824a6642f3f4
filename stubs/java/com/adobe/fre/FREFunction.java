package com.adobe.fre;

/**
 * Stand-in for the AIR runtime's FREFunction: what ActionScript calls by the name that the
 * context's function map gives it.
 */
public interface FREFunction {
	FREObject call(FREContext context, FREObject[] args);
}
