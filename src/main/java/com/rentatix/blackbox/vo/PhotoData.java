/*
 * Describes one photo entry: file name and size, type, save flag and time, address, start time,
 * title, picture count and GPS data. It also holds UI state: a selected flag, a loaded flag, a
 * bitmap and a check icon view. The class is Parcelable. writeToParcel and the Parcel constructor
 * handle fourteen fields in one shared order, with the booleans stored through ParcelUtil and the
 * GpsData stored as a nested Parcelable.
 */
package com.rentatix.blackbox.vo;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;
import com.rentatix.blackbox.util.ParcelUtil;

public class PhotoData implements Parcelable {

	public static final String EXTRA_NAME = "EXT_PHOTODATA";

	private long idx;
	private long locationIdx;
	private String filename;
	private long filesize;
	private int type;
	private boolean save;
	private long savetime;
	private String address;
	private long startTime;
	private String title;
	private int pictureCount;
	private boolean selected;
	private boolean loaded;
	private GpsData gpsData;
	/**
	 * bitmap and checkIcon are not written to the parcel, so a copy read back from one has both
	 * set to null and must get them again.
	 */
	private Bitmap bitmap;
	private ImageView checkIcon;

	public long getIdx() {
		return idx;
	}

	public void setIdx(long idx) {
		this.idx = idx;
	}

	public long getLocationIdx() {
		return locationIdx;
	}

	public void setLocationIdx(long locationIdx) {
		this.locationIdx = locationIdx;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public long getFilesize() {
		return filesize;
	}

	public void setFilesize(long filesize) {
		this.filesize = filesize;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isSave() {
		return save;
	}

	public void setSave(boolean save) {
		this.save = save;
	}

	public long getSavetime() {
		return savetime;
	}

	public void setSavetime(long savetime) {
		this.savetime = savetime;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getPictureCount() {
		return pictureCount;
	}

	public void setPictureCount(int pictureCount) {
		this.pictureCount = pictureCount;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	public GpsData getGpsData() {
		return gpsData;
	}

	public void setGpsData(GpsData gpsData) {
		this.gpsData = gpsData;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public ImageView getCheckIcon() {
		return checkIcon;
	}

	public void setCheckIcon(ImageView checkIcon) {
		this.checkIcon = checkIcon;
	}

	public PhotoData() {
	}

	public static final Parcelable.Creator<PhotoData> CREATOR
	= new Parcelable.Creator<PhotoData>() {
		public PhotoData createFromParcel(Parcel in) {
			return new PhotoData(in);
		}

		public PhotoData[] newArray(int size) {
			return new PhotoData[size];
		}
	};

	/**
	 * The field order mirrors writeToParcel; a change made on one side only shifts every later
	 * read.
	 */
	public PhotoData(Parcel in) {
		this.idx = in.readLong();
		this.locationIdx = in.readLong();
		this.filename = in.readString();
		this.filesize = in.readLong();
		this.type = in.readInt();
		// Booleans go through ParcelUtil on both sides; each read here must use the same helper at
		// the same position as the matching put in writeToParcel.
		this.save = ParcelUtil.getBoolean(in);
		this.savetime = in.readLong();
		this.address = in.readString();
		this.startTime = in.readLong();
		this.title = in.readString();
		this.pictureCount = in.readInt();
		this.selected = ParcelUtil.getBoolean(in);
		this.loaded = ParcelUtil.getBoolean(in);
		// GpsData's class loader is passed so the nested object can be rebuilt; a null gpsData
		// written by writeParcelable reads back as null.
		this.gpsData = in.readParcelable(GpsData.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.idx);
		dest.writeLong(this.locationIdx);
		dest.writeString(this.filename);
		dest.writeLong(this.filesize);
		dest.writeInt(this.type);
		ParcelUtil.putBoolean(dest, this.save);
		dest.writeLong(this.savetime);
		dest.writeString(this.address);
		dest.writeLong(this.startTime);
		dest.writeString(this.title);
		dest.writeInt(this.pictureCount);
		ParcelUtil.putBoolean(dest, this.selected);
		ParcelUtil.putBoolean(dest, this.loaded);
		// The flags are passed on to the nested GpsData.
		dest.writeParcelable(this.gpsData, flags);
	}
}
