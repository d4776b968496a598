/*
 * Checks that opening AlarmSelection drops alarms whose time has passed and lists the rest. The
 * test schedules one alarm a minute in the past and one an hour ahead through AlarmUtil, then
 * opens the screen. It compares what AlarmFactory still stores with the single row in the screen's
 * ListView.
 */
package presentation.alarm;

import android.app.AlarmManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import source.db.alarm.Alarm;
import source.db.alarm.AlarmFactory;
import source.util.AlarmUtil;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmSelectionTest {

	// Rule: the list purges alarms whose time has passed and keeps the rest; none left shows the help text
	@Test
	public void pastAlarmsArePurged() {
		Context context = RuntimeEnvironment.getApplication();
		long now = System.currentTimeMillis();
		AlarmUtil alarmUtil = new AlarmUtil(context);
		alarmUtil.setAlarm(new Alarm(now - 60000, 1, Alarm.DEPARTING, "BUS", "1", "Birch Avenue", 5));
		alarmUtil.setAlarm(new Alarm(now + 3600000, 2, Alarm.ARRIVING, "BUS", "1", "University", 5));
		// Both alarms reach AlarmManager, so the later purge is done by the screen and is not a
		// refusal to schedule.
		assertEquals(2, shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());

		AlarmSelection selection = Robolectric.buildActivity(AlarmSelection.class).setup().get();
		// Read only after setup() has run the activity's start-up, which is where the purge shows.
		Alarm[] left = new AlarmFactory(context).retrieveAllAlarms();
		assertEquals(1, left.length);
		assertEquals("1 at University", left[0].getDescription());
		ListView list = find(selection.getWindow().getDecorView());
		assertEquals(1, list.getCount());
		assertEquals(left[0].getId(), ((AlarmDataItem) list.getItemAtPosition(0)).alarm.getId());
	}

	/**
	 * Depth-first search that returns the first ListView under v, v itself included, or null when
	 * there is none.
	 */
	private static ListView find(View v) {
		if (v instanceof ListView)
			return (ListView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (find(((ViewGroup) v).getChildAt(i)) != null)
				return find(((ViewGroup) v).getChildAt(i));
		return null;
	}
}
