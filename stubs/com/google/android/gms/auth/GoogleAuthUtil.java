/*
 * Stand-in for Google Play services' GoogleAuthUtil (not served), a plain stand-in for Google sign-in:
 * getToken gives a token only for an account of type com.google that Android's AccountManager holds, and the
 * token names that account (the YouTube Data API stand-in, stubs/youtube/server, reads it back). The first request
 * for an account throws UserRecoverableAuthException: its intent opens AccountPickerActivity to ask the user's
 * consent for that account, which is kept once answered OK.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.AccountPickerActivity;

import java.io.IOException;

public final class GoogleAuthUtil {

	public static final String GOOGLE_ACCOUNT_TYPE = "com.google";
	public static final String TOKEN_PREFIX = "standin-token:";

	private GoogleAuthUtil() {
	}

	public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
		for (Account account : AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE)) {
			if (account.name.equals(accountName)) {
				if (!context.getSharedPreferences(AccountPickerActivity.CONSENT_PREFS, Context.MODE_PRIVATE).getBoolean(accountName, false)) {
					Intent consent = new Intent().setClassName(context.getPackageName(), AccountPickerActivity.class.getName());
					throw new UserRecoverableAuthException("NeedPermission", consent.putExtra(AccountPickerActivity.EXTRA_CONSENT_ACCOUNT, accountName));
				}
				return TOKEN_PREFIX + accountName;
			}
		}
		throw new GoogleAuthException("BadUsername");
	}

}
