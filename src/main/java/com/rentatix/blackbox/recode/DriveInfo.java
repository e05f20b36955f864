/*
 * Accumulates statistics for one trip from location fixes and formats them as text. start stamps
 * the start time, and setLastLocation adds segment distance in meters, converts the fix speed to
 * km/h and keeps the maximum. Averages, distance and text are derived when read, with the
 * speed-type preference from RecordPreferences choosing between km/h and mph units. Call start
 * before reading any time-based value, because with startDriveTime at 0 the drive time equals the
 * current epoch milliseconds. getDriveInfoText casts the context to GlobalApplication, so the
 * context passed in must be that object.
 */
package com.rentatix.blackbox.recode;

import android.content.Context;
import android.location.Location;

import com.rentatix.blackbox.GlobalApplication;
import com.rentatix.blackbox.R;
import com.rentatix.blackbox.common.Common;
import com.rentatix.blackbox.common.Constants;
import com.rentatix.blackbox.common.UaTools;
import com.rentatix.blackbox.common.Util;
import com.rentatix.blackbox.util.DateUtil;

import java.util.Date;

public class DriveInfo{
	/**
	 * Stored in meters, as returned by Location.distanceBetween; it is converted to km, mi or yd
	 * only when read.
	 */
	private double driveDistance;	//이동거리
	private int maxSpeed;			//최대속도
	private int speed;              //현재속도
	private Location lastLocation;   //최종위치
	private String lastAddress;
	/**
	 * Epoch milliseconds; stays 0 after resetRecord until start is called.
	 */
	private long startDriveTime;    //운행 시작 시간
	private String startAddress;	//주행 시작위치

	private Context context;
	
	public DriveInfo(Context context){
		this.context=context;
		resetRecord();
	}
	
	public void addDriveDistance(double distance){
		this.driveDistance += distance;
	}

	public void addDriveDistance(double lat1,double lng1,double lat2,double lng2){
		// distanceBetween writes the distance in meters to results[0], and later slots can hold
		// bearings.
		float[] results = new float[4];
		Location.distanceBetween(lat1, lng1, lat2, lng2, results);
		addDriveDistance(results[0]);
	}

	public void checkMaxSpeed(int speed){
		// Only raises the stored maximum, never lowers it.
		if(this.maxSpeed<speed){
			this.maxSpeed =speed;
		}
	}

	public long getCurrTime() {
		Date date = new Date();
		
		return date.getTime();
    }

	
	/*
	 * 운행데이터 초기화
	 * */
	public void resetRecord(){
		this.driveDistance=0;
		this.maxSpeed=0;
		this.speed=0;
		this.startDriveTime = 0L;
		// Empty addresses make the next setLastAddress also record the start address.
		this.startAddress = "";
		this.lastAddress = "";
		this.lastLocation=null;
	}

	/*
		운행시작
	 * */
	public void start(){
		setStartDriveTime(this.getCurrTime());	
	}
	
	public void setLastLocation(Location lastLocation){
		
		// Distance is added only when a previous fix exists and the new fix reports speed above 0,
		// so a fix with speed 0 adds nothing. The fix still replaces lastLocation.
		if(this.lastLocation!=null && lastLocation.getSpeed() > 0 ){
			addDriveDistance(this.lastLocation.getLatitude(),this.lastLocation.getLongitude(),
					lastLocation.getLatitude(),lastLocation.getLongitude());
		}
		// Converts m/s to whole km/h by truncation: 13.9 m/s gives 50.04, stored as 50.
		int cSpeed = (int)(lastLocation.getSpeed() * 3600 / 1000);
		checkMaxSpeed(cSpeed);
		this.speed = cSpeed;
		this.lastLocation = lastLocation;
	}
	
	/*평균 속도*/
	public int getAvgSpeed_KPH(){
		// Meters divided by milliseconds, times 3600, gives km/h: 10000 m over 600000 ms gives 60.
		// With zero drive time, the double division gives infinity or NaN, which the int cast
		// turns into Integer.MAX_VALUE or 0.
		return (int) (3600 *(driveDistance/getDriveTime()));
	}
	
