// Stand-in for Google Play services' GoogleApiClient (not served here): the app's connection to
// Play services. What the stand-in services keep for the connection is held in memory in it.
package com.google.android.gms.common.api;

import android.content.Context;

import java.util.HashMap;

public class GoogleApiClient {
	private final Context mContext;
	private boolean mConnected;
	/** Each added API's options, and what the services keep for this connection. */
	public final HashMap<Object, Object> state = new HashMap<Object, Object>();

	private GoogleApiClient(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	public void connect() {
		mConnected = true;
	}

	public void disconnect() {
		mConnected = false;
	}

	public boolean isConnected() {
		return mConnected;
	}

	public static final class Builder {
		private final GoogleApiClient mClient;

		public Builder(Context context) {
			mClient = new GoogleApiClient(context);
		}

		public <O> Builder addApi(Api<O> api, O options) {
			mClient.state.put(api, options);
			return this;
		}

		public Builder addApi(Api<?> api) {
			mClient.state.put(api, null);
			return this;
		}

		public GoogleApiClient build() {
			return mClient;
		}
	}
}
