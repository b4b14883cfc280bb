/*
 * Builds and posts the app's notifications and schedules a reminder alarm, using
 * PolicyPreferenceStore as the state shared between calls. notifyUserWithArg picks the text by
 * notification type and skips most types when the show-notifications setting is off. It then
 * cancels the previous notification through removeNotification, posts the new one under the type
 * as its id, and records that id. The privacy-limit type also clears the stored reminder time and
 * calls registerAlarm, which schedules a broadcast. unregisterAlarm cancels that broadcast,
 * removes the last notification and clears the reminder time; -1 marks both stored values as
 * unset.
 */
package systemnotify;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import com.zenrivio.safeconnect.framework.core.MSCIntents;
import com.zenrivio.safeconnect.framework.datastorage.PolicyPreferenceStore;
import com.zenrivio.safeconnectui.R;
import com.zenrivio.safeconnectui.onboarding.SplashActivity;

import app.logging.LoggerFacade;

import app.network.DeviceUtils2;

import util.StickyNotificationUtils;

/**
 * Shows application notifications and manages the reminder alarm.
 */
public class SystemNotifier {

	/**
	 * Used both as the log tag and as the key that decides whether each log line is emitted.
	 */
	private static final String	TAG										= "SystemNotificationManager";
	/**
	 * Request code shared by registerAlarm and unregisterAlarm, so both build the same
	 * PendingIntent and the cancel matches the scheduled alarm.
	 */
	private static final int	ALARM_PENDING_INTENT_ID					= 0;
	/**
	 * Request codes 601 to 603 give the dismiss, OK and content intents their own PendingIntent
	 * slots.
	 */
	private static final int	DISMISS_PENDING_INTENT_ID				= 601;
	private static final int	SPLASH_PENDING_INTENT_ID				= 602;
	private static final int	UPGRADE_ACTION_ID						= 603;
	/**
	 * Sent as the remind_user_button_action extra of the dismiss broadcast.
	 */
	private static final int	DISMISS_ACTION_ID						= 604;
	/**
	 * Passed as the format argument of the limit-to-expire text.
	 */
	private static final int	LIMIT_END_DAY_OF_MONTH					= 25;

	//Notification Types
	public static final int		NOTIFICATION_ID_DOS_ATTACK				= 500;
	/**
	 * Each type value is also the id given to NotificationManager.notify and saved as the last
	 * notification id, so values must stay distinct and never equal -1, which means "none".
	 */
	public static final int		NOTIFICATION_ID_WIFI_DETECTED			= 501;
	public static final int		NOTIFICATION_ID_SHIELD_RESTART			= 502;
	public static final int		NOTIFICATION_ID_LIMIT_TO_EXPIRE			= 503;
	public static final int		NOTIFICATION_ID_LIMIT_OVER_PRIVACY		= 504;
	public static final int		NOTIFICATION_ID_WIFI_CONNECTED			= 505;
	public static final int		NOTIFICATION_ID_TRUSTED_NETWORK_STATUS	= 506;
	public static final int		NOTIFICATION_ID_VPN_IDLE				= 507;

	public static int defaultNotificationId = 1231;

	/**
	 * volatile so the double-checked locking in getInstance never hands out a partly constructed
	 * object.
	 */
	public static volatile SystemNotifier instance = null;

	/**
	 * The second null check inside the lock stops two threads that both saw null from each
	 * creating an instance.
	 */
	public static SystemNotifier getInstance() {
		if (instance == null) {
			synchronized (SystemNotifier.class) {
				if (instance == null) {
					instance = new SystemNotifier();
				}
			}
		}

		return instance;
	}
	
	
	/**
	 * This function shows application notification
	 *
	 * @param context
	 *            application context
	 * @param notificationType
	 *            constants shown above
	 */
	public void notifyUser(Context context, int notificationType) {
		// Types whose text formats a message, such as WIFI_DETECTED, receive null as that argument
		// here.
		notifyUserWithArg(context, notificationType, null);
	}


	/**
	 * Tells the user that protection went off.
	 */
	public void notifyVpnIdle(Context context) {
		notifyUser(context, NOTIFICATION_ID_VPN_IDLE);
	}

