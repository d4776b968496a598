/*
 * Posts a fixed "Latest News" status-bar notification that opens the LatestNews screen when
 * tapped, using the older Notification constructor and setLatestEventInfo calls.
 */
package source.util;

import SolbeDex.source.R;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import presentation.latestnews.LatestNews;

/**
 * Notification shown when a new latest news item is available
 *
 */
public class LatestNewsNotification{

    public static void createLatestNewsNotification(Context context){
	    String ns = Context.NOTIFICATION_SERVICE;
	    NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
	    
	    int icon = R.drawable.busicon;
	    CharSequence tickerText = "Latest News";
	    long when = System.currentTimeMillis();
	    int MESSAGE_ID = 99999;
	    
	    Notification notification = new Notification(icon, tickerText, when);
	    CharSequence contentTitle = "Latest News";
	    CharSequence contentText = "New news item available for GetMe2 Anywhere";
	    Intent notificationIntent = new Intent(context, LatestNews.class);
	    // MESSAGE_ID is both the PendingIntent request code and the notification id, so each call
	    // replaces any earlier news notification instead of adding a second one.
	    PendingIntent contentIntent = PendingIntent.getActivity(context, MESSAGE_ID, notificationIntent, 0);

	    // Auto-cancel removes the notification once the user taps it.
	    notification.flags = Notification.FLAG_AUTO_CANCEL;
	
	    
	    notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
	
	    mNotificationManager.notify(MESSAGE_ID, notification);
    }

}
