/*
 * Stand-in for the account chooser screen of Google Play services (not served): a list of the accounts of
 * the given types from Android's AccountManager; tapping one returns RESULT_OK with
 * AccountManager.KEY_ACCOUNT_NAME / KEY_ACCOUNT_TYPE, as the real picker does. Opened with EXTRA_CONSENT_ACCOUNT
 * (GoogleAuthUtil's UserRecoverableAuthException), it lists that account alone and tapping it gives the consent.
 */
package com.google.android.gms.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.gms.auth.GoogleAuthUtil;

import java.util.ArrayList;
import java.util.List;

public class AccountPickerActivity extends Activity {

	public static final String EXTRA_ACCOUNT_TYPES = "allowableAccountTypes";
	public static final String EXTRA_SELECTED_ACCOUNT = "selectedAccount";
	public static final String EXTRA_CONSENT_ACCOUNT = "consentAccount";
	public static final String CONSENT_PREFS = "standin_gms_consent";

	private final List<Account> accounts = new ArrayList<Account>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String[] types = getIntent().getStringArrayExtra(EXTRA_ACCOUNT_TYPES);
		final String consent = getIntent().getStringExtra(EXTRA_CONSENT_ACCOUNT);
		AccountManager am = AccountManager.get(this);
		if (consent != null) {
			accounts.add(new Account(consent, GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE));
		} else if (types == null) {
			for (Account a : am.getAccounts()) accounts.add(a);
		} else {
			for (String type : types) {
				for (Account a : am.getAccountsByType(type)) accounts.add(a);
			}
		}
		List<String> names = new ArrayList<String>();
		for (Account a : accounts) names.add(a.name);

		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (consent != null) {
					getSharedPreferences(CONSENT_PREFS, MODE_PRIVATE).edit().putBoolean(consent, true).commit();
				}
				Intent result = new Intent();
				result.putExtra(AccountManager.KEY_ACCOUNT_NAME, accounts.get(position).name);
				result.putExtra(AccountManager.KEY_ACCOUNT_TYPE, accounts.get(position).type);
				setResult(RESULT_OK, result);
				finish();
			}
		});
		setContentView(list);
		setResult(RESULT_CANCELED);
	}
}