	/**
	 * This function shows application notification
	 *
	 * @param context
	 *            application context
	 * @param notificationType
	 *            constants shown above
	 * @param message
	 *            additional message to append, can be null
	 */
	public void notifyUserWithArg(Context context, int notificationType, String message) {
		// Returns before any preference, notification or alarm work, so a null context posts
		// nothing.
		if (context == null) {
			if (LoggerFacade.isLoggable(TAG, Log.ERROR)) {
				LoggerFacade.error(TAG, "notifyUser, Could not register alarm to show notification... Context is null");
			}
			return;
		}

		if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
			LoggerFacade.debug(TAG, "notifyUser called, notificationType = " + notificationType);
		}

		// Stays empty only for the default case, which posts a notification with no text.
		String notificationText = "";

		// Every type except LIMIT_TO_EXPIRE and LIMIT_OVER_PRIVACY returns early when the user has
		// turned notifications off.
		switch (notificationType) {
			case NOTIFICATION_ID_DOS_ATTACK: {
				if (!PolicyPreferenceStore.getInstance(context).isShowNotifications()) {
					if (LoggerFacade.isLoggable(TAG, Log.ERROR)) {
						LoggerFacade.error(TAG, "notifyUser, notifications feature is disabled, notificationType = " + notificationType);
					}
					return;
				}
				notificationText = context.getString(R.string.notification_not_ptotected_30_mins);
			}
			break;

			case NOTIFICATION_ID_WIFI_DETECTED: {
				if (!PolicyPreferenceStore.getInstance(context).isShowNotifications()) {
					if (LoggerFacade.isLoggable(TAG, Log.ERROR)) {
						LoggerFacade.error(TAG, "notifyUser, notifications feature is disabled, notificationType = " + notificationType);
					}
					return;
				}
				notificationText = context.getString(R.string.notification_not_ptotected_wifi, message);
			}
			break;

			case NOTIFICATION_ID_SHIELD_RESTART: {
				if (!PolicyPreferenceStore.getInstance(context).isShowNotifications()) {
					if (LoggerFacade.isLoggable(TAG, Log.ERROR)) {
						LoggerFacade.error(TAG, "notifyUser, notifications feature is disabled, notificationType = " + notificationType);
					}
					return;
				}
				notificationText = context.getString(R.string.notification_protected_restart);
			}
			break;

			case NOTIFICATION_ID_LIMIT_TO_EXPIRE: {
				// Posted even when notifications are off; the day 25 is filled into the text.
				notificationText = context.getString(R.string.notification_limit_to_expire, LIMIT_END_DAY_OF_MONTH);
			}
			break;

			// Also ignores the notification setting, and is the only type that later resets and
			// re-registers the reminder alarm.
			case NOTIFICATION_ID_LIMIT_OVER_PRIVACY: {
				notificationText = context.getString(R.string.notification_not_ptotected_limit_over_privacy);
			}
			break;

			case NOTIFICATION_ID_WIFI_CONNECTED: {
				if (!PolicyPreferenceStore.getInstance(context).isShowNotifications()) {
					if (LoggerFacade.isLoggable(TAG, Log.ERROR)) {
						LoggerFacade.error(TAG, "notifyUser, notifications feature is disabled, notificationType = " + notificationType);
					}
					return;
				}
				notificationText = context.getString(R.string.notification_connected_text, message);
			}
			break;

			case NOTIFICATION_ID_TRUSTED_NETWORK_STATUS: {
				if (!PolicyPreferenceStore.getInstance(context).isShowNotifications()) {
					if (LoggerFacade.isLoggable(TAG, Log.ERROR)) {
						LoggerFacade.error(TAG, "notifyUser, notifications feature is disabled, notificationType = " + notificationType);
					}
					return;
				}
				notificationText = context.getString(R.string.notification_connected_trusted, message);
			}
			break;


			// Unlike the other gated types, it returns without logging.
			case NOTIFICATION_ID_VPN_IDLE: {
				if (!PolicyPreferenceStore.getInstance(context).isShowNotifications()) {
					return;
				}
				notificationText = context.getString(R.string.notification_not_ptotected_limit_over_manual);
			}
			break;

			// An unknown type is still posted, under its own value as id, with empty text.
			default:
			{
				if (!PolicyPreferenceStore.getInstance(context).isShowNotifications()) {
					if (LoggerFacade.isLoggable(TAG, Log.ERROR)) {
						LoggerFacade.error(TAG, "notifyUser, notifications feature is disabled, notificationType = " + notificationType);
					}
					return;
				}
			}
		}

		//Pending intent to open the app
		PendingIntent contentIntent = PendingIntent.getActivity(
				context,
				UPGRADE_ACTION_ID,
				new Intent(context, SplashActivity.class),
				PendingIntent.FLAG_IMMUTABLE);

