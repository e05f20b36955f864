/*
 * Draws a recorded trip's GPS track on a Google map up to the current playback time, as a polyline
 * from the first point, with a pushpin at the start and a bearing arrow at the last point reached.
 * setUserPoints installs the points and resets the drawn count. setCurrentPlayTime then recomputes
 * how many leading points fall within the playback time, pans the map to the newest one and posts
 * it to the handler. draw renders only that many leading points.
 */
package com.rentatix.blackbox.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.rentatix.blackbox.R;
import com.rentatix.blackbox.common.Common;
import com.rentatix.blackbox.common.GeoHelper;
import com.rentatix.blackbox.player.JJangPlayer;
import com.rentatix.blackbox.vo.GpsData;

import java.util.ArrayList;
import java.util.List;

public class HistoryTrackOverlay extends Overlay {
	/**
	 * Expected in playback-time order: setCurrentPlayTime takes a leading run of this list, so
	 * drawCount must never exceed its size.
	 */
	private List< GpsData >gpsPoints = new ArrayList< GpsData >();
	private Paint line_stroke;    
	/**
	 * Number of leading points draw renders; zero means only the empty map shows.
	 */
	private int drawCount = 0;
	private int currentPlayTime;
	private MapView mapView;
	private Handler handler__;
	/**
	 * Direction arrows indexed 0..17, one per 20-degree bearing band, so the array needs at least
	 * 18 entries.
	 */
	private Bitmap[] makerDrawables;
	private Bitmap startPointMarker;
	private Context context;  
	public HistoryTrackOverlay( MapView mapView, Handler handler_,Context context_, Bitmap[] _makerDrawables ) {
		this.mapView = mapView;
		this.handler__ = handler_;
		this.context = context_;
		this.makerDrawables = _makerDrawables;
		startPointMarker = Common.drawable2bitmap(context, R.drawable.blue_pushpin);  
		initLine();
	}
	    
	/**
	 * Returning true marks every trackball event as handled by this overlay.
	 */
	public boolean onTrackballEvent(MotionEvent event, MapView mapView) {
		return true; 
	}
	    
	public void draw(Canvas canvas,  MapView mapView, boolean shadow) {
	  super.draw(canvas, mapView, false);
	  // The shadow pass draws nothing; the track is drawn only on the normal pass.
	  if(shadow||gpsPoints==null||gpsPoints.size()<=0){
	   return;
	  }	   	     
	  Point lastP = null; 
	  // Each point is projected to screen pixels, and a segment joins it to the previous point, so
	  // N points give N-1 segments.
	  for(int i=0;i< drawCount;i++){
		  
		  Location loc =  gpsPoints.get(i).getLocation();
	   Point p = new Point();
	   GeoPoint gp = GeoHelper.getGeoPoint(loc);
	   mapView.getProjection().toPixels( gp, p);	    
	   if(lastP!=null){
		   
		   canvas.drawLine( ((float)lastP.x), ((float)lastP.y),
	           ((float)p.x), ((float)p.y), line_stroke );
	   }
	   
	   // The start pushpin ignores bearing; it is passed only to match displayMarker.
	   if( i ==0 ){
		   displayStartMarker(canvas, p , gpsPoints.get(i).getBearing());
	   }

	   // The lastP check means the arrow needs at least two drawn points; with drawCount 1 only
	   // the start pushpin shows.
	   if( i == ((drawCount-1) )&&lastP!=null){
		   displayMarker(canvas, p , gpsPoints.get(i).getBearing());
	   }

	   lastP = p;    
	  }
	}
	    
	/**
	 * Centres the bitmap on the point by offsetting half its width and height, using integer
	 * division.
	 */
	private void displayMarker(Canvas canvas, Point toDraw, float bearing){
	  Bitmap im = getMarkerDrawable(bearing);
	  canvas.drawBitmap(im, toDraw.x - im.getWidth()/2, toDraw.y - im.getHeight()/2, null);
	}
	private void displayStartMarker(Canvas canvas, Point toDraw, float bearing){
		  Bitmap im = startPointMarker;
		  canvas.drawBitmap(im, toDraw.x - im.getWidth()/2, toDraw.y - im.getHeight()/2, null);
	}

	    
	/**
	 * Partly transparent 3-pixel anti-aliased stroke, the same colour setMode uses for
	 * non-satellite mode.
	 */
	private void initLine(){
	  line_stroke = new Paint();
	  line_stroke.setAntiAlias(true); 
	  line_stroke.setColor(Color.parseColor("#AA4C71AD")); 
	  line_stroke.setStyle(Paint.Style.STROKE); 
	  line_stroke.setStrokeWidth((float)3);
	}
	    
