/*
 * The constructor finds or creates a GoogleApiClient, shares a new one with Home when Home is the
 * context, and starts an asynchronous connect. sendMessage serialises the message at once and
 * hands the JSON to a background task. That task connects blockingly if the earlier connect has
 * not finished, then asks for all connected nodes and sends to each in turn, waiting for every
 * send.
 */
package com.daldemex.wearable.helper;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.daldemex.wearable.Home;
import com.daldemex.wearable.entities.WearMessage;

import java.util.concurrent.TimeUnit;

/**
 * Sends the watch's commands to the phone: a WearMessage as JSON on the path the phone's
 * WatchListenerService listens on, to every connected node. Building a helper starts the
 * connection; on Home the client is kept there (and disconnected in Home.onDestroy), so the
 * helpers made per click share it.
 */
public class MessageHelper {

    public static final String MESSAGE_PATH = "/simpleradio/Medialist";

    private final Context context;
    private GoogleApiClient googleClient;

    public MessageHelper(Context context) {
        this.context = context;
        // Reuses Home's client, so repeated helpers do not each open a connection.
        if (context instanceof Home) {
            googleClient = ((Home) context).getGoogleClient();
        }
        if (googleClient == null) {
            googleClient = new GoogleApiClient.Builder(context)
                    .addApi(Wearable.API)
                    .build();
            if (context instanceof Home) {
                ((Home) context).setGoogleClient(googleClient);
            }
        }
        // connect() returns at once; the send task waits for the result if it needs to.
        if (!googleClient.isConnected()) {
            googleClient.connect();
        }
    }

    public GoogleApiClient getConnection() {
        return googleClient;
    }

    /**
     * Sends off the main thread, since the node lookup blocks.
     */
    public void sendMessage(WearMessage wearMessage) {
        // toJson runs on the caller's thread, so the message is captured as it is now and later
        // changes are not sent.
        new SendTask(wearMessage.toJson()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class SendTask extends AsyncTask<Void, Void, Void> {
        private final String json;

        SendTask(String json) {
            this.json = json;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                if (!googleClient.isConnected()) {
                    // Waits at most 15 seconds; if the connection fails, the message is not sent
                    // and nobody is told.
                    ConnectionResult result = googleClient.blockingConnect(15000, TimeUnit.MILLISECONDS);
                    if (!result.isSuccess()) {
                        return null;
                    }
                }
                // await blocks this background thread until the node list arrives.
                NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(googleClient).await();
                for (Node node : nodes.getNodes()) {
                    // Each node overwrites the previous one, so Home ends up with the last node of
                    // the list.
                    if (context instanceof Home) {
                        ((Home) context).setNode(node);
                    }
                    // getBytes uses the platform default charset, which is UTF-8 on Android.
                    Wearable.MessageApi.sendMessage(googleClient, node.getId(), MESSAGE_PATH, json.getBytes()).await();
                }
            } catch (Exception e) {
                // Any failure is only logged; the caller never learns of it.
                Log.e("error", "send message", e);
            }
            return null;
        }
    }
}
