/*
 * Holds fixed values the screens share, with small lookups over them: which map key a build uses,
 * whether an address is the My Location entry, whether the Holo theme is available, and the
 * feedback types with their server codes. All members are static, and the feedback list is only
 * ever handed out as a copy.
 */
package source.util;

import android.os.Build;

import presentation.TextConstants;

/**
 * Application wide constants and the small checks built on them
 */
public class DataConstants {

	/**
	 * Placeholder map keys. The map stand-in ignores the key; a real Maps key is tied to the
	 * signing certificate, hence one per build kind.
	 */
	private static final String MAPS_KEY_DEV = "maps-key-development";
	private static final String MAPS_KEY_FULL = "maps-key-release-full";
	private static final String MAPS_KEY_LITE = "maps-key-release-lite";

	/**
	 * Feedback types offered on the feedback screen, in spinner order. The code is what the
	 * server receives.
	 */
	private static final FeedbackType[] FEEDBACK_TYPES = new FeedbackType[] {
		new FeedbackType("General Feedback", "GENERAL"),
		new FeedbackType("Report a Problem", "PROBLEM"),
		new FeedbackType("Suggest a Feature", "FEATURE"),
		new FeedbackType("Incorrect Timetable Information", "TIMETABLE"),
		new FeedbackType("Request a New Location", "LOCATION")
	};

	/**
	 * The Holo theme exists from Honeycomb (API 11) on; older devices keep the default theme.
	 */
	public static boolean isHoloTheme() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	/**
	 * True when the address is the "My Location" entry that the location buttons put into the
	 * address fields. Null is not My Location.
	 */
	public static boolean isMyLocation(String address) {
		// Calling equals on the constant keeps a null address from throwing.
		return TextConstants.MY_LOCATION.equals(address);
	}

	/**
	 * The key handed to each MapView: the development key in dev mode, otherwise the release key
	 * of the lite or full edition.
	 */
	public static String getMapsKey(boolean devMode, boolean lite) {
		// Dev mode wins over the edition, so getMapsKey(true, true) gives the development key.
		if (devMode) {
			return MAPS_KEY_DEV;
		}
		return lite ? MAPS_KEY_LITE : MAPS_KEY_FULL;
	}

	/**
	 * A copy of the feedback types, so callers cannot reorder the shared list.
	 */
	public static FeedbackType[] getFeedbackTypes() {
		// The copy is shallow, which is enough because FeedbackType has only final fields and no
		// setters.
		return FEEDBACK_TYPES.clone();
	}

	/**
	 * One kind of feedback: the text shown to the user and the code sent to the server.
	 */
	public static class FeedbackType {

		private final String description;
		private final String code;

		public FeedbackType(String description, String code) {
			this.description = description;
			this.code = code;
		}

		public String getDescription() {
			return description;
		}

		public String getCode() {
			return code;
		}
	}
}
