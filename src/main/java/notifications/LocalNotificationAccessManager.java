/*
 * Asks for the notification permission through the engine's activity, and posts the game's single
 * reminder notification in a numbered slot. The sound and vibration defaults come from
 * setBehavior. One shared instance keeps those defaults for the life of the process; they are not
 * stored.
 */
package notifications;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.ralverex.FriendsApplication;
import com.ralverex.R;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's local notifications: the permission to post them, and posting one.
 */
public class LocalNotificationAccessManager {
	private static final String CHANNEL_ID = "reminders";
	/**
	 * Passed with the permission request so that its result can be told apart from others.
	 */
	private static final int REQUEST_NOTIFICATIONS = 0x4e07;
	private static final LocalNotificationAccessManager instance = new LocalNotificationAccessManager();
	/**
	 * The Notification.DEFAULT_* flags (sound, vibration, lights) that a posted notification uses.
	 */
	private int behavior = Notification.DEFAULT_ALL;

	public static LocalNotificationAccessManager getInstance() {
		return instance;
	}

	/**
	 * Asks for the notification permission where Android needs it (13 and later) and it is not
	 * held.
	 */
	public void requestAccess() {
		Activity activity = Cocos2dxActivity.getInstance();
		// Before Android 13, posting needs no runtime permission, so nothing is asked.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
				&& activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
			activity.requestPermissions(new String[] {Manifest.permission.POST_NOTIFICATIONS}, REQUEST_NOTIFICATIONS);
		}
	}

	public void setBehavior(int behavior) {
		// Used by the next notification posted; DEFAULT_ALL until set.
		this.behavior = behavior;
	}

	/**
	 * Posts the notification of that slot now.
	 */
	public void debugTriggerNotification(int slot) {
		Context context = FriendsApplication.getContext();
		NotificationManager manager = context.getSystemService(NotificationManager.class);
		// Creating a channel with an id that already exists changes nothing, so each post may
		// create it again without effect.
		manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
				context.getString(R.string.notification_channel), NotificationManager.IMPORTANCE_DEFAULT));
		// The notification uses the app's own icon, and tapping it removes it because auto-cancel
		// is set.
		Notification notification = new Notification.Builder(context, CHANNEL_ID)
				.setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(context.getString(R.string.notification_title))
				.setContentText(context.getString(R.string.notification_text))
				.setDefaults(behavior)
				.setAutoCancel(true)
				.build();
		// The slot is the notification id, so posting to a slot again replaces the notification
		// shown there.
		manager.notify(slot, notification);
	}
}
