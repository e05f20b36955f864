/*
 * Carries a record made of idx, a title, memo, address, status, file name, the regdt time value
 * and a latitude, longitude and altitude. The class is Parcelable, so a record can pass between
 * Android components. writeToParcel writes the ten fields in a fixed order, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same order. The other constructors
 * build a record directly, either empty or from values.
 */
package com.rentatix.blackbox.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class MyCarData implements Parcelable {

	public static final String EXTRA_NAME = "EXT_MYCARDATA";

	private long idx;
	private String filename;
	private String title;
	private long regdt;
	private double lat;
	private double lon;
	private double alt;
	private String address;
	private int status;
	private String memo;

	public long getIdx() {
		return idx;
	}

	public void setIdx(long idx) {
		this.idx = idx;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getRegdt() {
		return regdt;
	}

	public void setRegdt(long regdt) {
		this.regdt = regdt;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public double getAlt() {
		return alt;
	}

	public void setAlt(double alt) {
		this.alt = alt;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public MyCarData() {
	}

	/**
	 * Sets every field except idx, which stays 0 until setIdx is called.
	 */
	public MyCarData(long regdt, String title, String memo, String address, int status, double lat, double lon, double alt, String filename) {
		this.regdt = regdt;
		this.title = title;
		this.memo = memo;
		this.address = address;
		this.status = status;
		this.lat = lat;
		this.lon = lon;
		this.alt = alt;
		this.filename = filename;
	}

	public static final Parcelable.Creator<MyCarData> CREATOR
	= new Parcelable.Creator<MyCarData>() {
		public MyCarData createFromParcel(Parcel in) {
			return new MyCarData(in);
		}

		public MyCarData[] newArray(int size) {
			return new MyCarData[size];
		}
	};

	/**
	 * Reads the fields in exactly the order writeToParcel writes them; adding, removing or
	 * reordering a field on one side only would shift every later read.
	 */
	public MyCarData(Parcel in) {
		this.idx = in.readLong();
		this.filename = in.readString();
		this.title = in.readString();
		this.regdt = in.readLong();
		this.lat = in.readDouble();
		this.lon = in.readDouble();
		this.alt = in.readDouble();
		this.address = in.readString();
		this.status = in.readInt();
		this.memo = in.readString();
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.idx);
		dest.writeString(this.filename);
		dest.writeString(this.title);
		dest.writeLong(this.regdt);
		dest.writeDouble(this.lat);
		dest.writeDouble(this.lon);
		dest.writeDouble(this.alt);
		dest.writeString(this.address);
		dest.writeInt(this.status);
		dest.writeString(this.memo);
	}
}
