/*
 * Lets the user build a reminder from a saved recording: pick a date and a time, pick an mp3 from
 * the recordings folder, choose one of two priority options and type a note, then save. On save,
 * the chosen file is copied into a Reminder folder under an app folder on external storage. An
 * AlarmManager broadcast is then scheduled for the chosen moment, the reminder is written to the
 * alarm database, and the Alarm screen opens. The picked date, time, file, priority and folder
 * paths live in static fields that the picker listeners, the dialog and the save path all read and
 * write. The folder paths are created once and then remembered in preferences through the
 * CountAlarm and CountRem flags.
 */
package com.dorvodex.voicerecorder;

import android.app.ActionBar;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dorvodex.voicerecorder.alarms.AlarmStore;
import com.dorvodex.voicerecorder.database.AlarmDatabase;
import com.dorvodex.voicerecorder.util.AdHelper;
import com.dorvodex.voicerecorder.util.PreferenceStore;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public class SetVoiceAlarm extends SherlockActivity implements OnClickListener {

	TextView recordText, dateText, timeText, saveText, cancelText,titleText;
	/**
	 * These are static, so the picked moment outlives any one activity instance; onCreate
	 * overwrites them with the current date and time each time the screen opens. month is
	 * zero-based, as Calendar expects.
	 */
	static int year, month, day, hour, minute;
	RadioButton withRadio, withoutRadio;
	LayoutInflater inflater;

	AlarmStore recordStore;
	AlarmDatabase alarmDb;

	ImageView footerLogo, backButton, shareButton;
	/**
	 * Starts true and only turns false when a mkdir call fails; if a folder already exists, it
	 * keeps whatever value it had before.
	 */
	boolean dirReady = true;
	ListView recordingList;
	Dialog recordingDialog;
	/**
	 * path is the Reminder folder that recordings are copied into; selectedFile is the bare mp3
	 * name chosen in the dialog.
	 */
	static String storagePath, minuteText, selectedFile, path,
			errorMessage, reminderInfo;
	EditText reminderInfoInput;
	public static AdRequest adRequest;
	AdView adView;
	/**
	 * Becomes the PendingIntent request code and the database id of the next reminder; onCreate
	 * sets it.
	 */
	int alarmId = 0;
	PreferenceStore preferences;
	static String basePath = null;
	ActionBar actionBar;
	private View actionView;
	/**
	 * 99 means no priority has been chosen yet, and saveAlarm refuses to schedule while it is 99.
	 * The radio buttons set it to 1 or 2.
	 */
	static int priority = 99;

	private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// Pads a one-digit minute for display, so 5 becomes "05" and 30 stays "30".
			String shownMinute = String.valueOf(minute).length() == 1 ? "0" + minute : minute + "";
			timeText.setText(hourOfDay + ":" + shownMinute);
			hour = hourOfDay;
			SetVoiceAlarm.minute = minute;
		}
	};

	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// monthOfYear is zero-based, so 1 is added for display only; the stored month stays
			// zero-based for scheduleAlarm.
			dateText.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
			SetVoiceAlarm.year = year;
			SetVoiceAlarm.month = monthOfYear;
			SetVoiceAlarm.day = dayOfMonth;
		}
	};

	/**
	 * Sets basePath and, through ensureReminderDir, path. It needs preferences to exist already,
	 * which is why onCreate builds them first.
	 */
	private void initStorage() {

		
		
		
			
			storagePath = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			// CountAlarm equal to 1 means the base folder was made on an earlier run, so its
			// stored path is reused without touching the disk.
			if (preferences.getInt("CountAlarm", 0) == 1) {
				basePath = preferences.getString("PathAlarm");
				ensureReminderDir();
			} else {
				File file = new File(storagePath + File.separator + "Dorvodex");
				if (!file.exists()) {
					dirReady = file.mkdir();
				}
				if (dirReady) {
					basePath = storagePath+"/Dorvodex";
					preferences.putString("PathAlarm", basePath);
					preferences.putInt("CountAlarm", 1);
					// CountRem is reset to 0 so that ensureReminderDir creates the Reminder folder
					// under this new base instead of reusing an older stored path.
					preferences.putInt("CountRem", 0);
					ensureReminderDir();
				}
			}
				
			
		
	}

	private void setupActionBar(String action) {
		actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		inflater = LayoutInflater.from(this);
		actionView = inflater
				.inflate(R.layout.custom_action_layout1, null);

		titleText = (TextView) actionView.findViewById(R.id.title_text);

		backButton = (ImageView) actionView.findViewById(R.id.back);
		shareButton = (ImageView) actionView.findViewById(R.id.share);

		titleText.setText(action);

		actionBar.setCustomView(actionView);
		actionBar.setDisplayShowCustomEnabled(true);
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		shareButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AdHelper.openMarketPage(SetVoiceAlarm.this);
			}
		});

	}

	/**
	 * Returns the bare file names, without folders, of the entries in path that end in ".mp3". The
	 * match is case-sensitive. A missing or unreadable folder gives an empty list.
	 */
	private ArrayList listMp3Files(String path) {
		ArrayList names = new ArrayList();
		Boolean isMp3;
		File folder = new File(path);
		File[] files = folder.listFiles();
		if (files == null)
			return names;
		for (File f : files) {
			isMp3 = f.getName().endsWith(".mp3");
			if (isMp3)
				names.add(f.getName());
		}

		return names;
	}

	/**
	 * Depends on basePath being set first. On later runs it only reads PathRem back from
	 * preferences; otherwise it makes the folder and records it.
	 */
	private void ensureReminderDir() {
		if (preferences.getInt("CountRem", 0) == 1) {
			SetVoiceAlarm.path = preferences.getString("PathRem");
			Log.d("path2", SetVoiceAlarm.path);
		} else {
			File file = new File(basePath + File.separator
					+ "Reminder");
			if (!file.exists()) {
				dirReady = file.mkdir();
			}
			if (dirReady) {
				SetVoiceAlarm.path = basePath+"/Reminder";
				preferences.putString("PathRem", SetVoiceAlarm.path);
				preferences.putInt("CountRem", 1);
				Log.d("path2.2", SetVoiceAlarm.path);
			}
		}
	}

	/**
	 * Calendar.getInstance starts from the current moment, and only the date, hour, minute and
	 * second are replaced, so the milliseconds of the current time carry into the trigger time.
	 * The broadcast carries id under "myalarm". When saveAlarm is true, the reminder is also
	 * stored and the Alarm screen opens.
	 */
	public void scheduleAlarm(int hour, int min, int year, int month, int date,
			Context mContext, int id, boolean saveAlarm) {
		Calendar alarmTime = Calendar.getInstance();
		alarmTime.set(Calendar.MONTH, month);
		alarmTime.set(Calendar.YEAR, year);
		alarmTime.set(Calendar.DAY_OF_MONTH, date);
		alarmTime.set(Calendar.HOUR_OF_DAY, hour);
		alarmTime.set(Calendar.MINUTE, min);
		alarmTime.set(Calendar.SECOND, 0);
		Intent intent = new Intent(mContext, AlaramReceiver.class);
		intent.putExtra("myalarm", id);
		// Using id as the request code gives each reminder its own PendingIntent;
		// FLAG_UPDATE_CURRENT makes a later call with the same id replace the extras of the
		// existing one.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, id,
				intent, PendingIntent.FLAG_UPDATE_CURRENT | Intent.FILL_IN_DATA);
		AlarmManager alarmManager = (AlarmManager) mContext
				.getSystemService(ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(),
				pendingIntent);
		if (saveAlarm) {
			// The stored file path points to the copy inside the Reminder folder, not to the
			// original recording.
			alarmDb.insertAlarm(hour, min, year, month, date, selectedFile,
					path + File.separator + selectedFile, priority, id,
					reminderInfo);
			Toast.makeText(mContext, "Reminder Set", Toast.LENGTH_LONG).show();
			Intent i = new Intent(getApplicationContext(), Alarm.class);
			// CLEAR_TOP removes any activities above an existing Alarm instance, this screen
			// included, when that instance is already in the task.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
	}

	/**
	 * The list is read fresh from MainActivity.recordingsPath on every call. Picking an entry sets
	 * selectedFile and fills recordText; validateInput later treats non-empty recordText as proof
	 * that a file was chosen.
	 */
	public void showRecordingDialog(Context context) {
		recordingDialog = new Dialog(context);
		recordingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		recordingDialog.setContentView(R.layout.dialoglt);
		recordingDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		recordingDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		recordingList = (ListView) recordingDialog.findViewById(R.id.dialist);
		cancelText = (TextView) recordingDialog.findViewById(R.id.cancel);
		final ArrayList list = listMp3Files(MainActivity.recordingsPath);
		final ArrayAdapter adapter = new ArrayAdapter(
				getApplicationContext(), R.layout.listlayout, R.id.lisText,
				list);
		recordingList.setAdapter(adapter);
		recordingDialog.show();
		cancelText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				recordingDialog.dismiss();
			}
		});
		recordingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectedFile = (String) list.get(position);
				recordText.setText((CharSequence) list.get(position));
				recordingDialog.dismiss();
			}
		});
		recordingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
	}

	/**
	 * Returns 1 when the file is ready in the Reminder folder and 0 when copying fails. A file of
	 * the same name already there counts as ready, and nothing is copied.
	 */
	private int copyRecording() {
		if(listMp3Files(path).contains(selectedFile)){
			return 1;
		}
        File source = null;
        try {
            source = new File(MainActivity.recordingsPath + File.separator + selectedFile);
            File target = new File(path + File.separator + selectedFile);
            FileUtils.copyFile(source, target);
            return 1;
        } catch (IOException io) {
           io.printStackTrace();
            return 0;
        }
       
    }

	/**
	 * Checks the recording before the note, so only the first missing item is reported through
	 * errorMessage. The trimmed note is kept in reminderInfo for scheduleAlarm.
	 */
	private int validateInput() {
		int decision;
		if (recordText.getText().length() > 0) {
			String temp = reminderInfoInput.getText().toString().trim();
			if (temp.length() > 0) {
				reminderInfo = temp;
				decision = 1;
			} else {
				errorMessage = "Enter Reminder Info!!";
				decision = 0;
			}
		} else {
			errorMessage = "Select Recording";
			decision = 0;
		}

		return decision;
	}

	/**
	 * The copy happens before the priority check, so a file can be copied even when saving stops
	 * at "Select Priority".
	 */
	private void saveAlarm() {
		if (copyRecording() == 1) {
			if (priority != 99) {
				// The minute is padded and then parsed straight back, so the number passed on
				// equals minute: for example, 7 becomes "07" and then 7 again.
				if (String.valueOf(minute).length() == 1)
					minuteText = "0" + minute;
				else
					minuteText = minute + "";
				
				scheduleAlarm(hour, Integer.parseInt(minuteText), year, month, day,
						getApplicationContext(), alarmId, true);
			} else
				Toast.makeText(getApplicationContext(), "Select Priority",
						Toast.LENGTH_LONG).show();
		} else
			Toast.makeText(getApplicationContext(), "Storage Error Reminder not Set1",
					Toast.LENGTH_LONG).show();
	}

	/**
	 * 1111 opens the date picker and 1112 opens the time picker; the ids match onCreateDialog. The
	 * two radio buttons are kept exclusive by hand, and each one also sets priority.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.date:
			showDialog(1111);
			break;

		case R.id.watch:
			showDialog(1112);
			break;

		case R.id.rec:
			showRecordingDialog(this);
			break;

		case R.id.with:
			if (withoutRadio.isChecked()) {
				withoutRadio.setChecked(false);
			}
			withRadio.setChecked(true);
			priority = 1;
			break;
		case R.id.without:
			if (withRadio.isChecked()) {
				withRadio.setChecked(false);
			}
			withoutRadio.setChecked(true);
			priority = 2;
			break;
		case R.id.save:
			if (validateInput() == 1)
				saveAlarm();
			else
				Toast.makeText(getApplicationContext(), errorMessage,
						Toast.LENGTH_LONG).show();
			break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_voice_alarm);
		// Since priority is static, it is reset here so that a choice made on an earlier visit
		// does not count as chosen now.
		priority = 99;
		setupActionBar("Set Voice Alarm");
		preferences = new PreferenceStore(getApplicationContext());
		initStorage();
		recordStore = new AlarmStore();
		alarmDb = new AlarmDatabase(getApplicationContext());

		footerLogo = (ImageView) findViewById(R.id.footer_logo);

		adView = (AdView) findViewById(R.id.adView);
		adView.setVisibility(View.GONE);
		adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		adView.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
				footerLogo.setVisibility(View.GONE);
				adView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				footerLogo.setVisibility(View.VISIBLE);
				adView.setVisibility(View.GONE);
			}
		});

		reminderInfoInput = (EditText) findViewById(R.id.reminfo);

		dateText = (TextView) findViewById(R.id.date);
		timeText = (TextView) findViewById(R.id.watch);
		recordText = (TextView) findViewById(R.id.rec);
		saveText = (TextView) findViewById(R.id.save);

		withRadio = (RadioButton) findViewById(R.id.with);
		withoutRadio = (RadioButton) findViewById(R.id.without);

		// Register the click events for all the fields
		withRadio.setOnClickListener(this);
		withoutRadio.setOnClickListener(this);
		dateText.setOnClickListener(this);
		timeText.setOnClickListener(this);
		recordText.setOnClickListener(this);
		saveText.setOnClickListener(this);

		// A throwaway TimePicker is used only to read the current hour and minute as the starting
		// time.
		TimePicker timePicker = new TimePicker(getApplicationContext());
		hour = timePicker.getCurrentHour();
		minute = timePicker.getCurrentMinute();

		Calendar cal = Calendar.getInstance();
		year = cal.get(Calendar.YEAR);
		month = cal.get(Calendar.MONTH);
		day = cal.get(Calendar.DAY_OF_MONTH);

		dateText.setText(day + "/" + (month + 1) + "/" + year);
		if (String.valueOf(minute).length() == 1)
			minuteText = "0" + minute;
		else
			minuteText = minute + "";
		timeText.setText(hour + ":" + minuteText);

		// The first call is used only for its count. The second call fills recordStore, whose ids
		// are strings; the largest one returned by Collections.max is parsed and incremented, so
		// ids 100 and 101 give 102. With no stored reminders, numbering starts at 100.
		if (alarmDb.loadReminders(recordStore, false) > 0) {
			alarmDb.loadReminders(recordStore, true);
			alarmId = (Integer.parseInt((String) Collections
					.max(recordStore.getIds())) + 1);
		} else
			alarmId = 100;

	}

	/**
	 * Builds the dialog for the id passed to showDialog. The time picker uses a 24-hour clock; any
	 * other id yields null.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case 1112:
			dialog = new TimePickerDialog(this, timeSetListener, hour, minute,
					true);
			break;
		case 1111:
			dialog = new DatePickerDialog(this, dateSetListener, year, month,
					day);
			break;
		}
		return dialog;
	}
}
