/*
 * Extends ListPreference so several entries can be checked and saves the chosen entry values as
 * one string joined by Common.BLUETOOTH_SEPARATOR. Each time the dialog opens, the checks are
 * rebuilt from the saved value, so a cancelled selection is discarded. On a positive close, the
 * checked values are joined and saved if the change listener accepts them.
 */
package com.rentatix.blackbox.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.rentatix.blackbox.common.Common;

import java.util.Arrays;
import java.util.List;

/**
 * 여러 항목을 고를 수 있는 ListPreference (자동 시작 블루투스 장치 목록)<br>
 * 고른 값들은 Common.BLUETOOTH_SEPARATOR 로 이어 하나의 String 으로 저장한다.
 */
public class MultiSelectListPreference extends ListPreference {
	/**
	 * One check flag per entry, in the same order as the entry values.
	 */
	private boolean[] mClickedDialogEntryIndices;

	public MultiSelectListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		mClickedDialogEntryIndices = new boolean[getEntries() == null ? 0 : getEntries().length];
	}

	/**
	 * Both arrays are expected to have the same length, because the flags are sized from entries
	 * but later indexed alongside entryValues.
	 */
	public void setData(CharSequence[] entries, CharSequence[] entryValues) {
		setEntries(entries);
		setEntryValues(entryValues);
		mClickedDialogEntryIndices = new boolean[entries.length];
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		CharSequence[] entries = getEntries();
		// Without entries set, both entries and values become empty arrays, so the dialog opens
		// with no items instead of failing.
		if (entries == null) {
			// 아직 장치 목록이 없으면 빈 목록을 보여준다.
			entries = new CharSequence[0];
			setData(entries, entries);
		}
		restoreCheckedEntries();
		// The dialog writes each toggle straight into the flag array, which onDialogClosed reads.
		builder.setMultiChoiceItems(entries, mClickedDialogEntryIndices, new DialogInterface.OnMultiChoiceClickListener() {
			public void onClick(DialogInterface dialog, int which, boolean val) {
				mClickedDialogEntryIndices[which] = val;
			}
		});
	}

	private void restoreCheckedEntries() {
		CharSequence[] entryValues = getEntryValues();
		String value = getValue();
		// String.split treats the separator as a regular expression; a null value means nothing is
		// checked.
		List<String> values = Arrays.asList(value == null ? new String[0] : value.split(Common.BLUETOOTH_SEPARATOR));
		mClickedDialogEntryIndices = new boolean[entryValues.length];
		for (int i = 0; i < entryValues.length; i++) {
			// Example: with values [A, B, C] and a saved value of A and C joined by the separator,
			// the flags become [true, false, true].
			mClickedDialogEntryIndices[i] = values.contains(entryValues[i].toString());
		}
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		CharSequence[] entryValues = getEntryValues();
		if (positiveResult && entryValues != null) {
			StringBuffer value = new StringBuffer();
			for (int i = 0; i < entryValues.length; i++) {
				if (mClickedDialogEntryIndices[i]) {
					// The separator goes only between values, never first; with nothing checked,
					// the empty string is saved.
					if (value.length() > 0) {
						value.append(Common.BLUETOOTH_SEPARATOR);
					}
					value.append(entryValues[i]);
				}
			}

			String val = value.toString();
			// The change listener can veto, in which case the old value stays.
			if (callChangeListener(val)) {
				setValue(val);
			}
		}
	}
}
