/*
 * Stand-in for Google Play services (not served by the registries): only what MapActivity calls.
 */
package com.google.android.gms.maps.model;

/** A marker on the map, as its options placed it. */
public final class Marker {
	private final String mTitle;
	private final String mSnippet;
	private final LatLng mPosition;

	public Marker(MarkerOptions options) {
		mTitle = options.title;
		mSnippet = options.snippet;
		mPosition = options.position;
	}
}