		// The custom layout shows the same text as the big-text style plus an OK label.
		RemoteViews customNotificationView = new RemoteViews(DeviceUtils2.getPackageName(context), R.layout.custom_notification);
		customNotificationView.setTextViewText(R.id.notification_text, notificationText);
		customNotificationView.setTextViewText(R.id.notification_action, context.getString(com.zenrivio.safeconnect.registration.R.string.popup_ok_text));

		Notification	notification;

		NotificationManager notificationManager =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		int smallIcon = R.drawable.ic_msc_notification_icon;
		int sdk = Build.VERSION.SDK_INT;
		Notification.Builder builder;

		// The Notification.Builder constructor taking a channel id exists only from API 26, so a
		// channel is always required here.
		NotificationChannel channel = StickyNotificationUtils.createChannel();
		builder = new Notification.Builder(context, channel.getId())
				.setSmallIcon(smallIcon)
				.setContentTitle(context.getString(R.string.app_name))
				.setContent(customNotificationView);

		// BigTextStyle lets text longer than one line expand in the shade.
		builder.setStyle(new Notification.BigTextStyle().bigText(notificationText));

		builder.setContentIntent(contentIntent);
		// Auto-cancel removes the notification once its content intent is tapped.
		builder.setAutoCancel(true);
		builder.setWhen(0);

		//Add two buttons - cancel ( dismiss ) and ok
		PendingIntent dismissIntent;

		// From Android 12 (API S) a PendingIntent must declare its mutability, so FLAG_IMMUTABLE
		// is added there. Older releases get only FLAG_UPDATE_CURRENT.
		int pendingIntentFlag = ((sdk >= Build.VERSION_CODES.S) ?
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
		// FLAG_UPDATE_CURRENT makes an existing PendingIntent with request code 601 take this
		// intent's extras rather than keep old ones.
		dismissIntent = PendingIntent.getBroadcast(
				context,
				DISMISS_PENDING_INTENT_ID,
				MSCIntents.NOTIFICATION_ACTION_RECEIVER.toIntent(context).putExtra("remind_user_button_action", DISMISS_ACTION_ID),
				pendingIntentFlag);

		builder.addAction(R.drawable.ic_cross_dismiss, context.getString(R.string.cancel), dismissIntent);

		// Opens SplashActivity like the content intent, but under request code 602, so the two are
		// separate PendingIntents.
		PendingIntent upgradeIntent = PendingIntent.getActivity(
				context,
				SPLASH_PENDING_INTENT_ID,
				new Intent(context, SplashActivity.class),
				PendingIntent.FLAG_IMMUTABLE);

		builder.addAction(R.drawable.ic_checkbox, context.getString(com.zenrivio.safeconnect.registration.R.string.popup_ok_text), upgradeIntent);

		notification = builder.build();

		//remove old notification if any
		removeNotification(context);

		// removeNotification has just cancelled the id stored before this call. The new id is
		// saved only after posting, because saving it earlier would make removeNotification cancel
		// the new notification instead of the old one.
		notificationManager.notify(notificationType, notification);

		//Save last notification id in order to know which notification to remove
		PolicyPreferenceStore.getInstance(context).setLastNotificationId(notificationType);

		//Reset the reminder time and register a new reminder alarm
		if (notificationType == NOTIFICATION_ID_LIMIT_OVER_PRIVACY) {
			// Setting -1 makes registerAlarm compute a fresh time one week ahead, rather than
			// reusing an older stored time.
			PolicyPreferenceStore.getInstance(context).setReminderNotifyUserTime(-1);
			registerAlarm(context);
		}
	}



	/**
	 * This function registers alarm for periodic notifications
	 *
	 * @param context
	 *            application context
	 */
	public void registerAlarm(Context context) {
		// With no context, no alarm is set and the stored reminder time is left unchanged.
		if (context == null) {
			if (LoggerFacade.isLoggable(TAG, Log.ERROR)) {
				LoggerFacade.error(TAG, "registerAlarmForNotification, Could not register alarm to show notification... Context is null");
			}
			return;
		}


		if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
			LoggerFacade.debug(TAG, "registerAlarmForNotification called...");
		}

