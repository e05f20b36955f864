package com.rentatix.blackbox.common;

import android.content.Context;

import com.rentatix.blackbox.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 저장 위치로 쓸 수 있는 저장소 목록 (내장 메모리 + 외장 SD 카드)
 */
public class StorageOptions {

	private Context context;
	private String[] labels;
	private String[] paths;
	private int count = 0;
	private String firstExtSdCardPath;

	public StorageOptions(Context context) {
		this.context = context;
	}

	/** 마운트된 저장소를 찾는다 */
	public void determineStorageOptions() {
		List<String> labelList = new ArrayList<String>();
		List<String> pathList = new ArrayList<String>();
		firstExtSdCardPath = null;

		// 내장 메모리
		File internal = new File(Constants.SD_PATH);
		if (internal.exists()) {
			labelList.add(context.getString(R.string.text_internal_storage));
			pathList.add(internal.getAbsolutePath());
		}

		// 외장 SD 카드 : 앱 전용 폴더(.../Android/data/패키지)의 루트
		File[] dirs = context.getExternalFilesDirs(null);
		if (dirs != null) {
			int sdIndex = 1;
			for (int i = 1; i < dirs.length; i++) {
				if (dirs[i] == null) {
					continue;
				}
				String path = dirs[i].getAbsolutePath();
				int idx = path.indexOf("/Android/data");
				if (idx > 0) {
					path = path.substring(0, idx);
				}
				if (pathList.contains(path) || !new File(path).exists()) {
					continue;
				}
				labelList.add(context.getString(R.string.text_external_storage, sdIndex++));
				pathList.add(path);
				if (firstExtSdCardPath == null) {
					firstExtSdCardPath = path;
				}
			}
		}

		count = pathList.size();
		if (count > 0) {
			labels = labelList.toArray(new String[count]);
			paths = pathList.toArray(new String[count]);
		} else {
			labels = null;
			paths = null;
		}
	}

	public String[] getLabels() {
		return labels;
	}

	public String[] getPaths() {
		return paths;
	}

	public int getCount() {
		return count;
	}

	/** 찾은 저장소 중에 있고 실제로 존재하는 경로인지 */
	public boolean idExistPath(String path) {
		if (paths == null || path == null) {
			return false;
		}
		for (String p : paths) {
			if (p.equals(path)) {
				return new File(path).exists();
			}
		}
		return false;
	}

	/** 내장 메모리가 아닌 첫 번째 SD 카드 경로 (없으면 null) */
	public String getFirstExtSdCardPath() {
		return firstExtSdCardPath;
	}
}