	/**
	 * Swaps to translucent white on satellite imagery; takes effect on the next draw.
	 */
	public void setMode(boolean satellite){    
	  if(satellite){ 
	   line_stroke.setColor(Color.parseColor("#AAffffff")); 
	  }else{
	   line_stroke.setColor(Color.parseColor("#AA4C71AD")); 
	  }
	}	  	    
	
	public List< GpsData >getGpsPoints() {
	  return gpsPoints;
	}

	/**
	 * Resets drawCount so draw never indexes past a shorter new list; nothing shows until
	 * setCurrentPlayTime runs.
	 */
	public void setUserPoints( List< GpsData > gpsPoints ) {
	  this.drawCount = 0;
	  this.gpsPoints = gpsPoints;
	}
	    
	public void setCurrentPlayTime( int playtime ){
		currentPlayTime = playtime;

		drawCount = 0;
		// Stops at the first point past the playback time, e.g. playtimes 0, 5, 10 with playtime 7
		// give drawCount 2.
		for(int i=0; i<gpsPoints.size(); i++){	
			if(gpsPoints.get(i).getPlaytime() > playtime) break;
			drawCount++;
		}
		
		if(drawCount>0){
			Location loc =  gpsPoints.get(drawCount-1).getLocation();
			// Converts degrees to the microdegree integers GeoPoint uses, e.g. latitude 37.5
			// becomes 37500000.
			GeoPoint mPoint = new GeoPoint((int) (loc.getLatitude() * 1E6), (int) (loc.getLongitude() * 1E6));

			mapView.getController().animateTo(mPoint);
			
			// Hands the newest reached point to the handler under SET_CURRENT_ADDRESS.
			Message msg = new Message();
			msg.what = JJangPlayer.SET_CURRENT_ADDRESS;
			msg.obj = gpsPoints.get(drawCount-1);
			handler__.sendMessage(msg);
		}else{
			// With no point reached, the map is only invalidated, so the track disappears on
			// redraw.
			mapView.invalidate();
		}

	}

	private Bitmap getMarkerDrawable(float bearing){
	  Bitmap d = makerDrawables[0];
	  
	  // Bands are 20 degrees wide and centred on multiples of 20, e.g. bearing 95 falls in 90..110
	  // and picks index 5.
	  if( bearing >= 10  &&  bearing < 30  )
	   d =makerDrawables[1];
	  else if( bearing >= 30  &&  bearing < 50  )
	   d =makerDrawables[2];
	  else if( bearing >= 50  &&  bearing < 70  )
	   d =makerDrawables[3];
	  else if( bearing >= 70  &&  bearing < 90  )
	   d =makerDrawables[4];
	  else if( bearing >= 90  &&  bearing < 110  )
	   d =makerDrawables[5];
	  else if( bearing >= 110  &&  bearing < 130  )
	   d =makerDrawables[6];
	  else if( bearing >= 130  &&  bearing < 150  )
	   d =makerDrawables[7];
	  else if( bearing >= 150  &&  bearing < 170  )
	   d =makerDrawables[8];
	  else if( bearing >= 170  &&  bearing < 190  )
	   d =makerDrawables[9];
	  else if( bearing >= 190  &&  bearing < 210  )
	   d =makerDrawables[10];
	  else if( bearing >= 210  &&  bearing < 230  )
	   d =makerDrawables[11];
	  else if( bearing >= 230  &&  bearing < 250  )
	   d =makerDrawables[12];
	  else if( bearing >= 250  &&  bearing < 270  )
	   d =makerDrawables[13];
	  else if( bearing >= 270  &&  bearing < 290  )
	   d =makerDrawables[14];
	  else if( bearing >= 290  &&  bearing < 310  )
	   d =makerDrawables[15];
	  else if( bearing >= 310  &&  bearing < 330  )
	   d =makerDrawables[16];
	  else if( bearing >= 330  &&  bearing < 350  )
	   d =makerDrawables[17];
	  
	  // Bearings below 10, at 350 or above, or outside 0..360 keep index 0.
	  return d;
	}
}