	public int getAvgSpeed_MPH(){
		return (int) (getAvgSpeed_KPH() / Constants.KM_PER_MILE);
	}
	
	public void setStartDriveTime(long startDriveTime){
		this.startDriveTime = startDriveTime;
	}

	public String getLastAddress() {
		// Falls back to the last fix as unformatted "lat,lng", and to "" when there is no fix.
		if(this.lastAddress != null && !"".equals(this.lastAddress)){
			return lastAddress;
		}else{
			return (this.lastLocation != null) 
					? new StringBuilder().append(lastLocation.getLatitude()).append(",").append(lastLocation.getLongitude()).toString():"";
		}
	}
	
	public void setLastAddress(String lastAddress) {
		// The first non-empty address after a reset also becomes the start address, because the
		// stored address is still "" at that point.
		if(this.lastAddress == null || "".equals(this.lastAddress)){
			setStartAddress(lastAddress);
		}
		this.lastAddress = lastAddress;
	}

	public Location getLastLocation() {
		return lastLocation;
	}

	public int getSpeed() {
		return speed;
	}

	public int getSpeed_MPH(){
		return (int) (speed /Constants.KM_PER_MILE);
	}
	
	public double getRealSpeed(){
		// Unrounded km/h of the latest fix; with lastLocation null, this call throws
		// NullPointerException.
		return lastLocation.getSpeed() * 3600 / 1000;
	}
	public double getRealSpeed_MPH(){
		return getRealSpeed() / Constants.KM_PER_MILE;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}
	
	public long getStartDriveTime() {
		return startDriveTime;
	}

	public void setDriveDistance(double driveDistance) {
		this.driveDistance = driveDistance;
	}

	public void setMaxSpeed(int maxSpeed) {
		this.maxSpeed = maxSpeed;
	}

	public int getMaxSpeed_KPH() {
		return maxSpeed;
	}
	
	public int getMaxSpeed_MPH(){
		return (int) (maxSpeed / Constants.KM_PER_MILE);
	}
	
	
	public String getDriveDisntanceUnit(){
		int speedType = RecordPreferences.getSpeedType(context);
		if(speedType == Constants.SPEED_TYPE_KPH){
			// 1609.344 m is one mile; below one mile the imperial unit is yards.
			return (driveDistance  >= 1000) ?  "km" : "m";
		}else{
			return (driveDistance  >= 1609.344) ?  "mi" : "yd";
		}
	}
	
	/*주행시간*/
	public int getRecordingTimeSec(){
		return (int)(getDriveTime() / 1000);
	}
	
	/*이동거리*/
	public double getDriveDistance() {
		int speedType = RecordPreferences.getSpeedType(context);
		if(speedType == Constants.SPEED_TYPE_KPH){
			// Uses the same thresholds as getDriveDisntanceUnit so the number matches its unit:
			// 1500 m gives 1.5 km, and in imperial units 800 m gives about 874.9 yd.
			return (driveDistance  >= 1000) ? driveDistance / 1000 : driveDistance;
		}else{
			return (driveDistance  >= 1609.344) ? driveDistance /  1609.344 : driveDistance * 1.0936133;
		}
	}
	
	/*운행시간(시작시점부터현재시점까지의 시간)*/
	public long getDriveTime(){
		// Measured against the wall clock at each call, so the value keeps growing between fixes.
		return getCurrTime() - this.startDriveTime;
	}
	
	public int getDriveTimeSec(){
		return (int)(getDriveTime() / 1000);
	}
	
	public String getStartAddress(){
		
		// When the start address is unset according to UaTools.isNull, falls back to the latest
		// fix at six decimals, or to "" when there is no fix.
		return  (UaTools.isNull(startAddress)) 
				? (lastLocation !=null)
					? new StringBuilder(String.format("%.6f",lastLocation.getLatitude())).append(",").append(String.format("%.6f",lastLocation.getLongitude())).toString()
					:"" : startAddress;
	}

