/*
 * Keeps alarm storage and scheduling in step: setAlarm saves the alarm through AlarmFactory and
 * then registers a broadcast with AlarmManager, and cancelAlarm undoes both. Each scheduled
 * broadcast is a PendingIntent keyed by the alarm id as request code. cancelAlarm must therefore
 * get an Alarm carrying the same alarm id used when it was set. pendingIntentFlags is shared with
 * AlarmReceiver, so both build their PendingIntents the same way.
 */
package source.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import source.db.alarm.Alarm;
import source.db.alarm.AlarmFactory;

/**
 * Stores alarms and schedules them with the system AlarmManager. When an alarm is due,
 * AlarmReceiver shows it as a notification.
 */
public class AlarmUtil {

	private final Context context;

	public AlarmUtil(Context context) {
		this.context = context;
	}

	/**
	 * Stores the alarm in the ALARM table (creating the table if needed) and schedules it for its
	 * time under its alarm id (the caller gives each new alarm one above the highest stored), so
	 * that cancelAlarm can find the schedule again; the row id becomes the alarm's id. The
	 * notification text is the alarm's generated title and description, taken now since only a
	 * newly built alarm can generate them.
	 */
	public void setAlarm(Alarm alarm) {
		AlarmFactory alarmFac = new AlarmFactory(context);
		alarmFac.buildTable();
		long rowId = alarmFac.insert(alarm);
		if (rowId < 0) {
			// Not stored, so it could never be listed or cancelled; leave it unscheduled.
			return;
		}
		alarm.setId((int) rowId);

		Intent intent = createIntent(alarm.getAlarmId());
		intent.putExtra(AlarmReceiver.EXTRA_TITLE, alarm.getGeneratedTitle());
		intent.putExtra(AlarmReceiver.EXTRA_DESCRIPTION, alarm.getGeneratedDescription());

		// FLAG_UPDATE_CURRENT makes a second setAlarm for the same alarm id replace the stored
		// title and description extras instead of keeping the old ones.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarm.getAlarmId(), intent,
				pendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// From KitKat set() may be deferred; these alarms are minutes before a departure, so they
		// are set exactly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarm.getTime(), pendingIntent);
		} else {
			alarmManager.set(AlarmManager.RTC_WAKEUP, alarm.getTime(), pendingIntent);
		}
	}

	/**
	 * Cancels the alarm's schedule, matched by its alarm id, and deletes its stored row, matched by
	 * its row id.
	 */
	public void cancelAlarm(Alarm alarm) {
		// Rebuilds a matching PendingIntent: intent matching ignores extras, so the same target
		// class and request code find the scheduled one without the title and description.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarm.getAlarmId(),
				createIntent(alarm.getAlarmId()), pendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
		// Cancelling the PendingIntent itself as well stops any later lookup from getting it back.
		pendingIntent.cancel();

		AlarmFactory alarmFac = new AlarmFactory(context);
		// Avoids querying a table that was never created, e.g. when no alarm was ever set.
		if (alarmFac.doesTableExist()) {
			alarmFac.deleteAlarm(alarm.getId());
		}
	}

	/**
	 * The broadcast for one alarm. Pending intents differ by request code (the alarm id), so the
	 * intent itself is the same for every alarm apart from its extras.
	 */
	private Intent createIntent(int alarmId) {
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.putExtra(AlarmReceiver.EXTRA_ALARM_ID, alarmId);
		return intent;
	}

	static int pendingIntentFlags(int flags) {
		// FLAG_IMMUTABLE exists from Android 6, and apps targeting Android 12 or later must state
		// a mutability flag for every PendingIntent.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		return flags;
	}
}
