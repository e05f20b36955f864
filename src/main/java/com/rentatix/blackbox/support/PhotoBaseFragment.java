/*
 * Abstract base for photo fragments. It adds the operations a host can call: refresh, set an edit
 * mode by int type, delete the selected items and delete all items. onCreate only calls the
 * BaseFragment behaviour.
 */
package com.rentatix.blackbox.support;

import android.os.Bundle;

import com.rentatix.blackbox.common.YWMLog;

public abstract class PhotoBaseFragment extends BaseFragment {

	private final YWMLog logger = new YWMLog(PhotoBaseFragment.class);

	public abstract void refresh();
	public abstract void setEditMode(int editModeType);
	public abstract void deleteSelected();
	public abstract void deleteAll();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
