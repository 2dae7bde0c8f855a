package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for Google+'s share dialog (Play services are not served): the builder
 * GooglePlusConnect calls makes a plain text share of the text and the content link, which any
 * sharing app can take.
 */
public class PlusShare {
	public static class Builder {
		private String text = "";
		private Uri contentUrl;

		public Builder(Activity activity) {
		}

		public Builder addCallToAction(String label, Uri uri, String deepLinkId) {
			return this;
		}

		public Builder setContentUrl(Uri uri) {
			this.contentUrl = uri;
			return this;
		}

		public Builder setContentDeepLinkId(String deepLinkId, String title, String description, Uri thumbnailUri) {
			return this;
		}

		public Builder setText(String text) {
			this.text = text;
			return this;
		}

		public Intent getIntent() {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, contentUrl == null ? text : text + " " + contentUrl);
			return intent;
		}
	}
}
