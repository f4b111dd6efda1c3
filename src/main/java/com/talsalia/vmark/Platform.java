/*
 * Detects macOS once from the os.name property; a missing property counts as not macOS.
 */
package com.talsalia.vmark;

public final class Platform
{
	public static final boolean isMac = System.getProperty("os.name", "").toLowerCase().startsWith("mac");
}
