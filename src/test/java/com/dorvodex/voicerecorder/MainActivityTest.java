package com.dorvodex.voicerecorder;

import static org.junit.Assert.assertEquals;

import android.widget.Chronometer;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsTitleAndTimer() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView title = activity.getActionBar().getCustomView().findViewById(R.id.title_text);
        assertEquals("Voice Recorder", title.getText().toString());
        assertEquals("00:00:00", ((Chronometer) activity.findViewById(R.id.text1)).getText().toString());
    }
}
