/*
 * Lets the user pick a save folder for new recordings by browsing the subfolders of external
 * storage and storing the choice in the default shared preferences. The chosen path is kept as
 * pathSegments: the external storage root first, then one "/name" entry for each folder opened.
 * Tapping the storage label opens or closes the folder list, tapping a row goes one level down,
 * and the browse button goes one level up. Each move joins the segments into a full path and
 * passes it to listFolders, which refills the list and the save label. Tapping the save area asks
 * for confirmation and then writes the joined path as "Path".
 */
package com.dorvodex.voicerecorder;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dorvodex.voicerecorder.util.AdHelper;

import java.io.File;
import java.util.ArrayList;

/**
 * The activity's own fields, listFolders and the click handlers all share the segment list, the
 * list view and the save label, and all run on the UI thread.
 */
public class ChangePath extends Activity {

    // UX components
    ImageView   footerLogo;
    AdView      adView;
    TextView    saveText;
    ListView    listView;
    TextView    externalText;

    // Components style
    LayoutInflater  inflater;
    private View    actionView;
    TextView        titleText;
    ImageView       backButton;
    ImageView       shareButton;
    ActionBar       actionBar;

    // Adapters
    ArrayAdapter    folderAdapter;

    // Widgets
    RelativeLayout  saveLayout;
    ImageView       browseButton;

    // Various paths
    static String  externalStoragePath;  // contains external storage path
    /**
     * Set to the external storage path each time the list is opened. listFolders shows it on the
     * save label while the browser is at the top level.
     */
    static String  rootPath;             // root of the folder browser
    /**
     * A scratch buffer for joining segments. It must be "" before each join, so the item and
     * browse handlers reset it after use.
     */
    static String  currentPath = "";     // path built from the selected segments

    Boolean selectionEnabled = true;

    // folderlist show/hide handler
    Boolean pathListClosed = true;

    // Various list
    ArrayList pathHistory   = new ArrayList();
    ArrayList folderNames  = new ArrayList();
    /**
     * Element 0 is an absolute path and later elements start with "/", so joining them in order
     * gives a full path, e.g. "/storage/emulated/0" + "/Music" + "/Voice" gives
     * "/storage/emulated/0/Music/Voice".
     */
    ArrayList pathSegments = new ArrayList();

    /**
     * Sets custom actionbar
     */
    private void setupActionBar(String text) {

        // Replaces the title bar with a custom view holding a title, a back button and a share
        // button.
        actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);

        // Getting inflater
        inflater = LayoutInflater.from(this);

