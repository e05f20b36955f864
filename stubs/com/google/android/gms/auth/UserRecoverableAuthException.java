/*
 * Stand-in for Google Play services' UserRecoverableAuthException (not served): a token that needs the user's
 * consent first; getIntent opens the screen that asks for it.
 */
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {
	private final Intent intent;

	public UserRecoverableAuthException(String message, Intent intent) {
		super(message);
		this.intent = intent;
	}

	public Intent getIntent() {
		return intent;
	}
}
