/*
 * Ships a prebuilt alarm.db from the app's assets and reads and writes its reminder table. The
 * constructor works out the databases folder, then prepareDatabase copies the asset into it when
 * the file cannot be opened. onCreate and onUpgrade are empty, so the table layout comes only from
 * the asset. loadReminders either counts rows or fills an AlarmStore. insertAlarm and deleteAlarm
 * each open the writable connection and close it again.
 */
package com.dorvodex.voicerecorder.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorvodex.voicerecorder.alarms.AlarmStore;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class AlarmDatabase extends SQLiteOpenHelper {
	/**
	 * Ends with "/" so it can be joined directly with databaseName.
	 */
	String databasePath=null;
	private static String databaseName ="alarm.db";
	private SQLiteDatabase database;
	private final Context context;
	
	public AlarmDatabase(Context context) {
		super(context, databaseName, null, 1);
		this.context=context;
		// For example, if the database file resolves to a path ending in /databases/alarm.db, this
		// keeps that folder plus a trailing "/".
		databasePath=context.getDatabasePath(databaseName).getParent()+"/";
		prepareDatabase();
	}
	/**
	 * Treats a failed read-only open as "not there"; a handle that does open is closed at once, so
	 * only the result is kept.
	 */
	private boolean databaseExists(){
    	SQLiteDatabase tempDatabase=null;
    	try{
    		tempDatabase=SQLiteDatabase.openDatabase(databasePath+databaseName, null, SQLiteDatabase.OPEN_READONLY);
    	}catch(SQLiteException exception){
    		//database doesn't exist yet
    	}
    	if(tempDatabase!=null){
    		tempDatabase.close();
    	}
    	return tempDatabase!=null;	
    }
	@Override
	public void onCreate(SQLiteDatabase db) {
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	/**
	 * Overwrites the target file with the asset bytes, 1024 bytes at a time.
	 */
	private void copyDatabase() throws IOException{
		InputStream myInput = context.getAssets().open(databaseName);
		 
		// Path to the just created empty db
		String outFileName = databasePath+databaseName;
		 
		//Open the empty db as the output stream
		OutputStream myOutput = new FileOutputStream(outFileName);
		 
		//transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;
		// read returns -1 at end of stream, which ends the loop.
		while ((length = myInput.read(buffer))>0){
			myOutput.write(buffer, 0, length);
		}
		 
		//Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();
		
	}
	
	/**
	 * When getAlarms is false, returns the row count and leaves alarmStore untouched. When it is
	 * true, replaces all eleven store lists and returns 0, because count is set only in the
	 * counting branch.
	 */
	public int loadReminders(AlarmStore alarmStore,boolean getAlarms){
		int count=0;
		
		SQLiteDatabase db= this.getWritableDatabase();
		
		// Column order must match the getString indexes 0 to 10 below.
		String selectQuery = "SELECT  Id,day,desc,month,year,prior,rec_name,hour,min,rec_path,reminder_id from reminder order by Id";
		    
		Cursor cursor = db.rawQuery(selectQuery, null);
		
		
		List ids=new ArrayList();
		List days=new ArrayList();
		List descs=new ArrayList();
		List months=new ArrayList();
		List years=new ArrayList();
		List priors=new ArrayList();
		List recNames=new ArrayList();
		List hours=new ArrayList();
		List recPaths=new ArrayList();
		List minutes=new ArrayList();
		List reminderIds=new ArrayList();
		// The counting branch closes the cursor itself before returning early.
		if(!getAlarms){
			count=cursor.getCount();
			cursor.close();
			return count;
		}
		 //looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
            	ids.add(cursor.getString(0));
            	days.add(cursor.getString(1));
            	descs.add(cursor.getString(2));
            	months.add(cursor.getString(3));
            	years.add(cursor.getString(4));
            	priors.add(cursor.getString(5));
            	recNames.add(cursor.getString(6));
            	hours.add(cursor.getString(7));
            	minutes.add(cursor.getString(8));
            	recPaths.add(cursor.getString(9));
            	reminderIds.add(cursor.getString(10));
                
            } while (cursor.moveToNext());
        }
        cursor.close();
         
		alarmStore.setDescs(descs);
		alarmStore.setMonths(months);
		alarmStore.setYears(years);
		alarmStore.setPriors(priors);
		alarmStore.setDays(days);
		alarmStore.setIds(ids);
		alarmStore.setRecPaths(recPaths);
		alarmStore.setHours(hours);
		alarmStore.setMinutes(minutes);
		alarmStore.setRecNames(recNames);
		alarmStore.setReminderIds(reminderIds);
		
		
		
        return count;
	}
	/**
	 * Runs from the constructor; does nothing when the file already opens.
	 */
	public void prepareDatabase(){
		boolean databaseExists=databaseExists();
		if(!databaseExists){
			// Opening first creates the databases folder and an empty file, so the
			// FileOutputStream below has somewhere to write. It is closed again, so no open
			// connection or write-ahead log outlives the asset copy that overwrites that file.
			this.getReadableDatabase();
			this.close();
			try{
				
				copyDatabase();
			}catch(IOException e){
				// IOException becomes an unchecked Error, so constructing the helper fails
				// outright.
				throw new Error("Error copying database");
			}
		}
	}
	/**
	 * Id is not put, so its value comes from the table definition in the asset.
	 */
	public void insertAlarm(int hour,int min,int year,int month,int day,String recName,String recPath,int priority,int reminderId,String desc){
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		 values.put("day", day);
		 values.put("desc", desc);
		 values.put("month", month);
		 values.put("year", year);
		 values.put("prior", priority);
		 values.put("rec_name", recName);
		 values.put("rec_path", recPath);
		 values.put("reminder_id", reminderId);
		 values.put("hour", hour);
		 values.put("min", min);
		 
		 
		 // Inserting Row
		 db.insert("reminder", null, values);
		 // Closing here means the next call reopens the connection through getWritableDatabase.
		 db.close(); // Closing database connection
	}
	public void deleteAlarm(String id ){
		SQLiteDatabase db = this.getWritableDatabase();

		// Removes rows whose Id equals id; an id with no match removes nothing.
		db.delete("reminder", "Id=?", new String[]{id});
		  db.close();
		 // Closing database connection
	}
	@Override 
    public synchronized void close() {
             // Closes the held handle, if any, before the helper's own connection.
             if(this.database != null)
            	 database.close();
             super.close();
              
    }

}
