/*
 * Holds the reminder table as parallel raw lists, one per column, each filled by
 * AlarmDatabase.loadReminders with the column's value read as a string. The same index across all
 * lists describes one row. Several getters use other names than their fields: getDescriptions
 * returns descs, getNames returns recNames, getSoundUris returns recPaths, getPlayModes returns
 * priors and getAlarmIds returns reminderIds. Every list stays null until its setter is called.
 */
package com.dorvodex.voicerecorder.alarms;

import java.util.List;

public class AlarmStore {
	/**
	 * Lists are kept by reference, so changes made through a returned list show up in the store.
	 */
	private List ids;
	private List descs;
	private List years;
	private List days;
	private List months;
	private List hours;
	private List minutes;
	
	private List recNames;
	private List recPaths;
	private List priors;
	private List reminderIds;
	
	public List getIds() {
		return ids;
	}
	public void setIds(List ids) {
		this.ids = ids;
	}
	public List getDescriptions() {
		return descs;
	}
	public void setDescs(List descs) {
		this.descs = descs;
	}
	public List getYears() {
		return years;
	}
	public void setYears(List years) {
		this.years = years;
	}
	public List getDays() {
		return days;
	}
	public void setDays(List days) {
		this.days = days;
	}
	public List getMonths() {
		return months;
	}
	public void setMonths(List months) {
		this.months = months;
	}
	public List getNames() {
		return recNames;
	}
	public void setRecNames(List recNames) {
		this.recNames = recNames;
	}
	public List getSoundUris() {
		return recPaths;
	}
	public void setRecPaths(List recPaths) {
		this.recPaths = recPaths;
	}
	public List getPlayModes() {
		return priors;
	}
	public void setPriors(List priors) {
		this.priors = priors;
	}
	public List getHours() {
		return hours;
	}
	public void setHours(List hours) {
		this.hours = hours;
	}
	public List getMinutes() {
		return minutes;
	}
	public void setMinutes(List minutes) {
		this.minutes = minutes;
	}
	public List getAlarmIds() {
		return reminderIds;
	}
	public void setReminderIds(List reminderIds) {
		this.reminderIds = reminderIds;
	}

}
