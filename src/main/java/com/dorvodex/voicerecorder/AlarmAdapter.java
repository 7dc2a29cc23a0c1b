/*
 * Lists stored reminders in a ListView. The constructor loads the reminders once into an
 * AlarmStore. That store keeps parallel lists, all read at the same position, and the row count
 * comes from the id list. getView reuses a recycled row or inflates a new one, then joins that
 * position's fields into one text block.
 */
package com.dorvodex.voicerecorder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvodex.voicerecorder.alarms.AlarmStore;
import com.dorvodex.voicerecorder.database.AlarmDatabase;

/**
 * One row per stored reminder: its text, date d/m/yyyy, time H:MM and recording name.
 */
public class AlarmAdapter extends BaseAdapter {
	AlarmStore alarmStore = new AlarmStore();
	LayoutInflater inflater;

	public AlarmAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		// The store is filled only here, and nothing in this adapter reloads it.
		new AlarmDatabase(context).loadReminders(alarmStore, true);
	}

	@Override
	public int getCount() {
		return alarmStore.getIds().size();
	}

	@Override
	public Object getItem(int position) {
		return alarmStore.getIds().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : inflater.inflate(R.layout.listlayout, parent, false);
		// The stored month is 0-based, as Calendar takes it.
		int month = Integer.parseInt((String) alarmStore.getMonths().get(position)) + 1;
		// A one-digit minute gets a leading zero, so hour 9 with minute "5" shows as 9:05. The
		// hour is not padded.
		String minute = (String) alarmStore.getMinutes().get(position);
		((TextView) row.findViewById(R.id.lisText)).setText(alarmStore.getDescriptions().get(position)
				+ "\n" + alarmStore.getDays().get(position) + "/" + month + "/" + alarmStore.getYears().get(position)
				+ "  " + alarmStore.getHours().get(position) + ":" + (minute.length() == 1 ? "0" + minute : minute)
				+ "\n" + alarmStore.getNames().get(position));
		return row;
	}
}
