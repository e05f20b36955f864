/*
 * Map overlay that holds marker items and shows a popup panel with an item's title and snippet.
 * Tapping a marker toggles the panel, and tapping the panel closes it and asks the activity to
 * register the position. Items are stored in mOverlays, and ItemizedOverlay reads them back
 * through size and createItem after populate().
 */
package com.rentatix.blackbox.mycar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 내 차 위치 등록 지도의 핀 오버레이<br>
 * 핀을 누르거나 추가 버튼을 누르면 패널(제목, 설명)을 보여주고, 패널을 누르면 위치를 등록한다.
 */
public class MapItemizedOverlay extends ItemizedOverlay<OverlayItem> {

	/**
	 * Backing list for ItemizedOverlay, which reads it only through size() and createItem().
	 */
	private List<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
	private Context context;
	private MapView mapView;
	private MyPositionMap activity;
	private PopupWindow panel;

	public MapItemizedOverlay(Context context, Drawable defaultMarker, MapView mapView, MyPositionMap activity) {
		// boundCenterBottom places the marker's bottom centre on the map point, so the pin's tip
		// marks the location.
		super(boundCenterBottom(defaultMarker));
		this.context = context;
		this.mapView = mapView;
		this.activity = activity;
	}

	public void addOverlay(OverlayItem overlay) {
		mOverlays.add(overlay);
		// Must follow every add so ItemizedOverlay rereads size() and createItem(); without it the
		// new marker is not drawn or tappable.
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mOverlays.get(i);
	}

	@Override
	public int size() {
		return mOverlays.size();
	}

	@Override
	protected boolean onTap(int index) {
		// The tapped index is ignored, and returning true consumes the tap so the map does not
		// handle it.
		togglePanel();
		return true;
	}

	public void togglePanel() {
		if (panel != null && panel.isShowing()) {
			hidePanel();
		} else {
			showPanel();
		}
	}

	public void hidePanel() {
		if (panel != null) {
			panel.dismiss();
		}
	}

	private void showPanel() {
		// With no markers there is nothing to describe, so no panel is created.
		if (size() == 0) {
			return;
		}
		// The panel always describes the first item, whichever marker was tapped.
		OverlayItem item = getItem(0);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		layout.setPadding(10, 10, 10, 10);

		TextView title = new TextView(context);
		title.setText(item.getTitle());
		title.setTextColor(Color.BLACK);
		layout.addView(title);

		TextView snippet = new TextView(context);
		snippet.setText(item.getSnippet());
		snippet.setTextColor(Color.DKGRAY);
		layout.addView(snippet);

		// 패널을 누르면 현재 핀의 위치를 내 차 위치로 등록한다.
		layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hidePanel();
				activity.regPosition();
			}
		});

		// Each show builds a fresh PopupWindow centred on the map view, and only the newest one is
		// kept for hidePanel.
		panel = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		panel.showAtLocation(mapView, Gravity.CENTER, 0, 0);
	}
}
