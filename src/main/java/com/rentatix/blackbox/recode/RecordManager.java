/*
 * Derives distance travelled and average speed from a growing list of location fixes. initialize()
 * must run before addLocation, because it creates the list and resets the timer.
 */
package com.rentatix.blackbox.recode;

import android.content.Context;
import android.location.Location;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class RecordManager {

	private Context context;	
	private Handler recordHandler;	
	private List<Location> locList;
	private long timer;

	
	public RecordManager(Context context, Handler recordHandler){
		this.context = context;
		this.recordHandler = recordHandler;		
		
	}
	
	public void initialize(){
		locList = new ArrayList<Location>();
		this.timer = 0;
	}	

	
	public void addLocation(Location loc){
		locList.add(loc);
		// Seconds between the first fix and this one, taken from the fixes' own timestamps.
		this.timer = (loc.getTime() - locList.get(0).getTime()) / 1000;
	}
	
	public int getTotalDistanceMeter(){
		Location before = null;
		float total_distance = 0;		
		
		// Sums distances between consecutive fixes; the total is truncated to whole meters.
		for(int i=0; i < locList.size() ; i++){
			Location next = locList.get(i);
			if(before != null ){
				float distance = before.distanceTo(next);
	
				total_distance += distance;												
			}
			before = next;
		}
		return (int)total_distance;
	}	
	
	public int getKmPerHour(){
		double distance_km = getTotalDistanceMeter() / 1000.0;
		// For example, 1500 m with timer 300 s gives 1.5 / 300 * 3600 = 18 km/h; a timer of 0
		// yields 0 instead of dividing by zero.
		double perHourKm = (timer > 0) ? distance_km / timer * 3600.0 : 0;
		
		return (int)perHourKm ;		
	}	
	
}
