/*
 * Turns list scroll callbacks into simple up and down events by comparing the first visible item
 * and its top offset with the values from the previous call. When the position has not changed,
 * neither event fires.
 */
package com.rentatix.blackbox.common.core;

import android.view.View;
import android.widget.AbsListView;

/**
 * 리스트 스크롤 방향에 따라 탭(액션바)을 숨기거나 보여준다
 */
public class TabControlScrollListener implements AbsListView.OnScrollListener {

	public interface ScrollChangeListener {
		public void onScrollUp();

		public void onScrollDown();
	}

	private ScrollChangeListener listener;
	private int lastFirstItem;
	/**
	 * The pixel top of the first visible child at the last callback, used to detect scrolling
	 * inside a single item.
	 */
	private int lastTop;

	public TabControlScrollListener(ScrollChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// An empty list has no child, so its top is treated as 0.
		View first = view.getChildAt(0);
		int top = first == null ? 0 : first.getTop();
		if (listener != null) {
			// Example: on item 3, the top moves from -10 to -40, so the content moved up and
			// onScrollUp fires; moving from item 3 to item 2 fires onScrollDown.
			if (firstVisibleItem > lastFirstItem || (firstVisibleItem == lastFirstItem && top < lastTop)) {
				listener.onScrollUp();
			} else if (firstVisibleItem < lastFirstItem || (firstVisibleItem == lastFirstItem && top > lastTop)) {
				listener.onScrollDown();
			}
		}
		// Saved even when there is no listener, so a comparison always uses the immediately
		// previous callback.
		lastFirstItem = firstVisibleItem;
		lastTop = top;
	}
}
