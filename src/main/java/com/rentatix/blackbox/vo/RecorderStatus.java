/*
 * Carries two recorder flags (recording started and capture started) and can be passed through
 * Android Parcels. The Parcel constructor and writeToParcel handle the flags in the same fixed
 * order, so a round trip restores both values. The no-argument constructor leaves both flags
 * false.
 */
package com.rentatix.blackbox.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.rentatix.blackbox.common.YWMLog;
import com.rentatix.blackbox.util.ParcelUtil;

public class RecorderStatus implements Parcelable{
	private static final YWMLog logger = new YWMLog(RecorderStatus.class);
	boolean isRecordingStarted;
	boolean isCaptureStarted;
	
	
	public boolean isRecordingStarted() {
		return isRecordingStarted;
	}
	public void setRecordingStarted(boolean isRecordingStarted) {
		this.isRecordingStarted = isRecordingStarted;
	}
	public boolean isCaptureStarted() {
		return isCaptureStarted;
	}
	public void setCaptureStarted(boolean isCaptureStarted) {
		this.isCaptureStarted = isCaptureStarted;
	}
	public RecorderStatus()
	{
		
	}
	public RecorderStatus(boolean isRecordingStarted, boolean isCaptureStarted)
	{
		this.isRecordingStarted = isRecordingStarted;
		this.isCaptureStarted = isCaptureStarted;
	}
    /**
     * A public key string for callers; this class never reads it.
     */
    public static final String EXT_RECORDERSTATUS = "EXT_RECORDERSTATUS";
    
    /**
     * Android uses createFromParcel to rebuild the object. newArray returns an array filled with
     * nulls.
     */
    public static final Parcelable.Creator<RecorderStatus> CREATOR
    = new Parcelable.Creator<RecorderStatus>() {
            public RecorderStatus createFromParcel(Parcel in) {
                return new RecorderStatus(in);
            }
            
            public RecorderStatus[] newArray(int size) {
                return new RecorderStatus[size];
            }
    };    
    
	
	/**
	 * Reads recording first and capture second, mirroring writeToParcel; a mismatch would swap the
	 * two flags.
	 */
	public RecorderStatus(Parcel in)
	{
		this.isRecordingStarted = ParcelUtil.getBoolean(in);
		this.isCaptureStarted = ParcelUtil.getBoolean(in);
	}
	@Override
	public int describeContents()
	{
		// Zero means no file descriptors are written into the Parcel.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Order here is part of the format read back by the Parcel constructor.
		ParcelUtil.putBoolean(dest, this.isRecordingStarted);
		ParcelUtil.putBoolean(dest, this.isCaptureStarted);
	}

}