		// Same API-dependent flags as the dismiss intent. The request code and intent must match
		// unregisterAlarm's, or its cancel would miss this alarm.
		int pendingIntentFlag = 0;

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
			pendingIntentFlag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
		} else {
			pendingIntentFlag = PendingIntent.FLAG_UPDATE_CURRENT;
		}

		PendingIntent sender = PendingIntent.getBroadcast(context,
				ALARM_PENDING_INTENT_ID,
				MSCIntents.USER_UPGRADE_NOTIFICATION.toIntent(context),
				pendingIntentFlag);

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		// -1 means no reminder is pending; any other value is an absolute wall-clock time in
		// milliseconds.
		long remindNotificationTimeStamp = PolicyPreferenceStore.getInstance(context).getReminderNotifyUserTime();

		if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
			LoggerFacade.debug(TAG, "registerAlarmForNotification, check before registering alarm, remindNotificationTimeStamp = " + remindNotificationTimeStamp);
		}

		long currentTimeStamp = System.currentTimeMillis();

		//register alarm for 1 week from now
		if (remindNotificationTimeStamp == -1) {
			// 7 * 24 * 3600 * 1000 = 604,800,000 ms, below the int maximum of 2,147,483,647, so
			// the int product does not overflow before being added to the long.
			remindNotificationTimeStamp = currentTimeStamp + (7 * 24 * 3600 * 1000);
			// Persisting the time makes later calls reuse it instead of pushing the reminder
			// forward. A stored time already in the past makes AlarmManager deliver the alarm at
			// once.
			PolicyPreferenceStore.getInstance(context).setReminderNotifyUserTime(remindNotificationTimeStamp);
		}

		if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
			LoggerFacade.debug(TAG, "registerAlarmForNotification, alarm registered, current = " + currentTimeStamp + ", registered at = " + remindNotificationTimeStamp);
		}

		// RTC uses wall-clock time and does not wake a sleeping device; the broadcast is delivered
		// once it is awake.
		alarmManager.set(AlarmManager.RTC, remindNotificationTimeStamp, sender);
	}



	/**
	 * This function removes ( if any ) previous notification
	 *
	 * @param context
	 *            application context
	 */
	public void removeNotification(Context context) {
		if (context == null) {
			if (LoggerFacade.isLoggable(TAG, Log.ERROR)) {
				LoggerFacade.error(TAG, "notifyUser, Could not register alarm to show notification... Context is null");
			}
			return;
		}

		// -1 means no notification has been recorded, so there is nothing to cancel.
		int lastNotificationId = PolicyPreferenceStore.getInstance(context).getLastNotificationId();

		if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
			LoggerFacade.debug(TAG, "removeNotification, lastNotificationId = " + lastNotificationId);
		}

		if (lastNotificationId != -1) {
			NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Cancels by the stored type id, which is the same id notifyUserWithArg passed to
			// notify.
			mNotificationManager.cancel(PolicyPreferenceStore.getInstance(context).getLastNotificationId());

			if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
				LoggerFacade.debug(TAG, "removeNotification successful...");
			}
		}
	}



	/**
	 * This function unregisters alarm for application notifications
	 *
	 * @param context
	 *            application context
	 */
	public void unregisterAlarm(Context context) {
		// With no context, the alarm, the notification and the stored reminder time are all left
		// in place.
		if (context == null) {
			if (LoggerFacade.isLoggable(TAG, Log.ERROR)) {
				LoggerFacade.error(TAG, "unregisterAlarmForNotification, Could not register alarm to show notification... Context is null");
			}

			return;
		}

		if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
			LoggerFacade.debug(TAG, "unregisterAlarmForNotification called...");
		}

		int pendingIntentFlag = 0;

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
			pendingIntentFlag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
		} else {
			pendingIntentFlag = PendingIntent.FLAG_UPDATE_CURRENT;
		}

		// Built with request code 0 and the same intent as in registerAlarm, so it resolves to the
		// scheduled PendingIntent.
		PendingIntent sender = PendingIntent.getBroadcast(context,
				ALARM_PENDING_INTENT_ID,
				MSCIntents.USER_UPGRADE_NOTIFICATION.toIntent(context),
				pendingIntentFlag);

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		// Cancelling by a matching PendingIntent removes the pending alarm; if none was set,
		// nothing happens.
		alarmManager.cancel(sender);

		//remove existing notification
		removeNotification(context);

		//Reset the reminder time
		PolicyPreferenceStore.getInstance(context).setReminderNotifyUserTime(-1);

		// After this, the stored reminder time is -1, so the next registerAlarm schedules one week
		// from its own call time.
		if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
			LoggerFacade.debug(TAG, "unregisterAlarmForNotification successful...");
		}
	}
}
