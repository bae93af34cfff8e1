/*
 * Pushes the current radio or media list and cover images from the phone to connected wearables
 * through the Wearable data and message APIs. startRadio, startMedia and refreshState build a list
 * of WearListEntry items from the station taste and playlist databases, wrap it in a WearMessage
 * and hand it to postData. postData drops repeated messages, connects a GoogleApiClient if needed
 * and starts a background task. That task looks up the connected node ids and sends either the
 * message JSON on START_ACTIVITY_PATH or a bitmap as a PNG asset under IMAGE_PATH. The client and
 * the last station/title pair are instance state shared across these calls, and the client's
 * listeners are registered only once it reports a connection.
 */
package com.daldemex.player.wear;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.RemoteInput;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obvizo.library.i18n.T;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.daldemex.player.NotificationActivity;
import com.daldemex.player.R;
import com.daldemex.player.DaldeMexApplication;
import com.daldemex.player.fm.db.FmDbAdapter;
import com.daldemex.player.fm.db.StationTasteDbAdapter;
import com.daldemex.player.fm.entities.FMStation;
import com.daldemex.player.fm.entities.Timestamp;
import com.daldemex.player.helper.Helper;
import com.daldemex.player.helper.TimestampHelper;
import com.daldemex.player.media.db.PlaylistDbAdapter;
import com.daldemex.player.preferences.ObvizoPreferences;
import com.daldemex.player.server.entities.Song;
import com.daldemex.player.wear.entities.WearListEntry;
import com.daldemex.player.wear.entities.WearMessage;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * Sends the radio and media lists and images to connected wearables.
 */
public class WearHelper implements DataApi.DataListener, MessageApi.MessageListener, NodeApi.NodeListener,
		                                   GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Shared by postData, postImage, the background task and the generator. It is rebuilt and
	 * reconnected whenever it is null or not connected, so a client that is already connected is
	 * reused across posts.
	 */
	private GoogleApiClient mGoogleApiClient = null;
	/**
	 * Data item path that DataItemGenerator writes each list entry to, with the entry's JSON
	 * stored under COUNT_KEY.
	 */
	private static final String COUNT_PATH = "/count";
	/**
	 * Data item path for images; sendImage stores the asset under the literal key "image".
	 */
	private static final String IMAGE_PATH = "/image";
	private static final String IMAGE_KEY = "photo";
    private static final String COUNT_KEY = "count";
    /**
     * Message path on which sendStartActivityMessage delivers the WearMessage JSON bytes to each
     * node.
     */
    public final static String START_ACTIVITY_PATH = "/simpleradio/Medialist";

    private ScheduledFuture<?> mDataItemGeneratorFuture;
    private ScheduledExecutorService mGeneratorExecutor;
    private DataItemAdapter mDataItemListAdapter;
    
    /**
     * RemoteInput key under which the text of a voice reply from the reply action is delivered to
     * NotificationActivity.
     */
    public static final String EXTRA_VOICE_REPLY = "extra_voice_reply";
    
    private Context context;
    
    /**
     * Last station name and title recorded by isRepeat. Both start empty, so a first call with
     * null or empty values already counts as a repeat.
     */
    private String titel = "";
    private String text = "";
    private Bitmap bitmap = null;

    public enum NotificationType {START, RADIO, MEDIA};

	/**
	 * Row model for DataItemAdapter: a title/text pair shown in a two-line list item, plus a type
	 * and an id.
	 */
	private static class Event {
		String title;
		String text;
		Type type;
		long id;

		public Event(Type type, long id, String title, String text) {
			this.title = title;
			this.text = text;
			this.type = type;
			this.id = id;
		}

		enum Type {
			RADIO_MAIN, RADIO
		}

	}

	/**
	 * Cancels every notification this app has posted through the compat manager.
	 */
	public void clearNotifications(Context context) {
		  NotificationManagerCompat notificationManager =
		            NotificationManagerCompat.from(context);
		 
		  notificationManager.cancelAll();
		  
		  NotificationCompat.WearableExtender extender = new NotificationCompat.WearableExtender();
		  extender.clearActions();
		  extender.clearPages();
		}

	private static Collection<String> getNodes(Context context)  {
        GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder(context)
        .build();
		HashSet<String> results = new HashSet<String>();
	   return results;
	}

  public void postData(Context context, WearMessage wearMessage) {
	    DaldeMexApplication app = ((DaldeMexApplication) context.getApplicationContext());
		if (wearMessage != null) {
			// The last hash is kept in the application object, so deduplication holds across
			// WearHelper instances. A message whose JSON hash matches the stored one is dropped
			// entirely, including the connect step.
			int hash = wearMessage.toJson().hashCode();
			// skip messages identical to the last one sent
			if (hash != app.getLastWearHash()) {
				app.setLastWearHash(hash);
				this.context = context;
			    mGeneratorExecutor = new ScheduledThreadPoolExecutor(1);
			    // connect() is asynchronous and returns before the connection exists; onConnected
			    // registers the listeners once it completes.
			    if (mGoogleApiClient == null || !mGoogleApiClient.isConnected()) {
			        mGoogleApiClient = new GoogleApiClient.Builder(context)
					.addApi(Wearable.API)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this)
					.build();
			        mGoogleApiClient.connect();
				}
				StartWearableActivityTask task = new StartWearableActivityTask(wearMessage);
				// From Honeycomb on, plain execute() runs tasks one at a time, so the thread pool
				// executor lets this send run alongside other AsyncTasks.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				else {
					task.execute();
				}
			}
		}
	}

  /**
   * Same connect step as postData but with no deduplication, so every call sends the image; the
   * task is started with plain execute().
   */
  public void postImage(Context context, Bitmap image) {
    this.context = context;
    mGeneratorExecutor = new ScheduledThreadPoolExecutor(1);
    if (mGoogleApiClient == null || !mGoogleApiClient.isConnected()) {
        mGoogleApiClient = new GoogleApiClient.Builder(context)
		.addApi(Wearable.API)
		.addConnectionCallbacks(this)
		.addOnConnectionFailedListener(this)
		.build();
        mGoogleApiClient.connect();
	}
	new StartWearableActivityTask(image).execute();

  }
