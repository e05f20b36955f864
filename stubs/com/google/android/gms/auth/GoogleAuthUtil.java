/*
 * Stand-in for Google Play services' GoogleAuthUtil (not served), a plain stand-in for Google sign-in:
 * getToken gives a token only for an account of type com.google that Android's AccountManager holds, and the
 * token names that account (the YouTube Data API stand-in, stubs/youtube/server, reads it back).
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {

	public static final String GOOGLE_ACCOUNT_TYPE = "com.google";
	public static final String TOKEN_PREFIX = "standin-token:";

	private GoogleAuthUtil() {
	}

	public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
		for (Account account : AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE)) {
			if (account.name.equals(accountName)) {
				return TOKEN_PREFIX + accountName;
			}
		}
		throw new GoogleAuthException("BadUsername");
	}

}
