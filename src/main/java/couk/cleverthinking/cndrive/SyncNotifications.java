/*
 * Shows one status notification for a sync run, starting, succeeded or failed, each opening the
 * main screen when tapped. Every method first cancels earlier sync notifications and then posts
 * under SYNC_START, so each new state takes the place of the one before. SYNC_GOOD and SYNC_BAD
 * are both 1, so cancelling either removes the same notification.
 */
package couk.cleverthinking.cndrive;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import couk.cleverthinking.cn6.R;

public class SyncNotifications {

	private static final int SYNC_START = 0;
	private static final int SYNC_GOOD = 1;
	private static final int SYNC_BAD = 1;

	public static void syncStarting(Context context) {
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(SYNC_START);
		mNotificationManager.cancel(SYNC_GOOD);
		mNotificationManager.cancel(SYNC_BAD);
		
		// setAutoCancel removes the notification once the user taps it.
		Notification note = null;
		Notification.Builder builder = new Notification.Builder(context)
		.setContentTitle("CleverNote synchronising...").setSmallIcon(R.drawable.syncanim)
		.setAutoCancel(true).setContentIntent(makeIntent(context));

		try {
			note = builder.getNotification();
		} catch (NoSuchMethodError e) {
			note = builder.getNotification();
		}
		// Posting under SYNC_START replaces any notification already shown with that id.
		mNotificationManager.notify(SYNC_START, note);
	}

	public static void syncGood(Context context) {
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(SYNC_START);
		mNotificationManager.cancel(SYNC_GOOD);
		Notification note = null;
		Notification.Builder builder = new Notification.Builder(context)
		.setContentTitle("CleverNote Sync done").setSmallIcon(R.drawable.ic_launcher_sync_good)
		.setAutoCancel(true).setContentIntent(makeIntent(context));

		try {
			note = builder.getNotification();
		} catch (NoSuchMethodError e) {
			note = builder.getNotification();
		}

		// The success notice reuses the SYNC_START id, so it takes the place of the
		// "synchronising" notice.
		mNotificationManager.notify(SYNC_START, note);
	}

	public static void syncBad(Context context, String message) {
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(SYNC_START);
		mNotificationManager.cancel(SYNC_GOOD);
		Notification note = null;
		// The caller's message is shown as the body text under the failure title.
		Notification.Builder builder = new Notification.Builder(context)
		.setContentTitle("CleverNote Sync failed").setContentText(message)
		.setSmallIcon(R.drawable.ic_launcher_sync_bad).setAutoCancel(true)
		.setContentIntent(makeIntent(context));

		try {
			note = builder.getNotification();
		} catch (NoSuchMethodError e) {
			note = builder.getNotification();
		}
		mNotificationManager.notify(SYNC_START, note);
	}

	/**
	 * Looks up the main activity by class name at run time; a failed lookup is only logged, and
	 * the Intent is still built.
	 */
	private static PendingIntent makeIntent(Context context) {
		Class<?> mainActivityClass = null;
		try {
			mainActivityClass = Class.forName("couk.cleverthinking.cn6.ui.MainActivity");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		Intent actionIntent = new Intent(context, mainActivityClass);
		PendingIntent pendingIntent = PendingIntent.getActivity(
				context, 0, actionIntent, 0);
		return pendingIntent;
	}

}