/**
 * Background sender holding either a message or a bitmap. The bitmap constructor leaves message
 * null, and doInBackground takes the image path whenever bitmap is non-null.
 */
private class StartWearableActivityTask extends AsyncTask<Void, Void, Void> {
	private WearMessage message;
    private Bitmap bitmap;
    public StartWearableActivityTask(WearMessage message) {
    	this.message = message;
    }
    public StartWearableActivityTask(Bitmap bitmap) {
    	this.bitmap = bitmap;
    }

	@Override
	protected Void doInBackground(Void... args) {
	    // getNodes blocks on await, which is why it is called here in doInBackground. With no
	    // connected node the loop sends nothing.
	    Collection<String> nodes = getNodes();
	    for (String node : nodes) {
	    	if (bitmap == null) {
	        sendStartActivityMessage(node, message);
	    	}
	    	else {
	    		sendImage(node, bitmap);
	    	}
	    }
	    return null;
		}
    	
    private Asset createAssetFromBitmap(Bitmap bitmap) {
        final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        // PNG is lossless, so compress ignores the quality value of 100. The whole encoded image
        // is held in memory before it becomes an asset.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteStream);
        return Asset.createFromBytes(byteStream.toByteArray());
    }
    /**
     * Sends the message as JSON to the given node
     */
    private void sendStartActivityMessage(String node, WearMessage message) {
        	  // The send is fire-and-forget: the result callback is empty, so a failed send is
        	  // neither retried nor logged.
        	  Wearable.MessageApi.sendMessage(
                      mGoogleApiClient, node, START_ACTIVITY_PATH, message.toJson().getBytes() ).setResultCallback(
                              new ResultCallback<MessageApi.SendMessageResult>() {
                                  @Override
                                  public void onResult(MessageApi.SendMessageResult sendMessageResult) {
                                  }
                              }
                      );
          }	   
    private void sendImage(String node, Bitmap bitmap) {
        Asset asset = createAssetFromBitmap(bitmap);
        // Every image is written to the same path, so each put replaces the previous image data
        // item rather than adding a new one.
        PutDataMapRequest dataMap = PutDataMapRequest.create(IMAGE_PATH);
        dataMap.getDataMap().putAsset("image", asset);
        PutDataRequest request = dataMap.asPutDataRequest();
        Wearable.DataApi.putDataItem(mGoogleApiClient, request)
                .setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
                    @Override
                    public void onResult(DataApi.DataItemResult dataItemResult) {
                    }
                });
    }
  
	}

	/**
	 * Writes each entry's JSON to COUNT_PATH in list order. Because the path is fixed, each put
	 * replaces the previous one. The loop stops at the first entry reached while the client is
	 * disconnected and skips the rest.
	 */
	private class DataItemGenerator implements Runnable {

		private int count = 0;
		private List<WearListEntry> entryList;
		
		private DataItemGenerator(List<WearListEntry> entryList) {
			this.entryList = entryList;
		}

		@Override
		public void run() {
			for (WearListEntry entry: entryList) {
			PutDataMapRequest putDataMapRequest = PutDataMapRequest.create(COUNT_PATH);
			putDataMapRequest.getDataMap().putString(COUNT_KEY, entry.toJson());
			
			PutDataRequest request = putDataMapRequest.asPutDataRequest();
			if (mGoogleApiClient.isConnected()) {
				Wearable.DataApi.putDataItem(mGoogleApiClient, request)
			        .setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
			            @Override
			            public void onResult(DataApi.DataItemResult dataItemResult) {
			            }
			        });
			}
			else break;
			}
		}
	}