	public void setStartAddress(String startAddress) {
		this.startAddress = startAddress;
	}
	  
	 /*unit에 맞게 주행기록 내용 조립*/
	public String getDriveInfoText(){
		
		int speedType = RecordPreferences.getSpeedType(context);
		// Reads the time-type preference, passing 0 as the fallback, and maps it through
		// Common.getDateType to the pattern used for the start time.
		int dateType = UaTools.getValue(((GlobalApplication) context).getPreferences().getString(context.getString(R.string.preference_timetype),null), 0);
		String strDateType = Common.getDateType(dateType);
		
		if(speedType == Constants.SPEED_TYPE_KPH){
			
			String units = "km/h";
			
			// Seven label-and-value lines joined by newlines. The moved time is in whole seconds,
			// computed by dividing each timestamp by 1000 before subtracting, separately from
			// getDriveTimeSec.
			return   new StringBuilder(context.getString(R.string.save_info_start_time))
						.append(" ")
						.append(DateUtil.mills2StrDate(getStartDriveTime(),strDateType))
						.append("\n")
						.append(context.getString(R.string.save_info_current_kph))
						.append(" ")
						.append(getSpeed())
						.append(units)
						.append("\n")
						.append(context.getString(R.string.save_info_avg_kph))
						.append(" ")
						.append(getAvgSpeed_KPH())
						.append(units)
						.append("\n")
						.append(context.getString(R.string.save_info_distance))
						.append(" ")
						.append(getDriveDistance())
						.append(getDriveDisntanceUnit())
						.append("\n")
						.append(context.getString(R.string.save_info_moved_time))
						.append(" ")
						.append(Util.calTimeStr((getCurrTime()/1000) - (getStartDriveTime()/1000)))
						.append("\n")
						.append(context.getString(R.string.save_info_satrt_position))
						.append(" ")
						.append(getStartAddress())
						.append("\n")
					    .append(context.getString(R.string.save_info_current_position))
						.append(" ")
					    .append(getLastAddress()).toString();
		}else{
			String units = "mph";
			// Same layout and labels as the km/h branch, but the speeds are converted to mph;
			// distance and its unit choose imperial units on their own.
			return  new StringBuilder(context.getString(R.string.save_info_start_time))
					.append(" ")
					.append(DateUtil.mills2StrDate(getStartDriveTime(),strDateType))
					.append("\n")
					.append(context.getString(R.string.save_info_current_kph))
					.append(" ")
					.append(getSpeed_MPH())
					.append(units)
					.append("\n")
					.append(context.getString(R.string.save_info_avg_kph))
					.append(" ")
					.append(getAvgSpeed_MPH())
					.append(units)
					.append("\n")
					.append(context.getString(R.string.save_info_distance))
					.append(" ")
					.append(getDriveDistance())
					.append(getDriveDisntanceUnit())
					.append("\n")
					.append(context.getString(R.string.save_info_moved_time))
					.append(" ")
				    .append(Util.calTimeStr((getCurrTime()/1000) - (getStartDriveTime()/1000)))
					.append("\n")
					.append(context.getString(R.string.save_info_satrt_position))
					.append(" ")
					.append(getStartAddress())
					.append("\n")
				    .append(context.getString(R.string.save_info_current_position))
					.append(" ")
				    .append(getLastAddress()).toString();
			
			
		}
		
	}
	
	/*마지막 위치로부터 실제 이동 거리 계산*/
	public float getOneStepDistance(Location newLocation){
		
		float distance = 0;
		// Without a previous fix the step is 0 m; this method only measures and never updates
		// lastLocation or the total distance.
		if(this.lastLocation == null){
			distance = 0;
		}else{
			float[] results = new float[4];
			Location.distanceBetween(this.lastLocation.getLatitude(), this.lastLocation.getLongitude(),
					newLocation.getLatitude(), newLocation.getLongitude(), results);
			distance = results[0];
		}
		
		return distance;
	}

}
