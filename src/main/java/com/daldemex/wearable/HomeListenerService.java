/*
 * Receives messages and data items from the paired device and hands them to the Home activity. A
 * message on the medialist path is parsed from JSON and stored in the database unless its action
 * is CLEAR_IMAGE, and then it either launches Home with the JSON as an extra or is posted to
 * Home's handler. An image data item is loaded from its Asset over a blocking Google API
 * connection and set on Home, and a SHOW_VIEWS message then makes Home rebuild its views. Home is
 * reached through the application object, which Home fills in from its own onCreate.
 */
package com.daldemex.wearable;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.daldemex.wearable.db.WearMessageDbAdapter;
import com.daldemex.wearable.entities.Action;
import com.daldemex.wearable.entities.WearMessage;
import com.daldemex.wearable.helper.MessageHelper;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

public class HomeListenerService extends WearableListenerService {

    private static final String TAG = "HomeListenerService";
    private static final int MAX_LOG_TAG_LENGTH = 23;

    /**
     * Client obtained from MessageHelper in onCreate; loadBitmapFromAsset connects and disconnects
     * it for each image.
     */
    GoogleApiClient mGoogleApiClient;

    public void onCreate() {
        super.onCreate();
        MessageHelper mh = new MessageHelper(this);
        LOGD(TAG, "xxxxxxxxxxxxxxxx send message: ");
        mGoogleApiClient = mh.getConnection();
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        // Messages on any other path are ignored.
        if (messageEvent.getPath().equals("/simpleradio/Medialist")) {
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();
            // Uses the same date format as Home's parser, so both read the same JSON.
            WearMessage wearMessage = gson.fromJson(new String(messageEvent.getData()), WearMessage.class);
            if (wearMessage != null) {
                // we have a new wear message
                if (wearMessage.getAction() != Action.CLEAR_IMAGE) {
                    // CLEAR_IMAGE is not stored, so the database keeps the last content message
                    // that Home falls back to.
                    WearMessageDbAdapter db = WearMessageDbAdapter.getInstance(this);
                    db.persistWearMessage(wearMessage);
                    db.close();
                }
            }
            DaldeMexApplication app = (DaldeMexApplication)getApplication();
            Home home = app.getHomeActivity();
            // With no live Home, it is started; NEW_TASK is required to launch an activity from a
            // service, and SINGLE_TOP avoids a second copy when Home is already on top.
            if(home == null || home.isDestroyed()) {
                Intent startIntent = new Intent( this, Home.class );
                startIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startIntent.putExtra("message", wearMessage.toJson());
                startActivity(startIntent);
            } else {
                // With a live Home, the JSON goes through its handler so the view work happens on
                // Home's thread.
                Message handlerMessage = new Message();
                Bundle data = new Bundle();
                data.putString("message", wearMessage.toJson());
                handlerMessage.setData(data);
                // CLEAR_IMAGE maps to Home's CLEAR_IMAGE case, which reloads from the database;
                // any other action marks playback as playing and shows the payload.
                if (wearMessage.getAction() == Action.CLEAR_IMAGE)
                    handlerMessage.what = Home.CLEAR_IMAGE;
                else {
                    if (wearMessage.getAction() == Action.START_MEDIA)
                        // starting a new medialist so clear old bitmap
                        home.setBitmap(null);
                    home.setPlaying(true);
                    handlerMessage.what = Home.SHOW_VIEWS;
                }
                home.getHandler().sendMessage(handlerMessage);
            }
        }
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        // Only changed items whose URI path is /image are handled; deletions and other paths are
        // skipped.
        for(DataEvent event: dataEvents){
            if (event.getType() == DataEvent.TYPE_CHANGED &&
                    event.getDataItem().getUri().getPath().equals("/image")) {
                try {
                    DataMapItem dataMapItem = DataMapItem.fromDataItem(event.getDataItem());
                    Asset imageAsset = dataMapItem.getDataMap().getAsset("image");

                    // Blocks for up to 15 s on the connection plus the asset fetch;
                    // WearableListenerService callbacks run on a background thread, so the UI
                    // thread is not held.
                    Bitmap bitmap = loadBitmapFromAsset(imageAsset);

                    DaldeMexApplication app = (DaldeMexApplication)getApplication();
                    Home home = app.getHomeActivity();
                    // With no live Home, the decoded bitmap is dropped rather than stored.
                    if (home != null && !home.isDestroyed()) {
                        home.setBitmap(bitmap);
                        home.getHandler().sendEmptyMessage(Home.SHOW_VIEWS);
                    }
                } catch (Exception ex) {
                    // Any failure, including a null asset, is logged and the loop moves on to the
                    // next event.
                    Log.e("error", "aaaaaaaaaaaaaaaaaaaaaaaaaaaaaa ondatachanged: ", ex);
                }
            }
        }
    }

    /**
     * Returns null when the connection fails within 15 000 ms or the asset yields no stream;
     * throws for a null asset, which onDataChanged catches.
     */
    private Bitmap loadBitmapFromAsset(Asset asset) {
        if (asset == null) {
            throw new IllegalArgumentException("Asset must be non-null");
        }

        ConnectionResult result =
                mGoogleApiClient.blockingConnect(15000, TimeUnit.MILLISECONDS);
        if (!result.isSuccess()) {
            return null;
        }
        // convert asset into a file descriptor and block until it's ready
        InputStream assetInputStream = Wearable.DataApi.getFdForAsset(
                mGoogleApiClient, asset).await().getInputStream();
        // Disconnects once the stream is obtained and before decoding.
        mGoogleApiClient.disconnect();

        if (assetInputStream == null) {
            Log.w(TAG, "Requested an unknown Asset.");
            return null;
        }
        // decode the stream into a bitmap
        return BitmapFactory.decodeStream(assetInputStream);
    }

    @Override
    public void onPeerConnected(Node peer) {
        LOGD(TAG, "onPeerConnected: " + peer);
    }

    @Override
    public void onPeerDisconnected(Node peer) {
        LOGD(TAG, "onPeerDisconnected: " + peer);
    }

    /**
     * Writes a debug log only when the DEBUG level is enabled for the tag, so these calls are
     * silent at the default level.
     */
    public static void LOGD(final String tag, String message) {
        if (Log.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, message);
        }
    }
}