/**
 * Builds the wearable actions in the order stop, next, previous, voice reply. Each gets its own
 * request code: reply 0, stop 1, next 2, prev 3. Intents that differ only in extras match as
 * PendingIntents, so distinct codes keep FLAG_UPDATE_CURRENT from overwriting one action's
 * "action" extra with another's.
 */
private List<NotificationCompat.Action> getMediaActions(Context context) {
	List<NotificationCompat.Action> actionList = new ArrayList<NotificationCompat.Action>();
	int requestCounter = 0;
	
	String replyLabel = context.getResources().getString(R.string.reply_label);
    RemoteInput remoteInput = new RemoteInput.Builder(EXTRA_VOICE_REPLY)
            .setLabel(replyLabel).build();

    // Create pending intent to launch the NotificationActivity
    Intent replyIntent = new Intent(context, NotificationActivity.class);
    PendingIntent replyPendingIntent = PendingIntent.getActivity(context,
            requestCounter++,
            replyIntent,
            PendingIntent.FLAG_UPDATE_CURRENT);
    // Add quick reply to the list of actions.
    NotificationCompat.Action actionReply = new NotificationCompat.Action.Builder(R.drawable.ic_reply_holo_dark,
            "label",
            replyPendingIntent)
            .addRemoteInput(remoteInput)
            .build();
    
    replyIntent.putExtra("action", Action.VOICE.name());
	
    actionList.add(getAction(context, Action.STOP_MEDIA, "stop", R.drawable.ic_action_stop, requestCounter));
	requestCounter++;
	actionList.add(getAction(context, Action.NEXT, "next", R.drawable.ic_action_next, requestCounter));
	requestCounter++;
	actionList.add(getAction(context, Action.PREV, "prev", R.drawable.ic_action_previous, requestCounter));
	requestCounter++;
	actionList.add(actionReply);
	 return actionList;
}

/**
 * Each action opens NotificationActivity with the action's enum name in the "action" extra. The
 * caller must pass a request code that no other action uses.
 */
