/*
 * One row of a camera settings list, holding a title, the current value and a flag for an
 * unsupported option. getItems builds rows from a list of titles.
 */
package com.rentatix.blackbox.recode.setting;

import java.util.ArrayList;
import java.util.List;

/**
 * 카메라 설정 창의 한 줄: 제목, 현재 값, 지원 안 함(mask).
 */
public class DropDownListItem {

	private String title;
	private String value;
	/**
	 * Defaults to false, and the value defaults to null, until the caller sets them.
	 */
	private boolean isMask;

	public DropDownListItem(String title) {
		this.title = title;
	}

	public static List<DropDownListItem> getItems(List<String> titles) {
		List<DropDownListItem> items = new ArrayList<DropDownListItem>();
		// A null title list gives an empty list rather than null.
		if (titles != null) {
			for (String title : titles) {
				items.add(new DropDownListItem(title));
			}
		}
		return items;
	}

	public String getTitle() {
		return title;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean isMask() {
		return isMask;
	}

	public void setMask(boolean isMask) {
		this.isMask = isMask;
	}
}
