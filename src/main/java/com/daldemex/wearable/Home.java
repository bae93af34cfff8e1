/*
 * Main watch screen: builds a four-page ViewPager from the latest WearMessage and rebuilds it
 * whenever its handler receives SHOW_VIEWS or CLEAR_IMAGE. onCreate and the listener service post
 * messages to the handler rather than touching views directly, so all view rebuilds run on the
 * handler's thread. A self-rescheduling CHECK_DIM message polls every ten seconds and sets a
 * dimmed flag after thirty seconds without a touch, while dispatchTouchEvent records touches and
 * clears the flag. Playback state, the current bitmap, the Google API client and the node are kept
 * here for other components to read or set.
 */
package com.daldemex.wearable;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Node;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.daldemex.wearable.adapter.MediaPagerAdapter;
import com.daldemex.wearable.db.WearMessageDbAdapter;
import com.daldemex.wearable.entities.Action;
import com.daldemex.wearable.entities.WearMessage;
import com.daldemex.wearable.fragment.MedialistFragment;
import com.daldemex.wearable.fragment.PanelFragment;
import com.daldemex.wearable.fragment.StartFragment;
import com.daldemex.wearable.helper.MessageHelper;

import java.util.Calendar;
import java.util.List;

public class Home extends Activity {

    public static final int SHOW_VIEWS = 1;
    public static final int CLEAR_IMAGE = 6;
    private static final int SPEECH_REQUEST_CODE = 5;

