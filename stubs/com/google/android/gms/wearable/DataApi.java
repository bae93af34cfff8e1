/*
 * Stand-in for DataApi of Google Play services (play-services-wearable). putDataItem keeps the
 * item in Wearable.getDataItems() and answers success; getFdForAsset reads an asset's bytes back.
 * Data changes from the other device reach this program through its WearableListenerService,
 * handed over by a run, so listeners added here are not called. Only the members the code calls.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class DataApi {

	public interface DataListener {
		void onDataChanged(DataEventBuffer dataEvents);
	}

	public static class DataItemResult implements Result {
	}

	public static class GetFdForAssetResult implements Result {
		private final InputStream inputStream;

		GetFdForAssetResult(InputStream inputStream) {
			this.inputStream = inputStream;
		}

		public InputStream getInputStream() {
			return inputStream;
		}
	}

	DataApi() {
	}

	public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
		// The item's address names the peer, whereas a real put uses the local node's id.
		Wearable.getDataItems().add(new DataItem(Wearable.PEER.getId(), request.getPath(), request.getDataMap()));
		return new PendingResult<DataItemResult>(new DataItemResult());
	}

	public void addListener(GoogleApiClient client, DataListener listener) {
	}

	public PendingResult<GetFdForAssetResult> getFdForAsset(GoogleApiClient client, Asset asset) {
		return new PendingResult<GetFdForAssetResult>(new GetFdForAssetResult(new ByteArrayInputStream(asset.getData())));
	}
}
