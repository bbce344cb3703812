/*
 * Collects the invitation's title, message, deep link and button text as extras of one intent.
 */
package com.google.android.gms.appinvite;

import android.content.Intent;
import android.net.Uri;

/** Stand-in for App Invites, which is not served: builds the intent of the invitation screen. */
public class AppInviteInvitation {

	public static final class IntentBuilder {
		private final Intent intent = new Intent("com.google.android.gms.appinvite.ACTION_APP_INVITE");

		public IntentBuilder(CharSequence title) {
			intent.putExtra("com.google.android.gms.appinvite.TITLE", title);
		}

		public IntentBuilder setMessage(CharSequence message) {
			intent.putExtra("com.google.android.gms.appinvite.MESSAGE", message);
			return this;
		}

		public IntentBuilder setDeepLink(Uri deepLink) {
			intent.putExtra("com.google.android.gms.appinvite.DEEP_LINK", deepLink);
			return this;
		}

		public IntentBuilder setCallToActionText(CharSequence text) {
			intent.putExtra("com.google.android.gms.appinvite.CALL_TO_ACTION", text);
			return this;
		}

		public Intent build() {
			return intent;
		}
	}
}
