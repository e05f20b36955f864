/*
 * Carries three recorder flags (started, capture started, background mode) and can be passed
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor must handle
 * the flags in the same order, because a Parcel is read back by position.
 */
package com.rentatix.blackbox.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.rentatix.blackbox.util.ParcelUtil;

public class PhoneRecorderState implements Parcelable{
	
	
	private boolean isCaptureStarted;
	private boolean isStarted;
	private boolean isBackgroundMode;

	
    /**
     * A public string key declared for callers; nothing inside this class reads it.
     */
    public static final String EXT_GPSDATA = "EXT_GPSDATA";
    
    /**
     * Android calls createFromParcel to rebuild an object from a Parcel. newArray only allocates
     * an array whose slots are all null.
     */
    public static final Parcelable.Creator<PhoneRecorderState> CREATOR
    = new Parcelable.Creator<PhoneRecorderState>() {
            public PhoneRecorderState createFromParcel(Parcel in) {
                return new PhoneRecorderState(in);
            }
            
            public PhoneRecorderState[] newArray(int size) {
                return new PhoneRecorderState[size];
            }
    };    
    
	
	/**
	 * Reads in the order isStarted, isCaptureStarted, isBackgroundMode, matching writeToParcel.
	 * Changing the order on only one side would silently swap flag values.
	 */
	public PhoneRecorderState(Parcel in)
	{
		this.isStarted = ParcelUtil.getBoolean(in);
		this.isCaptureStarted = ParcelUtil.getBoolean(in);
		this.isBackgroundMode = ParcelUtil.getBoolean(in);
	}
	@Override
	public int describeContents()
	{
		// Zero means the parcelled data contains no file descriptors.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Write order must match the Parcel constructor's read order; it differs from the field
		// declaration order.
		ParcelUtil.putBoolean(dest, this.isStarted);
		ParcelUtil.putBoolean(dest, this.isCaptureStarted);
		ParcelUtil.putBoolean(dest, this.isBackgroundMode);
		
	}
	
	public PhoneRecorderState()
	{
		
	}
	/**
	 * Argument order is started, capture started, background, which follows the parcel order
	 * rather than the field order.
	 */
	public PhoneRecorderState(boolean isStarted, boolean isCaptureStarted, boolean isBackgroundMode)
	{
		this.isStarted = isStarted;
		this.isCaptureStarted = isCaptureStarted;
		this.isBackgroundMode = isBackgroundMode;
	}


	public boolean isCaptureStarted() {
		return isCaptureStarted;
	}


	public void setCaptureStarted(boolean isCaptureStarted) {
		this.isCaptureStarted = isCaptureStarted;
	}


	public boolean isStarted() {
		return isStarted;
	}


	public void setStarted(boolean isStarted) {
		this.isStarted = isStarted;
	}
	public boolean isBackgroundMode() {
		return isBackgroundMode;
	}
	public void setBackgroundMode(boolean isBackgroundMode) {
		this.isBackgroundMode = isBackgroundMode;
	}
	
	
}
