/*
 * Empty class whose Class object ApiTask uses to locate the bundled certificate resource.
 */
package com.telledex.sdk.statistics.network;

public class FileLoader {
}
