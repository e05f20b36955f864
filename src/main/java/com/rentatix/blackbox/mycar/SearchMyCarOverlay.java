/*
 * Draws a recorded GPS track on a map as a polyline, with a start marker on the first fix and a
 * heading marker, picked by bearing, on the last one. Callers supply or extend the Location list
 * through the setters, and draw reads that list again on every frame. Touch releases are passed to
 * the MapActionListener, and trackball events are consumed.
 */
package com.rentatix.blackbox.mycar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.rentatix.blackbox.common.GeoHelper;
import com.rentatix.blackbox.listener.MapActionListener;

import java.util.ArrayList;
import java.util.List;

public class SearchMyCarOverlay  extends Overlay {
	
	/**
	 * Only the last entry gets a heading marker, so appending through addGpsPoint moves that
	 * marker on the next redraw.
	 */
	private List<Location> gpsPoints = new ArrayList<Location>();

	private Geocoder geoCoder;
	private Handler handler__;
	private Context context;
	
	private Paint line_stroke;
	
	/**
	 * Must hold at least 18 bitmaps, because getMarkerDrawable indexes 0 to 17.
	 */
	private Bitmap[] makerDrawables;
	private Bitmap startPointMarker;
	
	private MapActionListener mapActionListener;

	public SearchMyCarOverlay(Handler handler__, Context context, Geocoder forSearchingAddress, 
			Bitmap[] makerDrawables, MapActionListener mapActionListener, Bitmap startPointMarker) {
		super();
		
		this.geoCoder = forSearchingAddress;
		this.handler__ = handler__;
		this.context = context;
		this.makerDrawables = makerDrawables;
		this.mapActionListener = mapActionListener;
		this.startPointMarker = startPointMarker;
		
		// The paint must exist before setMode or draw runs, so it is built here.
		initLine();
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event, MapView mapView) {

		// Returning true consumes every trackball event, so the map never receives them.
		return true;

	}
	
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		
		// The shadow pass draws nothing, and an empty or null list skips the track entirely.
		if (!shadow && gpsPoints != null && gpsPoints.size() > 0) {
			Point point = null;
			Point prevPoint = null;
			
			for (int i = 0; i < gpsPoints.size(); i++) {
				
				point = new Point();
				
				
				GeoPoint currentPoint = GeoHelper.getGeoPoint(gpsPoints.get(i));
				mapView.getProjection().toPixels(currentPoint, point);
				
				// Each point after the first is joined to the one before it, so n points give n-1
				// segments.
				if (null != prevPoint) {
					canvas.drawLine(prevPoint.x, prevPoint.y, point.x, point.y, line_stroke);
				}
				
				// The first index is tested first, so a single-point track shows only the start
				// marker.
				if ( i == 0 ) {
					displayStartMarker(canvas, point, gpsPoints.get(i).getBearing());
				} else if ( i == gpsPoints.size() - 1 ) {
					displayMarker(canvas, point, gpsPoints.get(i).getBearing());
				}
				
				prevPoint = point;
			}
		}
		
		super.draw(canvas, mapView, false);
	}

	private void displayMarker(Canvas canvas, Point point, float angle) {
		Bitmap currentMapPointMarker = getMarkerDrawable(angle);
		canvas.drawBitmap(currentMapPointMarker, 
				(point.x - (currentMapPointMarker.getWidth() / 2)) , (point.y - (currentMapPointMarker.getHeight() / 2)), 
				null);
	}
	
	
	private void displayStartMarker(Canvas canvas, Point point, float angle) {
		// The left edge is placed 8 px left of the point and the bottom edge 5 px below it, so the
		// marker rests at the point rather than centred on it.
		canvas.drawBitmap(startPointMarker, 
				(point.x - 8) , (point.y - (startPointMarker.getHeight() - 5)), 
				null);
	}
	
	private void initLine() {
		line_stroke = new Paint();
		line_stroke.setAntiAlias(true);
		line_stroke.setColor(Color.parseColor("#AA4C71AD"));
		line_stroke.setStyle(Paint.Style.STROKE);
		line_stroke.setStrokeWidth(3);
	}
	
	/**
	 * Changes only the line colour, so the paint built in initLine is reused. The new colour
	 * appears on the next draw.
	 */
	public void setMode(boolean isSatelite) {
		if (isSatelite) {
			line_stroke.setColor(Color.parseColor("#AAffffff"));
		} else {
			line_stroke.setColor(Color.parseColor("#AA4C71AD"));
		}
	}
	
	public List<Location> getGpsPoints() {
		// Returns the live list, not a copy.
		return gpsPoints;
	}

	public void setGpsPoints(List<Location> gpsPoints) {
		// Replaces the reference, so later addGpsPoint calls append to the caller's list.
		this.gpsPoints = gpsPoints;
	}
	
	public void addGpsPoint(Location gpsPoint) {
		this.gpsPoints.add(gpsPoint);
	}
	
	private Bitmap getMarkerDrawable(float angle) {
		// Bearings from 10 up to 350 fall into 20-degree bins at indices 1 to 17. For example, 95
		// falls in [90,110), which gives index 5. Anything else, meaning below 10, 350 and above,
		// or NaN, falls back to index 0.
		if (angle >= 10 && angle < 30) return makerDrawables[1]; else
		if (angle >= 30 && angle < 50) return makerDrawables[2]; else
		if (angle >= 50 && angle < 70) return makerDrawables[3]; else
		if (angle >= 70 && angle < 90) return makerDrawables[4]; else
		if (angle >= 90 && angle < 110) return makerDrawables[5]; else
		if (angle >= 110 && angle < 130) return makerDrawables[6]; else
		if (angle >= 130 && angle < 150) return makerDrawables[7]; else
		if (angle >= 150 && angle < 170) return makerDrawables[8]; else
		if (angle >= 170 && angle < 190) return makerDrawables[9]; else
		if (angle >= 190 && angle < 210) return makerDrawables[10]; else
		if (angle >= 210 && angle < 230) return makerDrawables[11]; else
		if (angle >= 230 && angle < 250) return makerDrawables[12]; else
		if (angle >= 250 && angle < 270) return makerDrawables[13]; else
		if (angle >= 270 && angle < 290) return makerDrawables[14]; else
		if (angle >= 290 && angle < 310) return makerDrawables[15]; else
		if (angle >= 310 && angle < 330) return makerDrawables[16]; else
		if (angle >= 330 && angle < 350) return makerDrawables[17]; else
			return makerDrawables[0];


	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event, MapView mapView) {

		boolean retValue = false;

		// DOWN and MOVE return false without calling super. UP notifies the listener and also
		// returns false. Only other actions reach the superclass.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_UP:
			mapActionListener.mapClicked();
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		default:
			retValue = super.onTouchEvent(event, mapView);
		}

		return retValue;
	}

}
