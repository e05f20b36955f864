/*
 * Parcelable holder for one GPS fix, together with index, start time, address, play time and a row
 * id. It is built from raw values or from a Parcel, and getLocation turns it back into an Android
 * Location. The Parcel constructor reads the fields in exactly the order writeToParcel writes
 * them, so a change to one side needs the same change to the other.
 */
package com.rentatix.blackbox.vo;

import android.location.Location;
import android.location.LocationManager;
import android.os.Parcel;
import android.os.Parcelable;

public class GpsData implements Parcelable {

	public static final String EXT_GPSDATA = "EXT_GPSDATA";

	private long idx;
	private long starttime;
	private double lat;
	private double lon;
	private double alt;
	private long timestamp;
	private float speed;
	private float accuracy;
	private float bearing;
	private String address;
	private int playtime;
	private long lastedLocationRowId;

	public long getIdx() {
		return idx;
	}

	public void setIdx(long idx) {
		this.idx = idx;
	}

	public long getStarttime() {
		return starttime;
	}

	public void setStarttime(long starttime) {
		this.starttime = starttime;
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

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public float getSpeed() {
		return speed;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public float getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(float accuracy) {
		this.accuracy = accuracy;
	}

	public float getBearing() {
		return bearing;
	}

	public void setBearing(float bearing) {
		this.bearing = bearing;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getPlaytime() {
		return playtime;
	}

	public void setPlaytime(int playtime) {
		this.playtime = playtime;
	}

	public long getLastedLocationRowId() {
		return lastedLocationRowId;
	}

	public void setLastedLocationRowId(long lastedLocationRowId) {
		this.lastedLocationRowId = lastedLocationRowId;
	}

	public GpsData() {
	}

	/**
	 * idx, starttime, address, playtime and lastedLocationRowId stay at 0 or null.
	 */
	public GpsData(double lat, double lon, double alt, long timestamp, float speed, float accuracy, float bearing) {
		this.lat = lat;
		this.lon = lon;
		this.alt = alt;
		this.timestamp = timestamp;
		this.speed = speed;
		this.accuracy = accuracy;
		this.bearing = bearing;
	}

	public Location getLocation() {
		// The provider is always GPS_PROVIDER, and only the seven fix values are copied, so index,
		// start time, address, play time and row id are not carried over. The setters also mark
		// speed, accuracy and bearing as present, even when they are 0.
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setAltitude(alt);
		location.setTime(timestamp);
		location.setSpeed(speed);
		location.setAccuracy(accuracy);
		location.setBearing(bearing);
		return location;
	}

	/**
	 * Required by Parcelable; the platform looks it up by the name CREATOR.
	 */
	public static final Parcelable.Creator<GpsData> CREATOR
	= new Parcelable.Creator<GpsData>() {
		public GpsData createFromParcel(Parcel in) {
			return new GpsData(in);
		}

		public GpsData[] newArray(int size) {
			return new GpsData[size];
		}
	};

	/**
	 * Reads, in order, two longs, three doubles, a long, three floats, a string, an int and a
	 * long.
	 */
	public GpsData(Parcel in) {
		this.idx = in.readLong();
		this.starttime = in.readLong();
		this.lat = in.readDouble();
		this.lon = in.readDouble();
		this.alt = in.readDouble();
		this.timestamp = in.readLong();
		this.speed = in.readFloat();
		this.accuracy = in.readFloat();
		this.bearing = in.readFloat();
		this.address = in.readString();
		this.playtime = in.readInt();
		this.lastedLocationRowId = in.readLong();
	}

	@Override
	public int describeContents() {
		// 0 because no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes all twelve fields; a null address is carried through by writeString and
		// readString.
		dest.writeLong(this.idx);
		dest.writeLong(this.starttime);
		dest.writeDouble(this.lat);
		dest.writeDouble(this.lon);
		dest.writeDouble(this.alt);
		dest.writeLong(this.timestamp);
		dest.writeFloat(this.speed);
		dest.writeFloat(this.accuracy);
		dest.writeFloat(this.bearing);
		dest.writeString(this.address);
		dest.writeInt(this.playtime);
		dest.writeLong(this.lastedLocationRowId);
	}
}
