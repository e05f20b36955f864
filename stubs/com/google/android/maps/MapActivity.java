/*
 * Stand-in for the Google Maps API v1 (com.google.android.maps, not served; a renderer):
 * the Activity that hosts a MapView, with its one abstract member isRouteDisplayed.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
