/*
 * Sets up a MapView for playing back a GpsData track. It turns off the built-in zoom controls,
 * wires two caller-supplied buttons to zoom the map, and installs a HistoryTrackOverlay as the
 * view's only overlay. After construction, callers hand the point list to loadPosition and push
 * the playback time through setCurrentPlayTime. Both calls go straight to that overlay. The
 * overlay also receives the shared Handler and an 18-entry arrow bitmap array built by
 * getMakersBitmaps.
 */
package com.rentatix.blackbox.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.rentatix.blackbox.R;
import com.rentatix.blackbox.common.Common;
import com.rentatix.blackbox.vo.GpsData;

import java.util.List;

public class MovieMap {

	boolean isdown = false;
	/**
	 * The MapView passed in; the constructor changes its display settings, its controller zoom and
	 * its overlay list.
	 */
	protected MapView mapView;
	
	private Context context ;
	private View zoomControl;
	private HistoryTrackOverlay trackOverlay;	
	private GeoPoint p;
	/**
	 * The MapView's own overlay list; it is cleared and then holds only the track overlay.
	 */
	private java.util.List< Overlay > mapOverlays_;
	
	private MapController mc;
	/**
	 * The Handler given to the constructor; the same instance is passed to the track overlay.
	 */
	private Handler handler__;


	
	public MovieMap(Context context_, MapView mapView_, Handler handler, Button btn_zoomout, Button btn_zoomin){
		this.context = context_;
		this.mapView = mapView_;
		this.handler__ = handler;

		
		// Zooming is driven by the two custom buttons, so the stock zoom controls are turned off
		// and street view is selected.
		mapView.setBuiltInZoomControls(false);
		mapView.displayZoomControls(false);
		mapView.setSatellite(false);
		mc = mapView.getController();
		
		btn_zoomout.setOnTouchListener(new View.OnTouchListener() {	
			
			public boolean onTouch(View v, MotionEvent event) {
				// The map zooms once, on press; the release only restores the normal background,
				// so holding the button still zooms by one level.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btn_zoomout.setBackgroundResource(R.drawable.btn_zoom_out_pressed);
					mc.zoomOut();				
		        } else if (event.getAction() == MotionEvent.ACTION_UP) {
		        	btn_zoomout.setBackgroundResource(R.drawable.btn_zoom_out_normal);
		        }
				
				
				// Returning false leaves the event unconsumed, so the button's own touch handling
				// still runs after the image swap.
				return false;
			}
			
		});
		
		btn_zoomin.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btn_zoomin.setBackgroundResource(R.drawable.btn_zoom_in_pressed);
					mc.zoomIn();				
					
		        } else if (event.getAction() == MotionEvent.ACTION_UP) {
		        	 btn_zoomin.setBackgroundResource(R.drawable.btn_zoom_in_normal);
		        }
				

				return false;
			}
		});

		
		// The overlay takes its marker bitmaps at construction, so they are built first.
		Bitmap[] makerDrawables = getMakersBitmaps();
		trackOverlay = new HistoryTrackOverlay( mapView, handler, context,  makerDrawables );
		trackOverlay.setMode(false);
		mapOverlays_ = mapView.getOverlays();
		// Clearing drops any overlays already on the view, so the track overlay is the only one
		// drawn.
		mapOverlays_.clear();
		if( trackOverlay != null )
			mapOverlays_.add( trackOverlay );	
		
		// The view starts at zoom 19; unlike SmallMap, no centre point is set here, so the map
		// keeps its current position.
		mc.setZoom(19);	
		
	}

	
	public void showGeoAddress(GeoPoint p){
		
	}

 
	
	public void onChangePosition(GeoPoint p){
	}
 
	/**
	 * Replaces the overlay's points with the given list; trackOverlay is assigned in the
	 * constructor, so this works from the first call.
	 */
	public void loadPosition(List< GpsData >gpsDatas) {
    	trackOverlay.setUserPoints(gpsDatas);
	}
	
    /**
     * Passes the playback time through unchanged; how it selects a point or marker is decided
     * inside the overlay.
     */
    public void setCurrentPlayTime(int playTime){    	
    	trackOverlay.setCurrentPlayTime(playTime);
    }

	 
	/**
	 * Index 0 holds arrow_0, and index i from 1 to 17 holds arrow_(360 - 20*i). For example, index
	 * 1 is arrow_340 and index 17 is arrow_20, so the name's number falls by 20 as the index
	 * rises. Every call converts all 18 drawables again.
	 */
	public Bitmap[] getMakersBitmaps(){
	  Bitmap[] makerDrawables = new Bitmap[18];
	  makerDrawables[0] = Common.drawable2bitmap(context, R.drawable.arrow_0);          
	  makerDrawables[17] = Common.drawable2bitmap(context, R.drawable.arrow_20);              
	  makerDrawables[16] = Common.drawable2bitmap(context, R.drawable.arrow_40);          
	  makerDrawables[15] = Common.drawable2bitmap(context, R.drawable.arrow_60);           
	  makerDrawables[14] = Common.drawable2bitmap(context, R.drawable.arrow_80);        
	  makerDrawables[13] = Common.drawable2bitmap(context, R.drawable.arrow_100);              
	  makerDrawables[12] = Common.drawable2bitmap(context, R.drawable.arrow_120);        
	  makerDrawables[11] = Common.drawable2bitmap(context, R.drawable.arrow_140);           
	  makerDrawables[10] = Common.drawable2bitmap(context, R.drawable.arrow_160);        
	  makerDrawables[9] = Common.drawable2bitmap(context, R.drawable.arrow_180);            
	  makerDrawables[8] = Common.drawable2bitmap(context, R.drawable.arrow_200);   
	  makerDrawables[7] = Common.drawable2bitmap(context, R.drawable.arrow_220);           
	  makerDrawables[6] = Common.drawable2bitmap(context, R.drawable.arrow_240);   
	  makerDrawables[5] = Common.drawable2bitmap(context, R.drawable.arrow_260);           
	  makerDrawables[4] = Common.drawable2bitmap(context, R.drawable.arrow_280);   
	  makerDrawables[3] = Common.drawable2bitmap(context, R.drawable.arrow_300);           
	  makerDrawables[2] = Common.drawable2bitmap(context, R.drawable.arrow_320);   
	  makerDrawables[1] = Common.drawable2bitmap(context, R.drawable.arrow_340);   

	  return makerDrawables;
	}
}
