/*
 * Stand-in for Google Play services (not served by the registries): only what MapActivity calls.
 */
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;
}
