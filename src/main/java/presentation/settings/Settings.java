/*
 * Shows the app's preference screen from the settings XML, first switching to the framework Holo
 * theme without an action bar when the app's Holo flag is set.
 */
package presentation.settings;

import SolbeDex.source.R;

import android.os.Bundle;

import source.activities.ExtendedPreferenceActivity;
import source.util.DataConstants;

public class Settings extends ExtendedPreferenceActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (DataConstants.isHoloTheme()) {
			// framework Holo style resource id
			setTheme(android.R.style.Theme_Holo_NoActionBar);
		}
		addPreferencesFromResource(R.xml.settings);
	}

}
