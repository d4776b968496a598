// Stand-in for the Maps v1 add-on (com.google.android.maps), which no registry serves.
// MapView here draws overlays on a plain background; there are no map tiles.
package com.google.android.maps;

import android.app.Activity;

/**
 * Base class of activities that show a MapView.
 */
public abstract class MapActivity extends Activity {

	/**
	 * Whether the activity currently shows route information.
	 */
	protected abstract boolean isRouteDisplayed();
}
