/*
 * Formats and parses dates through a fresh, non-lenient SimpleDateFormat on each call, shifts
 * dates by calendar days, and splits the gap between two instants into weeks, days, hours and
 * minutes. Strings bound for the server use the M/d/yy and HH:mm patterns in Locale.US. The
 * matching stringToDate methods read them back and fall back to the current time rather than
 * throwing. Display strings use the device locale.
 */
package source.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date formatting, parsing and arithmetic used by the screens and the server requests. All
 * methods use the device's default time zone.
 */
public class DateUtil {

	/** Short date, e.g. "3/7/24"; the form the server expects for its date parameters. */
	private static final String FORMAT_MDYY = "M/d/yy";
	/** 24-hour time, e.g. "09:05" or "21:40"; the form the server expects for its time parameter. */
	private static final String FORMAT_HH24_COLON_MM = "HH:mm";
	/** 12-hour time, e.g. "9:05 PM". */
	private static final String FORMAT_HH12_COLON_MM = "h:mm a";
	/** Day name with the date, e.g. "Thu 3/7/2024". */
	private static final String FORMAT_E_MDYYYY = "E M/d/yyyy";
	/** Day, full month name and year, e.g. "7 March 2024". */
	private static final String FORMAT_D_MMMMM_YYYY = "d MMMMM yyyy";
	/** Abbreviated day name, e.g. "Thu". */
	private static final String FORMAT_DAY_OF_WEEK = "E";

	private static final long MILLIS_PER_MINUTE = 60L * 1000L;

	/**
	 * SimpleDateFormat is not thread safe, so a new one is made for each call. Values that are
	 * sent to the server or parsed back are written with Locale.US so the digits stay ASCII.
	 */
	private static SimpleDateFormat format(String pattern, Locale locale) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, locale);
		// Non-lenient parsing rejects out-of-range fields such as "13/40/24" or "25:00" instead of
		// rolling them into a later month or day. The resulting ParseException makes parse return
		// the current time.
		format.setLenient(false);
		return format;
	}

	/**
	 * Adds (or with a negative count, subtracts) whole calendar days, keeping the time of day.
	 */
	public static Date addDays(Date date, int days) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Adding to DAY_OF_MONTH rolls over months and years, so 30 Jan plus 3 days is 2 Feb.
		// Across a daylight saving change the wall-clock time stays the same, while the elapsed
		// time for that day is not 24 hours.
		cal.add(Calendar.DAY_OF_MONTH, days);
		return cal.getTime();
	}

	public static String dateToStringMdyy(Date date) {
		return format(FORMAT_MDYY, Locale.US).format(date);
	}

	public static String dateToStringHH24colonMM(Date date) {
		return format(FORMAT_HH24_COLON_MM, Locale.US).format(date);
	}

	public static String dateToStringHH12colonMM(Date date) {
		return format(FORMAT_HH12_COLON_MM, Locale.getDefault()).format(date);
	}

	public static String dateToStringEMdyyyy(Date date) {
		return format(FORMAT_E_MDYYYY, Locale.getDefault()).format(date);
	}

	public static String dateToStringDMMMMMYYYY(Date date) {
		return format(FORMAT_D_MMMMM_YYYY, Locale.getDefault()).format(date);
	}

	/**
	 * The day suffix shown after a time in the trip and timetable lists, e.g. " (Thu)". It is
	 * appended directly to the formatted time, hence the leading space.
	 */
	public static String dateToDayOfWeekTimeSelectionFormat(Date date) {
		return " (" + format(FORMAT_DAY_OF_WEEK, Locale.getDefault()).format(date) + ")";
	}

	/**
	 * Parses a "HH:mm" string as written by dateToStringHH24colonMM. Only the hour and minute of
	 * the result are meaningful. Null or unparseable input gives the current date and time.
	 */
	public static Date stringToDateHH24colonMM(String time) {
		return parse(FORMAT_HH24_COLON_MM, time);
	}

	/**
	 * Parses a "M/d/yy" string as written by dateToStringMdyy. Null or unparseable input gives
	 * the current date and time.
	 */
	public static Date stringToDateMdyy(String date) {
		return parse(FORMAT_MDYY, date);
	}

	private static Date parse(String pattern, String value) {
		// Only null and "" are caught here. Whitespace-only input reaches the parser, trims to
		// nothing and fails there, which gives the same fallback.
		if (!StringUtil.isEmpty(value)) {
			try {
				// Trimming lets " 9:05 " parse. A two-digit year is placed in the window
				// SimpleDateFormat uses, from 80 years before to 20 years after now.
				return format(pattern, Locale.US).parse(value.trim());
			} catch (ParseException e) {
				// falls through to the current time
			}
		}
		return new Date();
	}

	/**
	 * The default time zone's offset from UTC at the given instant, in milliseconds, daylight
	 * saving included (e.g. 46800000 for UTC+13).
	 */
	public static int getOffset(long time) {
		return TimeZone.getDefault().getOffset(time);
	}

	/**
	 * The id of the default time zone, e.g. "Pacific/Auckland". The instant does not change the
	 * id; it is taken for symmetry with getOffset.
	 */
	public static String getTimezoneId(long time) {
		return TimeZone.getDefault().getID();
	}

	/**
	 * Whether daylight saving time is in force in the default time zone at the given date.
	 */
	public static boolean isDaylightSavings(Date date) {
		return TimeZone.getDefault().inDaylightTime(date);
	}

	/**
	 * The time from b to a (a minus b) split into weeks, days, hours and minutes. Seconds are
	 * dropped towards zero, and every part carries the sign of the difference, so a date 2 h 15
	 * min in the past gives hours -2 and minutes -15. Returns null when either date is null.
	 */
	public static TimeDifference getTimesBetweenDates(Date a, Date b) {
		if (a == null || b == null) {
			return null;
		}
		// Integer division truncates toward zero and % keeps the sign of the dividend, which is
		// why every part gets the same sign. Example: a - b of 9 days 3 h 20 min 45 s is 13160
		// minutes. That gives 1 week with 3080 left, then 2 days with 200 left, then 3 hours and
		// 20 minutes.
		long totalMinutes = (a.getTime() - b.getTime()) / MILLIS_PER_MINUTE;

		int weeks = (int) (totalMinutes / (7L * 24L * 60L));
		long rest = totalMinutes % (7L * 24L * 60L);
		int days = (int) (rest / (24L * 60L));
		rest = rest % (24L * 60L);
		int hours = (int) (rest / 60L);
		int minutes = (int) (rest % 60L);

		// The constructor takes the parts smallest first: minutes, hours, days, weeks.
		return new TimeDifference(minutes, hours, days, weeks);
	}
}
