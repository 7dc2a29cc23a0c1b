/*
 * Lists the stored alarms. onCreate sets a custom action bar, loads a banner ad with a footer logo
 * as fallback, then loads reminders into an AlarmStore. It shows the list through AlarmAdapter
 * when the returned count is positive, and otherwise an empty-state text. The action bar has a
 * back button that closes the activity and a second button that opens SetVoiceAlarm.
 */
package com.dorvodex.voicerecorder;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dorvodex.voicerecorder.alarms.AlarmStore;
import com.dorvodex.voicerecorder.database.AlarmDatabase;

public class Alarm extends SherlockActivity implements View.OnClickListener {

    ListView listView;
    TextView emptyText;
    ActionBar actionBar;
    LayoutInflater inflater;
    private View actionBarView;
    TextView titleText;
    ImageView backButton, shareButton;
    AdView adView;
    /**
     * Static and public, so the last request built in onCreate stays reachable from other classes.
     */
    public static AdRequest adRequest;
    ImageView footerLogo;
    AlarmStore alarmStore;
    AlarmDatabase alarmDatabase;

    /**
     * Hides the home icon and the default title so that only the inflated custom view fills the
     * platform action bar.
     */
    private void setupActionBar(String title) {
        actionBar = Alarm.this.getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        inflater = LayoutInflater.from(this);
        actionBarView = inflater.inflate(R.layout.custom_action_layout11,
                null);
        titleText = (TextView) actionBarView.findViewById(R.id.title_text);
        backButton = (ImageView) actionBarView.findViewById(R.id.back);
        // Despite its id, this button opens SetVoiceAlarm rather than sharing anything.
        shareButton = (ImageView) actionBarView.findViewById(R.id.share);

        titleText.setText(title);
        actionBar.setCustomView(actionBarView);
        actionBar.setDisplayShowCustomEnabled(true);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Alarm.this.finish();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent mainIntent = new Intent(getApplicationContext(), SetVoiceAlarm.class);
                Alarm.this.startActivity(mainIntent);

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);
        setupActionBar("All Alarm");
        footerLogo = (ImageView) findViewById(R.id.footer_logo);
        adView = (AdView) findViewById(R.id.adView);
        // The ad stays hidden until the listener reports a load, so at first only the footer logo
        // can take its place.
        adView.setVisibility(View.GONE);
        adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // Show the footer logo instead of the ad while no ad is loaded
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Ad request failed. Display fallback image.
                footerLogo.setVisibility(View.VISIBLE);
                adView.setVisibility(View.GONE);

            }

            @Override
            public void onAdLoaded() {

                // Ad request successful. Hide fallback image.
                footerLogo.setVisibility(View.GONE);
                adView.setVisibility(View.VISIBLE);

            }
        });

        listView = (ListView) findViewById(R.id.list_item);
        emptyText = (TextView) findViewById(R.id.topPanel);
        alarmStore = new AlarmStore();
        alarmDatabase = new AlarmDatabase(this);
        // The count returned here decides the layout; zero or less shows the empty text and hides
        // the list.
        int count = alarmDatabase.loadReminders(alarmStore, false);
        if (count > 0) {
            emptyText.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // The adapter gets only the activity, not the store filled just above.
            AlarmAdapter adapter = new AlarmAdapter(this);
            listView.setAdapter(adapter);
        } else {
            emptyText.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);


        }
    }


	@Override
	public void onClick(View v) {
	}
}
