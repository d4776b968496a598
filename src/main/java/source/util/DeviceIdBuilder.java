/*
 * Returns the platform ANDROID_ID when it is non-empty. Otherwise it returns a random UUID that is
 * generated on the first call and read back from the default shared preferences after that.
 */
package source.util;

import SolbeDex.source.R;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;

import java.util.UUID;

/**
 * Works out the id this device sends to the server
 */
public class DeviceIdBuilder {

	private final Context context;

	public DeviceIdBuilder(Context context) {
		this.context = context;
	}

	/**
	 * The device's ANDROID_ID. Where the device has none, a random id is generated once and kept
	 * in the default shared preferences under the key R.string.DeviceId, so the same id is sent
	 * every time.
	 */
	public String getDeviceId() {
		String androidId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		if (!StringUtil.isEmpty(androidId)) {
			return androidId;
		}

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String key = context.getResources().getString(R.string.DeviceId);
		String storedId = prefs.getString(key, null);
		if (StringUtil.isEmpty(storedId)) {
			storedId = UUID.randomUUID().toString();
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(key, storedId);
			// commit writes synchronously, so the id is stored before it is returned, and later
			// calls read it back instead of generating a new one.
			editor.commit();
		}
		return storedId;
	}
}
