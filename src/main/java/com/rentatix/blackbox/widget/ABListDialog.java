/*
 * Shows a titled list of strings, reports the tapped string to a listener, then dismisses itself.
 * The title and items live in the fragment arguments set by newInstance, so they survive the
 * dialog being recreated. The listener is a plain field, so a recreated dialog has none and a tap
 * only dismisses it.
 */
package com.rentatix.blackbox.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * 항목 목록을 보여주고 선택된 항목 문자열을 돌려주는 다이얼로그
 */
public class ABListDialog extends DialogFragment {

	public interface OnListDialogItemSelect {
		public void onListItemSelected(String selected);
	}

	private OnListDialogItemSelect listener;

	public static ABListDialog newInstance(String title, String[] items) {
		ABListDialog dialog = new ABListDialog();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putStringArray("items", items);
		dialog.setArguments(args);
		return dialog;
	}

	public void setListener(OnListDialogItemSelect listener) {
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final String[] items = getArguments().getStringArray("items");
		return new AlertDialog.Builder(getActivity())
				.setTitle(getArguments().getString("title"))
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null) {
							// which is the tapped row's index into the same items array the list
							// was built from.
							listener.onListItemSelected(items[which]);
						}
						dismiss();
					}
				}).create();
	}
}
