/*
 * Lets the user save the internet radio stream currently held by the bound InternetRadioService as
 * an MP3 file, with a file name, keywords and a target folder. onCreate fills the defaults from
 * the launching intent and binds the service. The save button posts UPDATE to mHandler, which
 * starts UpdateTask and arms a fallback, and exactly one of the two runs saveFile. saveFile writes
 * the file, updates the media database and finishes the activity. A wearable SAVE action starts
 * UpdateTask directly, without a progress dialog.
 */
package com.daldemex.player.preferences;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obvizo.library.i18n.T;
import com.obvizo.library.i18n.Texte;
import com.daldemex.player.R;
import com.daldemex.player.DaldeMexApplication;
import com.daldemex.player.entities.SimpleRadioStatistik;
import com.daldemex.player.entities.SyncPreference;
import com.daldemex.player.helper.FileHelper;
import com.daldemex.player.helper.Helper;
import com.daldemex.player.media.IInternetRadioService;
import com.daldemex.player.media.InternetRadioService;
import com.daldemex.player.media.db.FolderDbAdapter;
import com.daldemex.player.media.db.MediaDbAdapter;
import com.daldemex.player.media.entities.Folder;
import com.daldemex.player.media.entities.Media;
import com.daldemex.player.radio.player.adapter.MenuListAdapter;
import com.daldemex.player.radio.player.adapter.MenuListEntry;
import com.daldemex.player.wear.Action;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

public class RadioFile extends Activity {
    private static final int ACTIVITY_CHOOSE = 5;
    /**
     * Null until onServiceConnected and again after a disconnect; while it is null the save button
     * closes the activity without saving.
     */
    private IInternetRadioService mService;
    private EditText titleEdit;
    private EditText keywordsEdit;
    private ImageButton buttonSave;
    /**
     * Target folder for saveFile: it starts as the radio folder from the database and is replaced
     * by the user's pick in the folder dialog.
     */
    private Folder folder;
    private TextView textChoose;
    private Texte t;
    private ObvizoPreferences pref;
    private ProgressDialog pd;
    private DaldeMexApplication app;

    private boolean newStart = false;
    private int duration;
    private String internetradioFile;
    private Action wearAction = Action.NOTHING;

    /**
     * Guards saveFile so that the background task and the handler fallback cannot both save; the
     * first compareAndSet(false, true) wins.
     */
    private final AtomicBoolean taskStart=new AtomicBoolean(false);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pref = ObvizoPreferences.getInstance(this);
        setContentView(R.layout.internetradio_file);
        app = (DaldeMexApplication)this.getApplication();

        Typeface tf = Helper.getTypeFace(this,Helper.TypeSize.MEDIUM);
        this.t = pref.getTexte();
        this.buttonSave =  (ImageButton)findViewById(R.id.button_save);

        TextView titleLabel = (TextView)findViewById(R.id.text_title_label);
        titleLabel.setTypeface(tf);

        TextView keywordsLabel = (TextView)findViewById(R.id.text_keywords_label);
        keywordsLabel.setTypeface(tf);

        TextView chooseLabel = (TextView)findViewById(R.id.text_chooselabel);
        chooseLabel.setTypeface(tf);
        chooseLabel.setText(t.get(T.SAVE_TO)+":");

        textChoose = (TextView)findViewById(R.id.text_choose);
        textChoose.setTypeface(tf);

        ImageButton buttonCancel = (ImageButton)findViewById(R.id.button_close);

        titleEdit = (EditText)findViewById(R.id.iradio_title_edit);
        keywordsEdit = (EditText)findViewById(R.id.iradio_keywords_edit);

