/*
 * Dialog that lists the device's launchable apps, except this app, sorted by display name, and
 * hands the one the user picks to a listener as a PackageVo. A neutral button clears the stored
 * background-multitask package and tells the listener with onItemDeleted. The app list is rebuilt
 * every time the dialog is created, and the label array is built in the same order, so a clicked
 * index points straight into packageList. The listener must be set through setListener before the
 * dialog is shown, or clicks change nothing outside the dialog.
 */
package com.rentatix.blackbox.preference.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.rentatix.blackbox.R;
import com.rentatix.blackbox.preference.AutoBoyPerferernce;
import com.rentatix.blackbox.vo.PackageVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 백그라운드 녹화와 함께 실행할 응용프로그램 선택 다이얼로그<br>
 * 실행 가능한 앱 목록을 보여주고, 선택한 앱을 PackageVo 로 넘긴다.
 */
public class AddApplicationDialogFragmnt extends DialogFragment {

	public interface OnListDialogItemSelect {
		public void onListItemSelected(PackageVo packageVo);

		public void onItemDeleted();
	}

	private OnListDialogItemSelect listener;
	/**
	 * Kept as a field so the click handler can map the clicked position back to its package.
	 */
	private List<PackageVo> packageList;

	public static AddApplicationDialogFragmnt newInstance() {
		return new AddApplicationDialogFragmnt();
	}

	public void setListener(OnListDialogItemSelect listener) {
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		packageList = getLauncherPackageList();
		String[] labels = new String[packageList.size()];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = packageList.get(i).getLabel();
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.pref_title_multi_task_app);
		builder.setItems(labels, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					// which is the label's position, and it equals the index in packageList
					// because the labels were copied in the same order.
					listener.onListItemSelected(packageList.get(which));
				}
			}
		});
		// 선택된 앱 지우기
		builder.setNeutralButton(R.string.delete, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Passing null clears the saved package through the preference helper; the
				// listener is told after the clear.
				AutoBoyPerferernce.setBackgroundMultitaskPackageName(getActivity().getApplicationContext(), null);
				if (listener != null) {
					listener.onItemDeleted();
				}
			}
		});
		// Cancel has no handler and only closes the dialog.
		builder.setNegativeButton(R.string.cancel, null);
		return builder.create();
	}

	/**
	 * 런처에서 실행할 수 있는 앱 목록 (자기 자신 제외)
	 */
	private List<PackageVo> getLauncherPackageList() {
		PackageManager pm = getActivity().getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// The query is for launcher activities, not packages, so an app with two launcher entries
		// appears twice.
		List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
		// Sorting before filtering keeps the final list in display-name order.
		Collections.sort(infos, new ResolveInfo.DisplayNameComparator(pm));

		List<PackageVo> list = new ArrayList<PackageVo>();
		for (ResolveInfo info : infos) {
			String packageName = info.activityInfo.packageName;
			// Skips every entry of this app so it cannot be chosen to run alongside itself.
			if (packageName.equals(getActivity().getPackageName())) {
				continue;
			}
			PackageVo packageVo = new PackageVo();
			packageVo.setLabel(info.loadLabel(pm).toString());
			packageVo.setPackageName(packageName);
			list.add(packageVo);
		}
		return list;
	}
}
