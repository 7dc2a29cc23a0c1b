/*
 * Records microphone audio into a numbered file and then asks the user to save it under a new name
 * or discard it, with a preview player in the save dialog. onCreate restores the encoder choices
 * into Setting's static fields and picks the recordings folder. It then scans that folder for the
 * next free number and wires the buttons. The start button builds a MediaRecorder from those
 * settings, and the stop button hands the finished file to showSaveDialog. That dialog shares the
 * mediaPlayer, visualizer and static playing flag with playRecording, so each way out of it
 * releases them before dismissing. An overflow menu opens the other screens, and banner and
 * interstitial ads are loaded alongside.
 */
package com.dorvodex.voicerecorder;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaRecorder;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Chronometer;
import android.widget.Chronometer.OnChronometerTickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dorvodex.voicerecorder.MoreInfo.MoreInfo;
import com.dorvodex.voicerecorder.util.AdHelper;
import com.dorvodex.voicerecorder.util.NetworkChecker;
import com.dorvodex.voicerecorder.util.PreferenceStore;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class MainActivity extends SherlockActivity 
{
    /**
     * storageRoot is set in onCreate to the external storage path. recordingsPath is the folder
     * that new recordings are written to and that findNextRecordingIndex lists.
     */
    static String storageRoot;
    static String recordingsPath = null;
    /**
     * The number in the next file name, ReCording_<index>.mp3. findNextRecordingIndex sets it to
     * one past the highest number found, and it goes up by one after each successful stop.
     */
    int recordingIndex = 0;
    TextView titleText,totalDurationText,runningDurationText;
    ImageView backButton,shareButton,playButton,appIcon,reminderButton,folderButton,stopButton;
    EditText nameEditText;
    AllRecordings allRecordings = new AllRecordings();
    boolean folderCreated = true;
    /**
     * playbackHelper is created once in onCreate and handed the current player and duration view
     * on each playRecording. After that, activePlayback points at the same object.
     */
    public static PlaybackHelper playbackHelper,activePlayback;
    Visualizer visualizer;
    public static  AdRequest adRequest, interstitialRequest;
    AdView adView;
    Setting settings;
    String accountType;
    LinearLayout recordLayout, footerLayout;
    private View customActionView;
    public Chronometer recordingTimer;
    /**
     * Setting.sampleRate and Setting.encoderRate are used directly as indexes here when recording
     * starts. A stored index outside 0..5 for sample rates or 0..3 for bit rates would throw
     * there.
     */
    public int[] sampleRates = {44100, 32000, 22050, 16000, 11025, 8000};//hz
    public int[] bitRates = {128, 96, 64, 48};
    /**
     * True from the start of playRecording until playback completes or the dialog is saved,
     * discarded or cancelled. The play button reads it to choose between pause/resume and a fresh
     * playback.
     */
    public static boolean playing = false;
    VisualizerView visualizerView;
    Integer elapsed = 0;
    SeekBar seekBar;
    /**
     * Written by the seek-polling thread, and reset to 0 when the dialog is saved or discarded.
     */
    static int duration,currentPosition;
    PreferenceStore prefs;
    LayoutInflater layoutInflater;
    ActionBar actionBar;
    MediaPlayer mediaPlayer;
    Dialog saveDialog;
    TextView saveButton,discardButton;
    RelativeLayout startLayout,allRecordingsLayout;
    /**
     * Indexed by Setting.audioFormat, and the strings are matched by the switch in the start
     * handler. The order and spelling must match those cases, or no output format is set.
     */
    String[] outputFormats = {"DEFAULT","MPEG_4","THREE_GPP"};
    MediaRecorder mediaRecorder;
    /**
     * Shows the shared interstitial only when the stored account_type is not "1" and an ad has
     * finished loading. After showing it, a listener reloads the ad with interstitialRequest when
     * it is closed, so another is ready next time. Any exception is swallowed, so a failure just
     * shows nothing.
     */
    private void showInterstitialAd(Context context) { 
	    	try{
		        boolean isNetworkAvailable = context.getSharedPreferences("CheckAccount", MODE_PRIVATE).getString("account_type","0").equalsIgnoreCase("1") ? true : false; 

		        if (!isNetworkAvailable && com.dorvodex.voicerecorder.MoreInfo.AdManager.interstitialAd.isLoaded()) {
		        	com.dorvodex.voicerecorder.MoreInfo.AdManager.interstitialAd.show();
		        	com.dorvodex.voicerecorder.MoreInfo.AdManager.interstitialAd.setAdListener(new AdListener() 
					{
			    		  public void onAdClosed()
			    		  {
			        		com.dorvodex.voicerecorder.MoreInfo.AdManager.interstitialAd.loadAd(interstitialRequest);        
			    		  }
					});
		        }
	    	}catch(Exception e){}
    }

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void setupActionBar(String title) {
	        actionBar = getActionBar();
	        actionBar.setDisplayShowHomeEnabled(false);
	        actionBar.setDisplayShowTitleEnabled(false);
	        layoutInflater = LayoutInflater.from(this);

	        customActionView = layoutInflater.inflate(R.layout.custom_action_layout, null);
	        titleText = (TextView) customActionView.findViewById(R.id.title_text);
	        backButton = (ImageView)customActionView.findViewById(R.id.back);
	        shareButton = (ImageView)customActionView.findViewById(R.id.share);
	       
	        titleText.setText(title);
	        
	        actionBar.setCustomView(customActionView);
	        actionBar.setDisplayShowCustomEnabled(true);

	       shareButton.setImageResource(R.drawable.menu_icon);
	       final PopupMenu popup = new PopupMenu(this, shareButton);
	       popup.inflate(R.menu.menu_item);
	       popup.setOnMenuItemClickListener(menuListener);
	       shareButton.setOnClickListener(new View.OnClickListener() {
	      		
      		  @Override
      		  public void onClick(View v) {
      			  popup.show();
      		  }
	      	  });
    }

    /**
     * Each known menu item opens its screen and returns true. Any other id returns false, so the
     * popup treats it as not handled. "More apps" first tries the interstitial and then opens the
     * store search.
     */
    PopupMenu.OnMenuItemClickListener menuListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) 
        {
          switch (item.getItemId()) 
          {
            case R.id.action_setting:
          	   startActivity(new Intent(getApplicationContext(), Setting.class));
            	  break;
            case R.id.action_path:
          	   startActivity(new Intent(getApplicationContext(),ChangePath.class));
            	  break;
            case R.id.setVoice:
          	   startActivity(new Intent(getApplicationContext(), Alarm.class));
            	  break;
    		case R.id.moreinfo:
        	  // Start MoreInfo Activity
          	   startActivity(new Intent(getApplicationContext(), MoreInfo.class));
              	  break;  
            case R.id.moreapps:
            	  showInterstitialAd(getApplicationContext());
           	   openMarketPage(getApplicationContext());
            	break;
            default:
            	return false;
          }
			return true;
        }
      };

    /**
     * The store search is opened only when NetworkChecker reports the device online; otherwise a
     * toast is shown. If no activity can handle the market link, the exception is printed and
     * nothing else happens.
     */
    final void openMarketPage(final Context context) {
    	NetworkChecker n = new NetworkChecker(context);
    	if(n.isOnline()){
    			try {
        		Intent in = new Intent(Intent.ACTION_VIEW,Uri.parse("market://search?q=pub:SampleSoft"));
        		startActivity(in);
    			}catch(Exception e){e.printStackTrace();}
    	    }else
    		    Toast.makeText(context, "Internet Not Available", Toast.LENGTH_SHORT).show();
      }
    
    /**
     * Builds the save/discard dialog for a just-finished recording at folderPath/fileName. Three
     * ways out are possible: save renames the file, while discard and cancel delete it. All three
     * release the player and visualizer and clear the playing flag, so that the next dialog starts
     * from a clean state.
     */
    public void showSaveDialog(Context context, final String fileName, final String folderPath) 
   {
    	saveDialog = new Dialog(context);
        saveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        saveDialog.setContentView(R.layout.save_discard);
        saveDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        saveDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
             
        visualizerView = (VisualizerView)saveDialog.findViewById(R.id.myvisualizer);
        playButton = (ImageView)saveDialog.findViewById(R.id.play);
        totalDurationText = (TextView)saveDialog.findViewById(R.id.totaldur);
        runningDurationText = (TextView)saveDialog.findViewById(R.id.runningdur);
        nameEditText = (EditText)saveDialog.findViewById(R.id.textinfo);
        
        seekBar = (SeekBar)saveDialog.findViewById(R.id.seek);
        
        saveButton = (TextView)saveDialog.findViewById(R.id.save);
        discardButton = (TextView)saveDialog.findViewById(R.id.discard);
        appIcon = (ImageView)saveDialog.findViewById(R.id.appicon);
        // This player is used only to read the duration before any playback. playRecording
        // releases it and makes its own when the user presses play.
        mediaPlayer = MediaPlayer.create(this,Uri.parse(folderPath+File.separator + fileName));
        
        saveDialog.show();
        
        // The duration is in milliseconds and is shown as minutes and seconds. For example, 125000
        // ms gives 125 seconds, which is 2 minutes and 5 seconds, shown as "02:05".
        runOnUiThread(new Runnable() {
            @Override
            public void run() 
            {
               long minutes = mediaPlayer.getDuration()/1000/60;
               long seconds = mediaPlayer.getDuration()/1000 % 60;
               
               String str = String.format("%02d:%02d", minutes,seconds);
               totalDurationText.setText(str);
            }
        });
        
        // The suggested name is the file name up to its first dot. For example, "ReCording_4.mp3"
        // gives "ReCording_4".
        String str = fileName.substring(fileName.indexOf(fileName.charAt(0)), fileName.indexOf("."));
        nameEditText.setText(str);
        
        // On cancel of dialog box...
        saveDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
        	         // Back or an outside touch is handled exactly like discard: the file is
        	         // deleted and playback torn down.
        	         public void onCancel(DialogInterface dialog)
        	         {
                     //Delete Recording
                       deleteRecording(folderPath, fileName);
                       //Release Media Player
                       if(mediaPlayer !=null)
                       {
                         // The player is stopped while it is playing, and released in any case.
                         if(mediaPlayer.isPlaying())
                         {
                          //Stop Player
                           mediaPlayer.stop();
                         }
                          //Release Player
                          mediaPlayer.release();
                       }
                       playing = false;
                  
                       ReminderPlayMusic.isResumed = false;
                       if(visualizer !=null){visualizer.release();}
                     //Dismiss Dialog
                       dialog.dismiss();

        	         }
        	      });
        
        // On Click Listener for Save Button...
        saveButton.setOnClickListener(new View.OnClickListener() {         
        			public void onClick(View v) {
                     // for getting name of the track entered by user
                	String recName = getRecordingName();
                	
                	// getRecordingName returns "No" for blank input, which is the cue to prompt
                	// for a name.
                	if(recName.equalsIgnoreCase("No"))
                	{
                		Toast.makeText(getApplicationContext(), "Enter Recording Name", Toast.LENGTH_SHORT).show();
                	}
                	else
                	{
                		//New Recording Name which user wants to save
                		String newName = recName + ".mp3";
                		
                		// If the user keeps the suggested name, f1 equals f. The exists check is
                		// then skipped and only the rename result decides the outcome.
                		File f = new File(folderPath,fileName);
                		
                		File f1 = new File(folderPath,newName);
                		
                		// A name held by another recording is refused, so none is overwritten, and
                		// a failed rename keeps the dialog open too.
                		if((!f1.equals(f) && f1.exists()) || !f.renameTo(f1))
                		{
                			Toast.makeText(getApplicationContext(), "Recording Not Saved", Toast.LENGTH_SHORT).show();
                			return;
                		}
                		
                    	Toast.makeText(getApplicationContext(), "Recording Saved Successfully", Toast.LENGTH_SHORT).show();
                    	
                    	// The static playback position is cleared so the next dialog's seek state
                    	// starts from zero.
                    	duration = 0;
                    	
                    	currentPosition = 0;
                    	
                    	ReminderPlayMusic.isResumed = false;
                    	
                    	// The preview ends with the dialog
                    	if(mediaPlayer !=null){ mediaPlayer.release();}
                    	playing = false;
                    	if(visualizer !=null){ visualizer.release();}
                    	
                    	//Dismiss Dialog for Save 
                    	saveDialog.dismiss();
                	}
        			}              
   		});
 
        playButton.setOnClickListener(new View.OnClickListener() 
        {         
            public void onClick(View v) 
            {
                // While playing is true, the current player came from playRecording and is either
                // running or paused, so a tap only toggles it. Once completion clears the flag, a
                // tap builds a new player and starts from the beginning.
                if (playing)
                {
		             if (mediaPlayer.isPlaying()) 
		             {
		                 // Pause
		            	 mediaPlayer.pause();
		                 playButton.setImageResource(R.drawable.circle_play);
		             } 
	                else 
	            	 {
			            // Resume
	            		 mediaPlayer.start();
				         playButton.setImageResource(R.drawable.circle_pause);
	             	 }
                } 
                else 
                {
                    playRecording(fileName, folderPath);

                }
                
            }      
        });
        
        // Discard deletes the unsaved file and tears down playback the same way cancel does. It
        // also resets the shared position values.
        discardButton.setOnClickListener(new View.OnClickListener() 
        {         
            public void onClick(View v) 
            {
                      //Delete Recording
                      deleteRecording(folderPath, fileName);
                      //Release Media Player
                      if(mediaPlayer !=null)
                      {
                         if(mediaPlayer.isPlaying())
                         {
                             //Stop Player
                             mediaPlayer.stop();
                         }
                             //Release Player
                             mediaPlayer.release();
                    }
                 playing = false;
                 if(visualizer !=null){ visualizer.release();}
        	
                 duration = 0;
                 
                 currentPosition = 0;
                 
        	     ReminderPlayMusic.isResumed = false;
        	
                //Dismiss Dialog for Discard
                 saveDialog.dismiss();
            }            
        });
   }
	
    /**
     * Deletes folderPath/fileName and shows a toast chosen by whether File.delete succeeded.
     * Discard, cancel and a failed stop all call this. Any exception is only printed.
     */
    final void deleteRecording(String folderPath,String fileName)
    {
            try 
            {
	                File f = new File(folderPath + File.separator + fileName);
		            if(f.delete()) 
		            {
		                Toast.makeText(getApplicationContext(), "Recording Not Saved", Toast.LENGTH_SHORT).show();
		            } 
		            else 
		            {
		                Toast.makeText(getApplicationContext(),"Recording Saved", Toast.LENGTH_SHORT).show();
		            }
            } 
            catch (Exception e)
            {
                e.printStackTrace();
            }  
    }
		
    /**
     * Setup order matters here. The preference store must exist before loadSettings, and
     * recordingsPath must be set before findNextRecordingIndex lists that folder.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override 
    protected void onCreate(Bundle savedInstanceState)
    {
		        super.onCreate(savedInstanceState);
		        setContentView(R.layout.activity_main);
		        
		        setupActionBar("Voice Recorder");
		        
	    		//Find preference
	    		prefs = new PreferenceStore(getApplicationContext()); 
	    		
	    		settings =  new Setting();
	    		
	    		loadSettings();
		        
		        playbackHelper = new PlaybackHelper();
		        
	            reminderButton = (ImageView)findViewById(R.id.reminder);
	            folderButton = (ImageView)findViewById(R.id.folder);
	            
		        recordingTimer = (Chronometer) findViewById(R.id.text1);
		        
		        startLayout = (RelativeLayout)findViewById(R.id.start);
		        stopButton = (ImageView)findViewById(R.id.stop);
		        allRecordingsLayout =(RelativeLayout)findViewById(R.id.allRecordings);
	            
		        recordLayout =(LinearLayout)findViewById(R.id.linearlayout);
		        // With no stored value the account type defaults to "0", and only then is an
		        // interstitial loaded.
		        accountType = getApplicationContext().getSharedPreferences("CheckAccount", MODE_PRIVATE).getString("account_type","0");
		        if(accountType.equalsIgnoreCase("0"))
	        	   loadInterstitialAd();
	            AdHelper.prepare(this);
       		    AdHelper.startUserDetailService(this); 
       		    adView = (AdView)findViewById(R.id.adView);
       		    footerLayout = (LinearLayout) findViewById(R.id.footer);
                adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
               
                // The footer holding the banner is hidden when the ad fails to load and shown once
                // it loads.
                adView.setAdListener(new AdListener() 
                {
                    @Override
                    public void onAdFailedToLoad(int errorCode){ super.onAdFailedToLoad(errorCode); footerLayout.setVisibility(View.GONE);}
                    @Override
                    public void onAdLoaded() { super.onAdLoaded(); footerLayout.setVisibility(View.VISIBLE);}});

                storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
		        Log.d("KYA",storageRoot);
                // A Count of 1 means a custom folder was stored under "Path" and is used as is.
                // Any other value uses the fixed folder under external storage, creating it first
                // if it is missing.
                SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(this);
                int count=shared.getInt("Count", 0);
                if(count==1){
                String changedpath=shared.getString("Path", "");
                recordingsPath = changedpath;
                Log.d("path",changedpath);}
                else{
                File folder = new File(storageRoot+File.separator+"SampleSoft");
	            if(!folder.exists()) {
	                folderCreated = folder.mkdir();
	            }
	            recordingsPath = storageRoot+"/"+"SampleSoft";}
	            
	            // Finding Next Recording Index
	            if(recordingIndex == 0) {
	                findNextRecordingIndex();
	            }
	            
	            recordingTimer.setText("00:00:00");
				// The elapsed milliseconds since the base are split into hours, minutes and
				// seconds, each zero-padded. For example, 3725000 ms gives h=1, m=2 and s=5, shown
				// as "01:02:05".
				recordingTimer.setOnChronometerTickListener(new OnChronometerTickListener() {

					@Override
					public void onChronometerTick(Chronometer arg0) {
						
						long time = SystemClock.elapsedRealtime() - arg0.getBase();

				        int h = (int)(time / (3600 * 1000));
				        int m = (int)(time - h * 3600 * 1000) / (60 * 1000);
				        int s = (int)(time - h * 3600 * 1000 - m * 60 * 1000) / (1000);

				        String	hh = h < 10 ? "0" + h : h + "";
				        String	mm = m < 10 ? "0" + m : m + "";
				        String	ss = s < 10 ? "0" + s : s + "";

				        arg0.setText(hh + ":" + mm + ":" + ss);
					}
				});
				
				// FLAG_ACTIVITY_CLEAR_TOP means that if the target activity is already in the
				// task, the activities above it are closed and it is brought forward.
				folderButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Intent i = new Intent(MainActivity.this,ChangePath.class);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
					}
				});
				
				reminderButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Intent i = new Intent(MainActivity.this,Alarm.class);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
					}
				});
	            
	            //For Start Button... 
	            startLayout.setOnClickListener(new View.OnClickListener() 
	            {           
	                @Override
	                public void onClick(View v)
	                {
                		// The base is set to now so the display starts at 00:00:00. The timer
                		// itself starts only after the recorder has started.
                		recordingTimer.setBase(SystemClock.elapsedRealtime());
	                	
	                	// Setting.audioFormat picks the container: 0 gives DEFAULT, 1 gives MPEG_4
	                	// and 2 gives THREE_GPP.
	                	String fileType = outputFormats[Setting.audioFormat];
	    					
	                	mediaRecorder = new MediaRecorder();
	                    mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
	                    
	                    // MediaRecorder needs the audio source set before the output format, and
	                    // the format before the encoder and the output file, and all of these
	                    // before prepare. The calls below follow that order.
	                    switch(fileType) {
	                        case "DEFAULT":
	                           mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
	                        break;
	                        case "MPEG_4":
	                            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
	                        break;
	                        case "THREE_GPP":
	                            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
	                        break;
	                    }
	                    
	                     mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
	                     // The bit rate array holds kb/s, as Setting shows them; the recorder takes
	                     // bits per second.
	                     mediaRecorder.setAudioEncodingBitRate(bitRates[Setting.encoderRate] * 1000);
	                     mediaRecorder.setAudioSamplingRate(sampleRates[Setting.sampleRate]);
	                     
	                    
	                    // The stop handler rebuilds this same name from recordingIndex, so the
	                    // index must not change between start and stop.
	                    String saveFileName = "ReCording_" + recordingIndex + ".mp3";
	                    String fullPath = recordingsPath +"/"+ saveFileName;


	                    // Output File PATH of Selected Format
	                    mediaRecorder.setOutputFile(fullPath);
	                    
	                    
	                    Log.d("QQQ",fullPath);
		            	try 
		            	{
				                 // If prepare fails, the recorder is released and the layout stays
				                 // on the record button.
				                 mediaRecorder.prepare();
						         mediaRecorder.start();
						         recordingTimer.start();
		            	} 
		            	catch (IOException e) 
		            	{
						          e.printStackTrace();
						          mediaRecorder.release();
						          mediaRecorder = null;
						          return;
		            	}
		            	recordLayout.setVisibility(View.GONE);
		            	stopButton.setVisibility(View.VISIBLE);			        
	                }
	            });
	            
	            //Stop Recording by user...
	            stopButton.setOnClickListener(new View.OnClickListener()
	            {	            
	                @Override
	                public void onClick(View v)
	                {
	                	// The timer display is reset before the recorder is stopped, so the screen
	                	// shows zero whether or not the stop succeeds.
	                	recordingTimer.stop();
	                	elapsed = 0;
	                	recordingTimer.setText("00:00:00");

                    	try 
                    	{
		                    mediaRecorder.stop();
		                    mediaRecorder.release();
		                    mediaRecorder = null;
	                    }
                    	catch (RuntimeException e)
                    	{
                        	// stop fails when nothing was captured. The recorder is released, its
                        	// unusable file deleted, and no save dialog follows.
                        	e.printStackTrace();
                        	mediaRecorder.release();
                        	mediaRecorder = null;
                        	deleteRecording(recordingsPath, "ReCording_" + recordingIndex + ".mp3");
                        	recordLayout.setVisibility(View.VISIBLE);
                        	stopButton.setVisibility(View.GONE);
                        	return;
                    	}
	                   	// Only the success path reaches here. The save dialog gets the current
	                   	// file name, and the index is bumped afterwards, so the next recording
	                   	// gets a new number. The failure path above does not bump it, and the
	                   	// deleted file's name is reused.
	                   	Toast.makeText(getApplicationContext(), "Audio recorded successfully",Toast.LENGTH_SHORT).show();

	                    recordLayout.setVisibility(View.VISIBLE);
	                    stopButton.setVisibility(View.GONE);
	                    showSaveDialog(MainActivity.this,"ReCording_" + recordingIndex + ".mp3", recordingsPath);
	                    recordingIndex++;
	            	}
	           			
	            });


	            allRecordingsLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Intent r = new Intent(getApplicationContext(),AllRecordings.class);
						startActivity(r);
					}
				});
    }
	
	private void loadSettings() 
	{
		// An empty SetSetting value means no choices were ever saved. The defaults are then format
		// index 0 (DEFAULT), sample rate index 3 (16000 Hz) and bit rate index 2 (64 kb/s, passed
		// as 64000 bps). Otherwise each stored index is read, with 0 as its fallback.
		if(prefs.getString("SetSetting").length() == 0){
			Setting.audioFormat = 0;
			Setting.sampleRate = 3;
			Setting.encoderRate = 2;
		}else{
		Setting.audioFormat =  prefs.getInt("audio", 0);
      	Setting.sampleRate = prefs.getInt("sample", 0);
      	Setting.encoderRate = prefs.getInt("encoder", 0);
		}
	}
	
	//To find name of recording digit 
    private void findNextRecordingIndex()
    {
        // Collects the .mp3 names in recordingsPath and keeps the number from each "ReCording_<n>"
        // name. The index becomes one past the largest number, or 1 when there is none.
        ArrayList<String> recordingNames = new ArrayList<String>();
        ArrayList<Integer> preFinalRecIndex = new ArrayList<Integer>();
        File folder = new File(recordingsPath);
        if(folder.exists())
        {
            File[] files = folder.listFiles();
            for(File file : files)
            {
                if(file.getName().endsWith(".mp3")) 
                {
                	recordingNames.add(file.getName());
                }
            }
        }
        int lengthNames = recordingNames.size();
        if(lengthNames > 0)
        {
        	for(int i=lengthNames;i>0;i--)
        	{
        		try 
        		{
        		// The text from the first "R" to the first "_" must be "ReCording", and the number
        		// lies between that "_" and the first dot. For example, "ReCording_12.mp3" gives
        		// 12. A name such as "Rain.mp3" has no "_", so substring throws and the file is
        		// skipped.
        		String str = recordingNames.get(i-1).substring(recordingNames.get(i-1).indexOf("R"), recordingNames.get(i-1).indexOf("_"));
        		if(str.equals("ReCording"))
        		{
        			String subLowSt = recordingNames.get(i-1).substring(recordingNames.get(i-1).indexOf("_")+1, recordingNames.get(i-1).indexOf("."));
        			Integer intSt = Integer.parseInt(subLowSt);
        			preFinalRecIndex.add(intSt);
        		    }	
        		} catch (Exception e) 
        		{
        			// Not a numbered recording; skip it
        		}	
        	}
        // For example, files numbered 3 and 7 give a maximum of 7, and the increment below makes
        // the next file ReCording_8.mp3.
        if(preFinalRecIndex.size()>0)
        	recordingIndex = Collections.max(preFinalRecIndex);
        else
        	recordingIndex = 0;
        }
        else
        {
        	recordingIndex = 0;
        }
        Log.d("KKK",String.valueOf(recordingIndex));
        recordingIndex++;      
    }
	
	/**
	 * Creates the shared interstitial on AdManager, sets its ad unit id and starts loading it. A
	 * close listener reloads it with the same request each time, so showInterstitialAd can find a
	 * loaded ad again. Any failure is silently ignored.
	 */
	private void loadInterstitialAd() {
		try 
		{
			com.dorvodex.voicerecorder.MoreInfo.AdManager.interstitialAd = new InterstitialAd(this);
			interstitialRequest = new AdRequest.Builder().build();
			com.dorvodex.voicerecorder.MoreInfo.AdManager.interstitialAd.setAdUnitId(getResources().getString(R.string.str_interstitial_ads_key));
			com.dorvodex.voicerecorder.MoreInfo.AdManager.interstitialAd.loadAd(interstitialRequest);
			com.dorvodex.voicerecorder.MoreInfo.AdManager.interstitialAd.setAdListener(new AdListener() 
			{
	    		  public void onAdClosed()
	    		  {
	        		com.dorvodex.voicerecorder.MoreInfo.AdManager.interstitialAd.loadAd(interstitialRequest);        
	    		  }
			});
		}
		catch(Exception e){}
	}
	
	/**
	 * Returns the trimmed text from the name field, or "No" when that text is empty, which the
	 * save handler treats as missing input.
	 */
	final String getRecordingName()
    {
        String st= nameEditText.getText().toString().trim();
        if(st.length() <=0)
        {
        	st = "No";
        }
        return st;   
    }
	
    /**
     * Starts a fresh preview of filePath/fileName inside the dialog. It routes the volume keys to
     * the music stream and builds a new player and visualizer. It then hands the player to
     * playbackHelper, starts seek polling, shows the waveform instead of the app icon and sets
     * playing. The completion listener undoes those view changes.
     */
    final void playRecording(String fileName,String filePath)
    {      
        setVolumeControlStream(
                AudioManager.STREAM_MUSIC);
        // The player made for the dialog, or by the last playback, is released before it is replaced.
        if(mediaPlayer !=null){ mediaPlayer.release();}
        mediaPlayer = MediaPlayer.create(this,Uri.parse(filePath+File.separator+fileName));
        
        runOnUiThread(new Runnable() 
        {
            @Override
            public void run() 
            {
               long minutes = mediaPlayer.getDuration()/1000/60;
               long seconds = mediaPlayer.getDuration()/1000 % 60;
               
               String str = String.format("%02d:%02d", minutes,seconds);
               totalDurationText.setText(str);
            }
        });
        
        // The visualizer attaches to the new player's audio session, so it can only be built after
        // MediaPlayer.create.
        setupVisualizer();
		visualizer.setEnabled(true);
		// On completion the UI returns to its idle state and playing is cleared, so the next tap
		// replays from the beginning.
		mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) 
			{
				appIcon.setVisibility(View.VISIBLE);
		        playButton.setImageResource(R.drawable.circle_play);
		        visualizerView.setVisibility(View.GONE);
		        visualizer.setEnabled(false);
		        ReminderPlayMusic.isResumed = false;
		        playing = false;
			}
		});
        float volume = 1;
        mediaPlayer.setVolume(volume, volume);
        mediaPlayer.start();
        playbackHelper.setDurationView(runningDurationText);
        playbackHelper.setMediaPlayer(mediaPlayer);
        activePlayback = playbackHelper;
        ReminderPlayMusic.isResumed = true;
        
        startSeekUpdates();
		
		visualizerView.setVisibility(View.VISIBLE);
		appIcon.setVisibility(View.GONE);
	
		playing = true;
		
		playButton.setImageResource(R.drawable.circle_pause);
		new PlaybackTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		
    }
    
    /**
     * Any visualizer from an earlier playback is released first, and a new one is bound to the
     * current player's session. It uses the largest supported capture size. Waveform data arrives
     * at half the maximum capture rate and is passed to visualizerView; FFT capture is turned off.
     */
    private void setupVisualizer() 
    {
        if(visualizer !=null){ visualizer.release();}
        visualizer = new Visualizer(mediaPlayer.getAudioSessionId());
		visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
		visualizer.setDataCaptureListener(
                new Visualizer.OnDataCaptureListener() {
                    public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes,
                                                      int samplingRate) {
                    	visualizerView.setWaveform(bytes);
                    }
                    public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {}
                }, Visualizer.getMaxCaptureRate() / 2, true, false);
    }
    
    public void startSeekUpdates()
    {
		// The position is polled on a background thread until it reaches the duration, or until
		// the player throws because it was released.
		new Thread() {
			@Override
			public void run() 
			{
				duration = mediaPlayer.getDuration();
				currentPosition = 0;

				// The seek bar's range is the duration in milliseconds, so progress and seekTo use
				// the same units as the player.
				seekBar.setMax(duration);

				while (currentPosition < duration) 
				{
					try 
					{
						currentPosition = mediaPlayer.getCurrentPosition();
						seekBar.setProgress(currentPosition);
					} 
					catch (Exception e)
					{
						break;
					}
				}
			}
		}.start();

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			public void onProgressChanged(SeekBar b, int i, boolean bb)
			{

			}

			public void onStartTrackingTouch(SeekBar b) 
			{

			}

			// The player is moved only when the user lets go of the thumb, to the position the bar
			// then shows.
			public void onStopTrackingTouch(SeekBar b)
			{

				mediaPlayer.seekTo(seekBar.getProgress());
			}
		});
	}
}
