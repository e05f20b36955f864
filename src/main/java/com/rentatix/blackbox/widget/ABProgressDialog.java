package com.rentatix.blackbox.widget;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

/**
 * 메시지와 함께 도는 진행 표시 다이얼로그.
 */
public class ABProgressDialog extends DialogFragment {

	public static ABProgressDialog newInstance(String message) {
		ABProgressDialog dialog = new ABProgressDialog();
		Bundle args = new Bundle();
		args.putString("message", message);
		dialog.setArguments(args);
		// Cancelable is off on both the fragment and the dialog, so back and outside taps do
		// nothing. The caller has to dismiss it.
		dialog.setCancelable(false);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage(getArguments().getString("message"));
		// Indeterminate: no progress value is ever set, only the spinner.
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		return dialog;
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		super.show(manager, tag);
		// 작업이 빨리 끝나도 getDialog() 가 있도록 바로 붙인다.
		try {
			manager.executePendingTransactions();
		} catch (IllegalStateException e) {
			// 다른 트랜잭션 실행 중(예: ViewPager 가 Fragment 를 붙이는 중)이면 커밋 순서대로 붙는다.
		}
	}
}
