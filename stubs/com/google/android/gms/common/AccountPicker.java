/*
 * Stand-in for Google Play services' AccountPicker (not served): newChooseAccountIntent opens
 * AccountPickerActivity (also a stand-in), which lists the accounts of Android's AccountManager.
 */
package com.google.android.gms.common;

import android.accounts.Account;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public final class AccountPicker {

	private AccountPicker() {
	}

	public static Intent newChooseAccountIntent(Account selectedAccount, ArrayList<Account> allowableAccounts,
			String[] allowableAccountTypes, boolean alwaysPromptForAccount, String descriptionOverrideText,
			String addAccountAuthTokenType, String[] addAccountRequiredFeatures, Bundle addAccountOptionsBundle) {
		Intent intent = new Intent();
		intent.setClassName("com.rentatix.blackbox", AccountPickerActivity.class.getName());
		intent.putExtra(AccountPickerActivity.EXTRA_ACCOUNT_TYPES, allowableAccountTypes);
		if (selectedAccount != null) {
			intent.putExtra(AccountPickerActivity.EXTRA_SELECTED_ACCOUNT, selectedAccount.name);
		}
		return intent;
	}
}