private NotificationCompat.Action getAction(Context context, Action action, String title, int image, int code) {
	Intent intent = new Intent(context, NotificationActivity.class);
	intent.putExtra("action", action.name());
	PendingIntent pendingIntent = PendingIntent.getActivity(context, code, intent, 
	        PendingIntent.FLAG_UPDATE_CURRENT);
	return new NotificationCompat.Action.Builder(image, title,
            pendingIntent)
            .build();
}

		public void startRadio(Context context, String name, String titel, boolean force) {
			FmDbAdapter mDbHelper = new FmDbAdapter();
			mDbHelper.open(context);
			FMStation currentStation = mDbHelper.getFMStation(name);
			// Looks up the station by name and sends the list unless the station name and title
			// equal the last recorded pair. When force is true the check is short-circuited, so
			// isRepeat is not called and the stored pair is left unchanged.
			if (force || !isRepeat(currentStation.getName(), titel)) {
				WearListEntry currentFm = 
						new WearListEntry(WearListEntry.EntryTyp.RADIO_SELECTED, currentStation.getId(), currentStation.getName(), titel);
				// Example: two favourite senders and three playlist songs give a list of five
				// entries, and the selected station is then inserted at index 0, giving six. The
				// INFO placeholder is added only when both sources are empty, before the selected
				// station is prepended.
				List<WearListEntry> entryList = getEntryList(context, null);
				if (entryList.isEmpty()) {
					ObvizoPreferences pref = ObvizoPreferences.getInstance(context);
					WearListEntry noRecordsText = new WearListEntry(WearListEntry.EntryTyp.INFO, 0, pref.getText(T.NO_FAVORITS_FOUND), "");
					entryList.add(noRecordsText);
				}
				entryList.add(0, currentFm);
				WearMessage wearMessage = new WearMessage(Action.START_RADIO, null, entryList);
				postData(context, wearMessage);
			}
		}
	  
		/**
		 * Puts the taste-database senders first, followed by the songs of the current server
		 * playlist. A song whose URL equals mediaUrl is marked MEDIA_SELECTED, and a null mediaUrl
		 * marks none. Each song's long id is cast to int for the entry.
		 */
		private List<WearListEntry> getEntryList(Context context, String mediaUrl) {
			StationTasteDbAdapter db = new StationTasteDbAdapter();
			db.open(context);
			List<WearListEntry> entryList = db.getWearSender();
			db.close();
			
			PlaylistDbAdapter dbPlaylist = new PlaylistDbAdapter();
			dbPlaylist.open(context);
			List<Song> playList= dbPlaylist.getCurrentServerSongList();
			dbPlaylist.close();
	
			for (Song song: playList) {
				WearListEntry.EntryTyp typ = WearListEntry.EntryTyp.MEDIA;
				if (mediaUrl != null && mediaUrl.equals(song.getUrl())) {
					typ = WearListEntry.EntryTyp.MEDIA_SELECTED;
				}
				int id = (int) song.getId();
				WearListEntry wearElement = new WearListEntry(typ, id, song.getTitle(), "");
				entryList.add(wearElement);
			}
			return entryList;

		}
		
		/**
		 * Sends the same list as startRadio, but with no selected station at the front and no
		 * repeat check. An empty list gets a no-recordings INFO entry instead.
		 */
		public void startMedia(Context context, String url) {
			List<WearListEntry> entryList= getEntryList(context, url);
			if (entryList.isEmpty()) {
				ObvizoPreferences pref = ObvizoPreferences.getInstance(context);
				WearListEntry noRecordsText = new WearListEntry(WearListEntry.EntryTyp.INFO, 0, pref.getText(T.NO_RECORDINGS_FOUND), "");
				entryList.add(noRecordsText);
			}
			WearMessage wearMessage = new WearMessage(Action.START_RADIO, null, entryList);
			postData(context, wearMessage);
		}
	  
	    
	    /**
	     * Reads the running state from the stored timestamp. Radio takes precedence over media,
	     * and the radio branch forces a resend with url passed as the station name. When neither
	     * is running, nothing is sent.
	     */
	    public void refreshState(Context context, String url, String titel) {
	      Timestamp timestamp = TimestampHelper.getTimestamp(context);
	    	  if (timestamp.isFmrunning()) {
	    		  startRadio(context, url, titel, true);
	    	  }
	    	  else if (timestamp.isMediarunning()) {
	    	  	startMedia(context, url);
	    	  }
	    }

  // Returns true if title and text equal the last ones, otherwise stores them
  private boolean isRepeat(String titel, String text) {
	// Nulls are treated as empty strings, so null and "" compare equal. Example: after ("A","x")
	// is recorded, a call with ("A","x") returns true and stores nothing. A call with ("A",null)
	// becomes ("A",""), which differs, so it is stored and the call returns false.
	if (titel == null)
		titel = "";
	if (text == null)
		text = "";
	boolean ret = titel.equals(this.titel) && text.equals(this.text);
	if (!ret) {
		this.titel = titel;
		this.text = text;
	}
	return ret;
}

	/**
	 * Registers this object as data, message and node listener only after the asynchronous connect
	 * has completed.
	 */
	@Override
	public void onConnected(Bundle arg0) {
	        Wearable.DataApi.addListener(mGoogleApiClient, this);
	        Wearable.MessageApi.addListener( mGoogleApiClient, this);
	        Wearable.NodeApi.addListener( mGoogleApiClient, this);
	}

	@Override
	public void onConnectionSuspended(int arg0) {
	}

	@Override
	public void onConnectionFailed(ConnectionResult arg0) {
	}

	@Override
	public void onDataChanged(DataEventBuffer dataEvents) {
	}

	/**
	 * Messages from the watch are only logged with their request id and path; no action is taken
	 * on them.
	 */
	@Override
	public void onMessageReceived(MessageEvent messageEvent) {

	   Helper.log("onMessageReceived() A message from watch was received:" + messageEvent.getRequestId()
	            + " " + messageEvent.getPath());
	}

	@Override
	public void onPeerConnected(Node arg0) {
	}

	@Override
	public void onPeerDisconnected(Node arg0) {
	}

	/**
	 * Collects the ids of nodes currently connected to the client. await blocks the caller until
	 * the lookup returns, and the set drops duplicate ids.
	 */
	private Collection<String> getNodes() {
		HashSet<String> results = new HashSet<String>();
		NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).await();
		for (Node node : nodes.getNodes()) {
			results.add(node.getId());
		}
		return results;
	}

	/**
	 * List adapter that shows each Event as a two-line row. The resource argument is passed to the
	 * superclass, but getView inflates its own platform layout.
	 */
	private static class DataItemAdapter extends ArrayAdapter<Event> {
		private final Context mContext;

		public DataItemAdapter(Context context, int unusedResource) {
			super(context, unusedResource);
			mContext = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row through the holder stored in its tag. The layout is inflated
			// and the two text views looked up only when convertView is null, so findViewById runs
			// once per row view.
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				LayoutInflater inflater =
						(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(android.R.layout.two_line_list_item, null);
				convertView.setTag(holder);
				holder.text1 = (TextView) convertView.findViewById(android.R.id.text1);
				holder.text2 = (TextView) convertView.findViewById(android.R.id.text2);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Event event = getItem(position);
			holder.text1.setText(event.title);
			holder.text2.setText(event.text);
			return convertView;
		}

		private class ViewHolder {
			TextView text1;
			TextView text2;
		}
	}

}