        // Inflate custom layout with actionbar
        actionView      = inflater.inflate(R.layout.custom_action_layout1, null);
        titleText       = (TextView)actionView.findViewById(R.id.title_text);
        backButton      = (ImageView)actionView.findViewById(R.id.back);
        shareButton     = (ImageView)actionView.findViewById(R.id.share);
        titleText.setText(text);
        actionBar.setCustomView(actionView);
        actionBar.setDisplayShowCustomEnabled(true);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // CLEAR_TOP returns to an existing MainActivity instead of stacking a new one on
                // top, and finish removes this screen.
                Intent    i = new Intent(ChangePath.this,MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                AdHelper.shareApp(ChangePath.this);
            }
        });
    }
    /**
     * List folder structures
     * @param path
     */
    public void listFolders(String path){

        Log.d("CHeak", String.valueOf(path));

        // Rebuilds folderNames from the given folder, so the list never mixes entries from two
        // folders. The save label shows the last segment, such as "/Voice", when below the root,
        // and otherwise shows rootPath.
        File file = new File(path);
        File[] fileList = file.listFiles();
        folderNames.clear();

        // listFiles() returns null for unreadable folders
        if (fileList != null) {
            for (File f : fileList) {

                // Only folders are listed, and names starting with a dot are skipped, so hidden
                // folders cannot be chosen.
                if (f.isDirectory() && !f.getName().startsWith(".")) {
                    folderNames.add(f.getName());
                }
            }
        }

        //set default value at startup level
        if(pathSegments.size() > 1)
            saveText.setText((CharSequence)pathSegments.get(pathSegments.size()-1));
        else
            saveText.setText(rootPath);

        listView.setVisibility(View.VISIBLE);
        // A new adapter is bound on each call, so the rows always show the folderNames list that
        // was just rebuilt.
        folderAdapter = new ArrayAdapter(getApplicationContext(), R.layout.pathlayout,R.id.lisText,folderNames);
        listView.setAdapter(folderAdapter);
    }

    /***
     * Shows confirmation dialog
     * @param path
     */
    public void showConfirmDialog(final String path){

        // Reuses the rename dialog layout with its text field hidden, so only the title, the
        // message and the two buttons show.
        final Dialog dialog = new Dialog(ChangePath.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.renamefile);

        final TextView title  = (TextView)dialog.findViewById(R.id.textview1);
        final TextView msg    = (TextView)dialog.findViewById(R.id.textview2);
        final EditText edtxt  = (EditText)dialog.findViewById(R.id.edittext);
        edtxt.setVisibility(View.GONE);

        final Button ok = (Button)dialog.findViewById(R.id.ok);
        final Button cancel = (Button)dialog.findViewById(R.id.cancel);

        title.setText("Location change");
        // The message quotes the save label, which holds only the last segment or the root, not
        // the full path being saved.
        msg.setText("New recordings will be saved in \""+saveText.getText()+"\".\nNote: Only this directory will appear in the recording list.");

        dialog.show();

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // "Path" holds the full joined path and "Count" is set to 1. apply() writes the
                // values in the background, so the call does not block the click.
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

                SharedPreferences.Editor editor=preferences.edit();
                editor.putInt("Count", 1);
                editor.putString("Path", path);
                editor.apply();

                dialog.dismiss();
                Toast.makeText(getApplicationContext(), "Path changed", Toast.LENGTH_SHORT).show();
                // Opens MainActivity without finishing this screen, so this screen stays on the
                // back stack.
                Intent intent = new Intent(getApplicationContext(),MainActivity.class);
                startActivity(intent);
            }
        });
    }

    // Ads Related
    public static AdRequest   adRequest;

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_path);
        setupActionBar("Change Path");


        // UX Components
        footerLogo          = (ImageView)findViewById(R.id.footer_logo);
        adView              = (AdView) this.findViewById(R.id.adView);
        saveText            = (TextView)findViewById(R.id.save);
        saveLayout          = (RelativeLayout)findViewById(R.id.saveme);
        browseButton        = (ImageView)findViewById(R.id.btn1);
        externalText        = (TextView)findViewById(R.id.external);
        listView            = (ListView)findViewById(R.id.listview);

        // Ad code
        adView.setVisibility(View.GONE);
        // The ad view stays hidden until onAdLoaded makes it visible, and a failed load keeps it
        // hidden.
        adRequest=new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode) {
                adView.setVisibility(View.GONE);

            }

            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);

            }
        });

        // Get external storage path
        externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Tapping this label opens or closes the folder browser, and pathListClosed records which
        // of the two it will do.
        externalText.setText(externalStoragePath);

        // Open or close the folder list
        externalText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // List contents of external storage
                if(pathListClosed){
                    // Opening always starts again at the storage root, so any folders opened
                    // before the list was last closed are discarded.
                    pathSegments.clear();
                    pathSegments.add(externalStoragePath);
                    rootPath = externalStoragePath;
                    listFolders(externalStoragePath);
                    externalText.setTextColor(Color.parseColor("#000000"));
                    pathListClosed=false;
                }
                else{  // close opened list
                    // Closing resets the label to "Select Path", which the save handler treats as
                    // nothing selected. The segment list is kept and is only cleared the next time
                    // the list opens.
                    listView.setVisibility(View.GONE);
                    pathListClosed = true;
                    externalText.setTextColor(Color.parseColor("#048f9f"));
                    saveText.setText("Select Path");
                }
            }
        });

        // Folder selection
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int pos, long id) {

                // The folder name is read from the tapped row's text view rather than from
                // folderNames at pos.
                TextView    name = (TextView)view.findViewById(R.id.lisText);
                String      text = name.getText().toString();

                // A leading "/" is added so that joining the segments forms a valid path.
                pathSegments.add("/"+text);
                Log.d("Cheak", String.valueOf(pathSegments));

                // Joins every segment into currentPath. For the root plus "/Music", this gives
                // "<root>/Music".
                for (int i=0;i<pathSegments.size();i++){
                    currentPath = currentPath+pathSegments.get(i);
                }
                Log.d("Cheak", currentPath);
                listFolders(currentPath);
                // Cleared so the next join starts from an empty string.
                currentPath="";
            }
        });
        // Go up one folder level
        browseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Below the root, the last segment is dropped and the parent folder is listed. At
                // the root, the browser closes just as tapping the storage label would.
                if(pathSegments.size() > 1){
                    pathSegments.remove(pathSegments.size()-1);
                    for (int i=0;i<pathSegments.size();i++){
                        currentPath = currentPath+pathSegments.get(i);
                    }
                    listFolders(currentPath);
                    currentPath="";
                }
                else{
                    // With only the root segment left, going up closes the list and resets the
                    // label to "Select Path".
                    listView.setVisibility(View.GONE);
                    pathListClosed      = true;
                    externalText.setTextColor(Color.parseColor("#048f9f"));
                    saveText.setText("Select Path");
                }
            }
        });

        // Save selected path
        saveLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Joins the segments into the path that will be saved. The list is empty if the
                // browser was never opened.
                String selectedPath="";
                for (int i=0;i<pathSegments.size();i++){
                    selectedPath = selectedPath+pathSegments.get(i);
                }

                // While the label reads "Select Path", the tap does nothing.
                if(saveText.getText().equals("Select Path"))
                    ;
                else{
                    // The toast shows the full path alongside the dialog, because the dialog names
                    // only the last folder.
                    showConfirmDialog(selectedPath);
                    Toast.makeText(getApplicationContext(), selectedPath, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