        TextView textHelp = (TextView)findViewById(R.id.text_cut);
        textHelp.setTypeface(tf);
        textHelp.setText(Helper.getUnderlineText(t.get(T.TEXT_CUT_MP3_EDIT)));
        textHelp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent i = new Intent(RadioFile.this, Help.class);
                i.putExtra("cutmp3", true);
                startActivity(i);
            }});

        TextView textSaveAfter = (TextView)findViewById(R.id.text_save_after);
        textSaveAfter.setTypeface(tf);
        textSaveAfter.setText(Html.fromHtml(t.get(T.TEXT_SAVE_AFTER)));

        FolderDbAdapter fdbAdapter = new FolderDbAdapter();
        fdbAdapter.open(this);
        // The field must be set before the next line reads folder.getName() to label the chooser.
        this.folder = fdbAdapter.getLocalFolder(fdbAdapter.getRadioFolderId(this));
        fdbAdapter.close();

        textChoose.setText(Helper.getUnderlineText(folder.getName()));


        Intent service = new Intent(this, InternetRadioService.class);
        service = Helper.createExplicitFromImplicitIntent(this, service);
        service.setAction("com.daldemex.player.media.INTERNET_RADIO_SERVICE");
        // Binding alone would tie the service to this activity; startService also keeps it running
        // after onDestroy unbinds.
        bindService(service, mConnection, Context.BIND_AUTO_CREATE);
        startService(service);

        // "hh" is the 12-hour clock, so 14:05 formats as "02_05".
        SimpleDateFormat df = new SimpleDateFormat("hh_mm");
        Calendar cal = Calendar.getInstance();
        String dateString = df.format(cal.getTime());
        Intent i = getIntent();
        String radioName = i.getStringExtra("stationname");
        String title = i.getStringExtra("title");
        final Pattern p = Pattern.compile("[0-9a-zA-Z]+");
        // A non-empty track title is used only when the market is not GOOGLE: title "Song" becomes
        // replaceFilename("Song")+".mp3", and station "Radio One" becomes the keywords
        // "Radio_One".
        if (title!=null && title.length()>0 && pref.getSyncPreference().getMarket()!=SyncPreference.Market.GOOGLE){
            this.titleEdit.setText(Helper.replaceFilename(title)+".mp3");
            if (radioName!=null) this.keywordsEdit.setText(radioName.replace(" ", "_"));
        }else{
            // Otherwise the name is built from the time: station "Radio One" at 14:05 gives
            // replaceFilename("Radio One")+"_02_05.mp3", and with no station it gives
            // "radio_02_05.mp3".
            if (radioName!=null && radioName.length()>0){
                this.titleEdit.setText(Helper.replaceFilename(radioName)+"_"+df.format(Calendar.getInstance().getTime())+".mp3");
            }else{
                this.titleEdit.setText("radio_"+df.format(Calendar.getInstance().getTime())+".mp3");
            }
        }
        this.textChoose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                FolderDbAdapter fdbAdapter = new FolderDbAdapter();
                fdbAdapter.open(RadioFile.this);
                fdbAdapter.getLocalFolder(fdbAdapter.getRadioFolderId(RadioFile.this));
                final List<Folder> folderList = fdbAdapter.getLocalFolders(Folder.Type.LOCALDIR);
                fdbAdapter.close();

                pref.resetTheme();

                // The entries are added in folderList order, so the dialog's which index maps
                // directly to folderList.get(which).
                ArrayList<MenuListEntry> menuList = new ArrayList<MenuListEntry>();
                for (Folder folder:folderList){
                    menuList.add(new MenuListEntry(R.drawable.blank_line,folder.getName()));
                }

                MenuListAdapter menuAdapter = new MenuListAdapter(RadioFile.this, menuList, true);
                AlertDialog dialog = new AlertDialog.Builder(RadioFile.this)
                .setTitle(t.get(T.DIRECTORY))
                .setAdapter(menuAdapter,
                        new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(
                            DialogInterface dialog,
                            int which) {
                        folder = folderList.get(which);
                        textChoose.setText(Helper.getUnderlineText(folder.getName()));

                    }

                }).show();
            }
        });

        this.buttonSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (titleEdit.getEditableText().toString()==null || titleEdit.getEditableText().toString().length()==0){

                    // The dialog theme is applied only while this alert is built and shown, then
                    // it is reset.
                    Helper.setDialogTheme(RadioFile.this);
                    new AlertDialog.Builder(RadioFile.this)
                    .setMessage(pref.getText(T.MESSAGE_FILL_TITLE_FIELD))
                    .setPositiveButton("SUCCESS", null)
                    .show();
                    pref.resetTheme();

                }else{
                    // A title equal to getCheat() of the sync preference calls app.setCheat(true)
                    // and closes the activity; no file is saved and no statistic is counted.
                    if (titleEdit.getEditableText().toString().equals(pref.getSyncPreference().getCheat())){
                        app.setCheat(true);
                        RadioFile.this.finish();
                    }else{
                        Helper.incrStatistik(RadioFile.this, SimpleRadioStatistik.SAVE);
                        if (mService!=null){
                            mHandler.sendEmptyMessage(UPDATE);
                        }else{
                            RadioFile.this.finish();
                        }
                    }
                }
            }
        });


        buttonCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                RadioFile.this.finish();
            }
        });

        Action action = Action.NOTHING;
        try{
            // A missing extra yields null, which leaves the SAVE comparison false; a value that
            // fails the cast is reported and leaves NOTHING.
            action = (Action)i.getSerializableExtra("wearableaction");
        }catch(Exception e){
            Helper.sendException(getApplicationContext(), e);
        }
        if (action==Action.SAVE){
            // This path skips the UPDATE message, so pd stays null and saveFile skips the dismiss.
            com.obvizo.library.helper.Helper.executeTask(new UpdateTask());
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the bindService in onCreate; the service keeps running because it was also
        // started.
        unbindService(mConnection);
    }


    private ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
            mService = IInternetRadioService.Stub.asInterface(service);
        }
        public void onServiceDisconnected(ComponentName className) {
            mService = null;
        }
    };

    private final int UPDATE = 1;
    private final int CHECK_UPDATE = 2;

    /**
     * Can run on the AsyncTask thread or on the main thread, depending on which side wins
     * taskStart.
     */
    private void saveFile(){
        // The sanitized name is used for both the written file and the database lookup, so the two
        // paths match.
        String filename = Helper.replaceFilename(titleEdit.getEditableText().toString());
        FileHelper fh = new FileHelper();
        fh.saveRadioFile(getApplication(), filename, folder);
        MediaDbAdapter mediaAdapter = new MediaDbAdapter();
        mediaAdapter.open(this);
        // The folder-level update runs first, then the new file is looked up by directory + "/" +
        // filename, for example "/sdcard/Radio" and "x.mp3" give "/sdcard/Radio/x.mp3".
        mediaAdapter.updateLocalMedia(folder, t);
        Media media = mediaAdapter.getMedia(folder.getDirectory() + "/" + filename);
        // Keywords are written only when a row with a positive id exists and the keywords field is
        // non-empty; otherwise the file is saved without keywords.
        if (media!=null && media.getId()>0) {
            if (keywordsEdit!=null && keywordsEdit.getText().toString().length()>0) {
                media.setKeywords(keywordsEdit.getText().toString());
                mediaAdapter.updateLocalMedia(media);
            }
        }
        mediaAdapter.close();
        // pd is null when the save came from the wearable action, because no dialog was shown.
        if (pd!=null) pd.dismiss();
        finish();
    }

    /**
     * UPDATE shows the progress dialog, starts UpdateTask and schedules CHECK_UPDATE 200 ms later.
     * If the task has not set taskStart by then, CHECK_UPDATE saves on the main thread instead;
     * whichever of the two sets taskStart first saves, the other does not.
     */
    private Handler mHandler = new Handler() {
        @Override public void handleMessage(Message msg) {
            if (msg.what==UPDATE){
                Helper.setDialogTheme(RadioFile.this);
                pd = ProgressDialog.show(RadioFile.this,
                        t.get(T.MESSAGE_PLEASE_WAIT),
                        t.get(T.MESSAGE_FILE_SAVED), true,false);
                pref.resetTheme();
                // Clears the guard left by a previous attempt so this save can run.
                taskStart.set(false);
                UpdateTask task = new UpdateTask();
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
                    // From HONEYCOMB on, the thread pool executor is requested explicitly so the
                    // task does not wait behind other AsyncTasks.
                    AsyncTask future = task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    future.getStatus();
                }else{
                    task.execute();
                }
                sendEmptyMessageDelayed(CHECK_UPDATE, 200);
            }else if (taskStart.compareAndSet(false, true)){
                saveFile();
            }

        }
    };

    /**
     * Runs saveFile off the main thread; the handler's CHECK_UPDATE acts as the fallback if this
     * task has not started within 200 ms.
     */
    private class UpdateTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground(Object... params) {
            // Set from the background thread; the handler's fallback save on the main thread runs
            // only while it is unset, and once it has run the task saves nothing.
            if (taskStart.compareAndSet(false, true)) saveFile();
            return null;
        }
    }

    /**
     * Only delegates to the superclass, so no extra handling happens on a configuration change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
