/*
 * Receives alarm broadcasts: after a boot it reloads the stored reminders and schedules each again
 * through SetVoiceAlarm, and otherwise it finds the fired alarm in the loaded store and plays its
 * sound or only notifies, as its play mode says. The store and alarmIndex are fields that both
 * notification methods read, so onReceive must load the store and set the index before either
 * runs. The index also stays set for a completion listener that fires later. Each path posts under
 * notification id 100, so a new reminder replaces the one shown before.
 */
package com.dorvodex.voicerecorder;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.dorvodex.voicerecorder.alarms.AlarmStore;
import com.dorvodex.voicerecorder.database.AlarmDatabase;
import com.dorvodex.voicerecorder.audio.AudioFocusHelper;
import com.dorvodex.voicerecorder.util.PreferenceStore;

import java.util.ArrayList;

public class AlaramReceiver extends BroadcastReceiver {
	// Index of the alarm this receiver handles; 1001 means none
	public int alarmIndex = 1001;
	/**
	 * Filled by onReceive; its lists run in parallel, so one position gives the hour, id, sound
	 * and description of the same alarm.
	 */
	AlarmStore alarmStore;

	AlarmDatabase alarmDatabase;
	SetVoiceAlarm voiceAlarm;
	ArrayList alarmList = new ArrayList();
	PreferenceStore prefs;
	/**
	 * Kept so the completion listener can still post a notification after onReceive has returned.
	 */
	Context context;
	AudioFocusHelper playbackController;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	final void showNotification(Context context, String tickerTxt) {
		Intent playMusic = new Intent(context, ReminderPlayMusic.class);
		PendingIntent intent = PendingIntent.getActivity(context, 0,
				playMusic, 0);

		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.voice).setContentTitle("Reminder")
				.setContentText((CharSequence) alarmStore.getDescriptions().get(alarmIndex))
				.setContentIntent(intent).setContentInfo(tickerTxt).getNotification();
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Auto cancel removes the notification once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		notificationManager.notify(100, notification);

	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	final void showCompatNotification(Context context, String text) {
		// The status text is appended to the title and shown again as the big-text summary, while
		// the full description fills the expanded view.
		NotificationCompat.Builder notificationbuilder = new NotificationCompat.Builder(context)
				.setAutoCancel(true).setContentTitle("Reminder" + text)
				.setSmallIcon(R.drawable.voice).setContentText((CharSequence) alarmStore.getDescriptions().get(alarmIndex));
		NotificationCompat.BigTextStyle bigtext = new NotificationCompat.BigTextStyle();
		bigtext.bigText((CharSequence) alarmStore.getDescriptions().get(alarmIndex));
		bigtext.setBigContentTitle("Reminder");
		bigtext.setSummaryText(text);
		notificationbuilder.setStyle(bigtext);
		RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		// DEFAULT_ALL gives the same sound, vibration and lights that the older path adds one by
		// one.
		notificationbuilder.setDefaults(Notification.DEFAULT_ALL);

		Intent resultintent = new Intent(context, ReminderPlayMusic.class);

		// The stack builder adds the declared parent of ReminderPlayMusic, so going back from it
		// leads there. FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with
		// request code 0.
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

		stackBuilder.addParentStack(ReminderPlayMusic.class);
		stackBuilder.addNextIntent(resultintent);
		PendingIntent pendingIntent = stackBuilder
				.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
		notificationbuilder.setContentIntent(pendingIntent);

		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(100, notificationbuilder.build());

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;

		// Fresh helpers are built on every broadcast, because a receiver instance only lives for
		// one onReceive call.
		prefs = new PreferenceStore(context);
		alarmStore = new AlarmStore();
		voiceAlarm = new SetVoiceAlarm();

		alarmDatabase = new AlarmDatabase(context);
		playbackController = new AudioFocusHelper(context);
		alarmDatabase.loadReminders(alarmStore, true);
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			// After a reboot all stored alarms have to be scheduled again
			if (alarmStore.getDescriptions().size() > 0) {
				Toast.makeText(context, "Yaha aya", Toast.LENGTH_SHORT).show();
				for (int i = 0; i < alarmStore.getDescriptions().size(); i++) {
					// Each stored field is a string parsed to int, so a non-numeric value throws
					// and stops the loop for every alarm after it.
					voiceAlarm.scheduleAlarm(Integer.parseInt((String) alarmStore
													 .getHours().get(i)), Integer.parseInt((String) alarmStore
																							.getMinutes().get(i)),
								Integer.parseInt((String) alarmStore.getYears().get(i)),
								Integer.parseInt((String) alarmStore.getMonths().get(i)),
								Integer.parseInt((String) alarmStore.getDays().get(i)),
								context, Integer.parseInt((String) alarmStore.getAlarmIds()
																  .get(i)), false);
				}
			}
		} else {
			// The alarm id comes from the "myalarm" extra and is 0 when that extra is missing.
			int alarmId = intent.getIntExtra("myalarm", 0);
			// The index is kept by this receiver for the notification methods, which read the
			// description at this position, also when its player completes later.
			alarmIndex = alarmStore.getAlarmIds().indexOf(String.valueOf(alarmId));
			// indexOf gives -1 when the id is not among the loaded alarms, and then nothing plays
			// or is deleted.
			if (alarmIndex != -1 && alarmIndex != 1001) {

				// The player is kept in a static field so the activity opened from the
				// notification can reach it. It is null when the file cannot be opened, and then
				// only the notification shows.
				ReminderPlayMusic.mediaPlayer = MediaPlayer.create(context,
						Uri.parse((String) alarmStore.getSoundUris().get(alarmIndex)));
				// Mode "1" plays at once, mode "2" only shows a tap-to-play notification, and any
				// other mode shows nothing, though the player is still created and the record
				// still deleted.
				if (((String) alarmStore.getPlayModes().get(alarmIndex))
						.equalsIgnoreCase("1")) {
					if (ReminderPlayMusic.mediaPlayer != null) {
						// Audio focus is requested before playback starts, so that other players
						// can react to it.
						playbackController.requestFocus();
						ReminderPlayMusic.mediaPlayer.start();
						ReminderPlayMusic.mediaPlayer.setVolume(1.0f, 1.0f);
					}
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						showCompatNotification(context, ">>Playing<<");
					} else {
						showNotification(context, ">>Playing <<");
					}
				} else if (((String) alarmStore.getPlayModes().get(alarmIndex))
						.equalsIgnoreCase("2")) {

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						showCompatNotification(context, ">>CLick To Play<<");

					} else {
						showNotification(context, ">>Click To Play<<");
					}
				}
				// When playback ends, the notification is posted again with a replay prompt; a
				// null player gets no listener.
				if (ReminderPlayMusic.mediaPlayer != null)
					ReminderPlayMusic.mediaPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer player) {

								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
									showCompatNotification(AlaramReceiver.this.context,
											">>CLick To RePlay<<");

								} else {
									showNotification(AlaramReceiver.this.context,
											">>Click To RePlay<<");

								}

							}
						});

				// The name and description of the fired alarm are saved under the keys
				// ReminderName and Desc.
				prefs.putString("ReminderName", (String) alarmStore.getNames().get(
						alarmIndex));
				prefs.putString("Desc", (String) alarmStore.getDescriptions().get(alarmIndex));

				// The record is removed by its entry in the ids list, not by the alarm id used for
				// the lookup, so each alarm fires once.
				alarmDatabase.deleteAlarm((String) alarmStore.getIds().get(alarmIndex));
			}

		}

	}
}
