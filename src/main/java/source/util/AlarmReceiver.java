/*
 * Runs when the system delivers a scheduled alarm broadcast. It reads the alarm id, title and
 * description from the intent extras and makes sure the notification channel exists on Android 8
 * and later. It then posts a notification whose tap opens AlarmSelection. AlarmUtil.setAlarm
 * writes the extras under these key constants, so both must stay in step.
 */
package source.util;

import SolbeDex.source.R;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import presentation.alarm.AlarmSelection;

/**
 * Receives an alarm scheduled by AlarmUtil and shows it as a notification. Tapping the
 * notification opens the alarm list.
 */
public class AlarmReceiver extends BroadcastReceiver {

	/** The alarm's id; also the notification id, so each alarm has its own notification. */
	public static final String EXTRA_ALARM_ID = "alarmId";
	public static final String EXTRA_TITLE = "alarmTitle";
	public static final String EXTRA_DESCRIPTION = "alarmDescription";

	private static final String CHANNEL_ID = "alarms";
	private static final String CHANNEL_NAME = "Alarms";

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing id reads as 0, so such alarms share notification 0 and replace one another.
		int alarmId = intent.getIntExtra(EXTRA_ALARM_ID, 0);
		String title = intent.getStringExtra(EXTRA_TITLE);
		String description = intent.getStringExtra(EXTRA_DESCRIPTION);
		if (StringUtil.isEmpty(title)) {
			title = "Alarm";
		}

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent notificationIntent = new Intent(context, AlarmSelection.class);
		// Using the alarm id as request code keeps each alarm's tap intent separate; with one
		// shared code every notification would get the same PendingIntent.
		PendingIntent contentIntent = PendingIntent.getActivity(context, alarmId,
				notificationIntent, AlarmUtil.pendingIntentFlags(0));

		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
					NotificationManager.IMPORTANCE_HIGH);
			// Creating a channel that already exists changes nothing, so repeating this for every
			// alarm has no further effect.
			notificationManager.createNotificationChannel(channel);
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
			// Before channels existed, sound and lights are set on the notification itself; from
			// Android 8 the channel's importance decides them.
			builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
		}

		builder.setSmallIcon(R.drawable.busicon)
				.setTicker(title)
				.setWhen(System.currentTimeMillis())
				.setContentTitle(title)
				.setContentText(StringUtil.nullToEmpty(description))
				.setContentIntent(contentIntent)
				// Removes the notification once the user taps it.
				.setAutoCancel(true);

		// Posting with the same id replaces any notification still shown for this alarm.
		notificationManager.notify(alarmId, builder.build());
	}
}
