package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

/**
 * Stand-in for Google Play services' API client (Play services are not served, and sign-in is not
 * rebuilt): the members GooglePlusConnect calls. It never connects: connect() reports
 * SERVICE_MISSING, with no resolution, to the failure listener.
 */
public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder {
		private OnConnectionFailedListener failedListener;

		public Builder(Context context) {
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			this.failedListener = listener;
			return this;
		}

		public Builder addApi(Object api) {
			return this;
		}

		public Builder addScope(String scope) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(failedListener);
		}
	}

	private final OnConnectionFailedListener failedListener;

	private GoogleApiClient(OnConnectionFailedListener failedListener) {
		this.failedListener = failedListener;
	}

	public boolean isConnected() {
		return false;
	}

	public boolean isConnecting() {
		return false;
	}

	public void connect() {
		if (failedListener != null) {
			failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
		}
	}

	public void disconnect() {
	}
}
