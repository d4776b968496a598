/*
 * Pins the DateUtil rules: the signed parts of a difference between two dates, the server's M/d/yy
 * and HH:mm formats with their fallback to the current time on bad input, and day arithmetic
 * across a daylight-saving change.
 */
package source.util;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The date rules that the time lists, the server requests and the saved-trip expiry rest on.
 */
public class DateUtilTest {

	/**
	 * Read when the test instance is made, so the zone that the Auckland test sets is undone after
	 * every test.
	 */
	private final TimeZone defaultZone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(defaultZone);
	}

	@Test
	public void timesBetweenDatesRunFromSecondToFirstWithOneSignOnEveryPart() {
		Date now = new Date(1_700_000_000_000L);
		// 2 h 15 min in the past gives -2 hours and -15 minutes, not -3 hours and +45 minutes.
		TimeDifference past = DateUtil.getTimesBetweenDates(new Date(now.getTime() - (2 * 60 + 15) * 60_000L), now);
		assertEquals(-2, past.getHours());
		assertEquals(-15, past.getMinutes());
		assertEquals("-2 hours", past.getFormattedHours());

		// Despite the name, the span also has 4 minutes. 195 h 4 min is 1 week, 1 day, 3 h and 4
		// min, or 11520 + 184 = 11704 minutes in total.
		long eightDaysThreeHours = ((8 * 24 + 3) * 60 + 4) * 60_000L;
		TimeDifference ahead = DateUtil.getTimesBetweenDates(new Date(now.getTime() + eightDaysThreeHours), now);
		assertEquals(1, ahead.getWeeks());
		assertEquals(1, ahead.getDays());
		assertEquals(3, ahead.getHours());
		assertEquals(4, ahead.getMinutes());
		assertEquals(8 * 24 * 60 + 184, ahead.getTotalMinutes());

		// Seconds are dropped towards zero, either way.
		assertEquals("Now", DateUtil.getTimesBetweenDates(new Date(now.getTime() + 59_000L), now).getFormattedMinutes());
		assertEquals("Now", DateUtil.getTimesBetweenDates(new Date(now.getTime() - 59_000L), now).getFormattedMinutes());
		assertNull(DateUtil.getTimesBetweenDates(null, now));
	}

	@Test
	public void serverFormatsRoundTripAndBadInputGivesNow() {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(2024, Calendar.MARCH, 7, 9, 5);
		assertEquals("3/7/24", DateUtil.dateToStringMdyy(cal.getTime()));
		assertEquals("09:05", DateUtil.dateToStringHH24colonMM(cal.getTime()));

		Calendar parsed = Calendar.getInstance();
		parsed.setTime(DateUtil.stringToDateMdyy("3/7/24"));
		assertEquals(2024, parsed.get(Calendar.YEAR));
		assertEquals(Calendar.MARCH, parsed.get(Calendar.MONTH));
		assertEquals(7, parsed.get(Calendar.DAY_OF_MONTH));
		parsed.setTime(DateUtil.stringToDateHH24colonMM("21:40"));
		assertEquals(21, parsed.get(Calendar.HOUR_OF_DAY));
		assertEquals(40, parsed.get(Calendar.MINUTE));

		long before = System.currentTimeMillis();
		// Month 13 neither rolls over nor throws: bad input gives the current time, checked here
		// as not earlier than before.
		assertTrue(DateUtil.stringToDateMdyy("13/45/24").getTime() >= before);
		assertTrue(DateUtil.stringToDateHH24colonMM(null).getTime() >= before);
	}

	@Test
	public void addDaysCountsCalendarDaysAcrossDaylightSaving() {
		TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Auckland"));
		Calendar cal = Calendar.getInstance();
		cal.clear();
		// Daylight saving ended on 7 April 2024 in Auckland.
		cal.set(2024, Calendar.APRIL, 8, 12, 0);
		Date threeDaysBack = DateUtil.addDays(cal.getTime(), -3);
		assertEquals("12:00", DateUtil.dateToStringHH24colonMM(threeDaysBack));
		assertEquals("4/5/24", DateUtil.dateToStringMdyy(threeDaysBack));
		// From 5 April 12:00 at UTC+13 to 8 April 12:00 at UTC+12 is 73 hours, so addDays moves by
		// calendar days, not by 72 fixed hours.
		assertEquals((3 * 24 + 1) * 3_600_000L, cal.getTimeInMillis() - threeDaysBack.getTime());
	}
}
