package com.adobe.fre;

/**
 * Stand-in for the AIR runtime's FREExtension (the runtime is a host program and is not here):
 * the interface that the runtime loads an extension through.
 */
public interface FREExtension {
	void initialize();

	FREContext createContext(String contextType);

	void dispose();
}