    private StartFragment start1;
    private StartFragment start2;
    private GoogleApiClient googleClient = null;
    private Node node;
    private boolean isPlaying;
    private Bitmap bitmap;
    private WearMessage wearMessage;
    private boolean isDimmed = false;
    private long lastClick = 0;
    private final int CHECK_DIM = 2;
    private ViewPager mPager;
    /**
     * Bound to the looper of the thread that builds the activity, so setupViews always runs there;
     * callers post to it instead of calling setupViews themselves.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            WearMessage wearMessage = null;
            switch (msg.what) {
                case SHOW_VIEWS:
                    // Empty messages from CHECK_DIM, dispatchTouchEvent or the service's image
                    // path have no "message" entry, so this is null and Gson returns null for it,
                    // and the views are rebuilt from the database copy.
                    String message = msg.getData().getString("message");
                    try {
                        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();
                        wearMessage = gson.fromJson(message, WearMessage.class);
                    } catch (Exception ex) {
                        // Malformed JSON is handled like a missing message rather than stopping
                        // the handler.
                        wearMessage = null;
                    }
                    // Falls back to the last message the listener service persisted; the adapter
                    // is closed right after the read.
                    if ( wearMessage == null ) {
                        WearMessageDbAdapter db = WearMessageDbAdapter.getInstance(Home.this);
                        wearMessage = db.getWearMessage();
                        db.close();
                    }
                    setupViews(wearMessage);
                    break;
                // Runs every 10 000 ms. Example: with the last touch at 100 000 ms and a check at
                // 135 000 ms, 35 000 > 30 000, so the screen dims and the views are rebuilt once;
                // isDimmed blocks repeats until a touch clears it. Because lastClick starts at 0,
                // the first check dims unless a touch came before it.
                case CHECK_DIM:
                    if (!isDimmed) {
                        Calendar rightNow = Calendar.getInstance();
                        long time = rightNow.getTimeInMillis() - lastClick;
                        if (time > 30 * 1000) {
                            isDimmed = true;
                            if (handler != null)
                                handler.sendEmptyMessage(SHOW_VIEWS);
                        }
                    }
                    // Reschedules itself; once onDestroy nulls the handler, this check ends the
                    // loop.
                    if (handler != null)
                        handler.sendEmptyMessageDelayed(CHECK_DIM, 10000);
                    break;
                // Drops the bitmap first so the rebuilt views have no image.
                case CLEAR_IMAGE:
                    setBitmap(null);
                    // The local is still null on this path, so the stored message is always
                    // reloaded and the incoming payload is not used.
                    if (wearMessage == null) {
                        WearMessageDbAdapter db = WearMessageDbAdapter.getInstance(Home.this);
                        wearMessage = db.getWearMessage();
                        db.close();
                    }
                    setupViews(wearMessage);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_start);

        DaldeMexApplication app = (DaldeMexApplication) getApplication();
        app.setHomeActivity(this);

        isPlaying = true;
        isDimmed = false;
        // The intent's JSON goes through the handler so parsing and view setup share the
        // SHOW_VIEWS path; a missing extra falls back to the database.
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putString("message", getIntent().getStringExtra("message"));
        msg.setData(data);
        msg.what = SHOW_VIEWS;
        handler.sendMessage(msg);
        handler.sendEmptyMessageDelayed(CHECK_DIM, 10000);
    }

    /**
     * Stores the message in the field, then gives the pager a fresh adapter with four new
     * fragments, so every SHOW_VIEWS or CLEAR_IMAGE rebuilds all pages; the add order fixes the
     * page indices 0 to 3.
     */
    private void setupViews(WearMessage wearMessage) {
        mPager = (ViewPager) findViewById(R.id.pager);
        this.wearMessage = wearMessage;
        MediaPagerAdapter adapter = new MediaPagerAdapter(getFragmentManager());
        start1 = new StartFragment();
        adapter.addFragment(start1);
        adapter.addFragment(new PanelFragment());
        adapter.addFragment(MedialistFragment.newInstance(true));
        adapter.addFragment(MedialistFragment.newInstance(false));

        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {

            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mPager.setAdapter(adapter);
    }

    public Handler getHandler() {
        return handler;
    }

    public WearMessage getWearMessage() {
        return wearMessage;
    }

    public void setWearMessage(WearMessage wearMessage) {
        this.wearMessage = wearMessage;
    }

    public GoogleApiClient getGoogleClient() {
        return googleClient;
    }

    public void setGoogleClient(GoogleApiClient googleClient) {
        this.googleClient = googleClient;
    }

    public Node getNode() {
        return node;
    }

    public void setNode(Node node) {
        this.node = node;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean isPlaying) {
        this.isPlaying = isPlaying;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public boolean isDimmed() {
        return isDimmed;
    }

    public ViewPager getPager() {
        return mPager;
    }

    public void setDimmed(boolean isDimmed) {
        this.isDimmed = isDimmed;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the handler stops the CHECK_DIM loop; the client is disconnected only if
        // connected, and any exception still clears the reference.
        handler = null;
        try {
            if (googleClient != null && googleClient.isConnected()) {
                googleClient.disconnect();
                googleClient = null;
            }
        } catch (Exception ex) {
            googleClient = null;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Records the time of every touch for CHECK_DIM; a touch while dimmed clears the flag and
        // rebuilds the views from the database copy, and the event is still dispatched normally
        // afterwards.
        lastClick = Calendar.getInstance().getTimeInMillis();
        if (isDimmed) {
            isDimmed = false;
            handler.sendEmptyMessage(SHOW_VIEWS);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Opens the system speech recognizer; its result comes back in onActivityResult under
     * SPEECH_REQUEST_CODE.
     */
    public void displaySpeechRecognizer() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "search for mp3");
        startActivityForResult(intent, SPEECH_REQUEST_CODE);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This callback is invoked when the Speech Recognizer returns.
        // This is where you process the intent and extract the speech text from the intent.
        if (requestCode == SPEECH_REQUEST_CODE && resultCode == RESULT_OK) {
            List<String> results = data.getStringArrayListExtra(
                    RecognizerIntent.EXTRA_RESULTS);
            // Index 0 is the recognizer's best match; it is sent through MessageHelper as a VOICE
            // message.
            String spokenText = results.get(0);
            WearMessage wm = new WearMessage(Action.VOICE);
            wm.setText(spokenText);
            MessageHelper mh = new MessageHelper(this);
            mh.sendMessage(wm);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
