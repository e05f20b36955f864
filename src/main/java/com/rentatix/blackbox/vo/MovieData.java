/*
 * Parcelable record of one recorded video file: database index, path, start and end times, size
 * and type, plus YouTube upload state and UI flags. UploadService reads getFilename, getTitle and
 * getAddress to upload the file, then stores the result through the YouTube setters.
 * cloneRecordingFile copies the recording fields into a new object. Parcel reading and writing
 * share one field order, with the booleans going through ParcelUtil.
 */
package com.rentatix.blackbox.vo;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import com.rentatix.blackbox.util.ParcelUtil;

public class MovieData implements Parcelable {

	public static final String EXT_MOVIEDATA = "EXT_MOVIEDATA";

	private long idx;
	private String filename;
	private long starttime;
	private long endtime;
	private long filesize;
	private int type;
	private int isSave;
	private String address;
	private int orientation;
	private long recordingTime;
	private String subTitle;
	/**
	 * Set together with youtubeUploadTime by UploadService after a successful upload; the time is
	 * in epoch milliseconds from System.currentTimeMillis.
	 */
	private String youtubeVideoId;
	private long youtubeUploadTime;
	private String title;
	private int pictureCount;
	private boolean selected;
	private boolean expanded;
	private boolean forceUpload;
	/**
	 * Never written to the parcel, so a copy received through an Intent or Bundle has null here.
	 */
	private Bitmap bitmap;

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

	public long getStarttime() {
		return starttime;
	}

	public void setStarttime(long starttime) {
		this.starttime = starttime;
	}

	public long getEndtime() {
		return endtime;
	}

	public void setEndtime(long endtime) {
		this.endtime = endtime;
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

	public int getIsSave() {
		return isSave;
	}

	public void setIsSave(int isSave) {
		this.isSave = isSave;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public long getRecordingTime() {
		return recordingTime;
	}

	public void setRecordingTime(long recordingTime) {
		this.recordingTime = recordingTime;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public String getYoutubeVideoId() {
		return youtubeVideoId;
	}

	public void setYoutubeVideoId(String youtubeVideoId) {
		this.youtubeVideoId = youtubeVideoId;
	}

	public long getYoutubeUploadTime() {
		return youtubeUploadTime;
	}

	public void setYoutubeUploadTime(long youtubeUploadTime) {
		this.youtubeUploadTime = youtubeUploadTime;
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

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public boolean isForceUpload() {
		return forceUpload;
	}

	public void setForceUpload(boolean forceUpload) {
		this.forceUpload = forceUpload;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public MovieData() {
	}

	/**
	 * Address, titles, YouTube fields, picture count and flags keep their defaults.
	 */
	public MovieData(long idx, String filename, long starttime, long endtime, int type, long filesize) {
		this.idx = idx;
		this.filename = filename;
		this.starttime = starttime;
		this.endtime = endtime;
		this.type = type;
		this.filesize = filesize;
	}

	public MovieData(long idx, String filename, long starttime, long endtime, int type, long filesize, int orientation, long recordingTime) {
		// Delegates to the six-argument constructor, then adds orientation and recording time.
		this(idx, filename, starttime, endtime, type, filesize);
		this.orientation = orientation;
		this.recordingTime = recordingTime;
	}

	/** 녹화중인 파일 정보 복사 (저장 쓰레드에 넘김) */
	public MovieData cloneRecordingFile() {
		// The copy also gets isSave, address, subTitle and title. youtubeVideoId,
		// youtubeUploadTime, pictureCount, the three flags and bitmap are not copied, so they
		// start at null, 0 or false.
		MovieData m = new MovieData(idx, filename, starttime, endtime, type, filesize, orientation, recordingTime);
		m.isSave = isSave;
		m.address = address;
		m.subTitle = subTitle;
		m.title = title;
		return m;
	}

	public static final Parcelable.Creator<MovieData> CREATOR
	= new Parcelable.Creator<MovieData>() {
		public MovieData createFromParcel(Parcel in) {
			return new MovieData(in);
		}

		public MovieData[] newArray(int size) {
			return new MovieData[size];
		}
	};

	public MovieData(Parcel in) {
		// Reads fifteen plain fields, then the three booleans, in the same order writeToParcel
		// writes them.
		this.idx = in.readLong();
		this.filename = in.readString();
		this.starttime = in.readLong();
		this.endtime = in.readLong();
		this.filesize = in.readLong();
		this.type = in.readInt();
		this.isSave = in.readInt();
		this.address = in.readString();
		this.orientation = in.readInt();
		this.recordingTime = in.readLong();
		this.subTitle = in.readString();
		this.youtubeVideoId = in.readString();
		this.youtubeUploadTime = in.readLong();
		this.title = in.readString();
		this.pictureCount = in.readInt();
		// ParcelUtil.getBoolean must read exactly what putBoolean wrote, in the same order.
		this.selected = ParcelUtil.getBoolean(in);
		this.expanded = ParcelUtil.getBoolean(in);
		this.forceUpload = ParcelUtil.getBoolean(in);
	}

	@Override
	public int describeContents() {
		// 0 because no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// filesize is written before type, unlike the constructor's argument order; only the order
		// between the Parcel constructor and this method must match.
		dest.writeLong(this.idx);
		dest.writeString(this.filename);
		dest.writeLong(this.starttime);
		dest.writeLong(this.endtime);
		dest.writeLong(this.filesize);
		dest.writeInt(this.type);
		dest.writeInt(this.isSave);
		dest.writeString(this.address);
		dest.writeInt(this.orientation);
		dest.writeLong(this.recordingTime);
		dest.writeString(this.subTitle);
		dest.writeString(this.youtubeVideoId);
		dest.writeLong(this.youtubeUploadTime);
		dest.writeString(this.title);
		dest.writeInt(this.pictureCount);
		// The three flags go last and in this order; bitmap is not written.
		ParcelUtil.putBoolean(dest, this.selected);
		ParcelUtil.putBoolean(dest, this.expanded);
		ParcelUtil.putBoolean(dest, this.forceUpload);
	}
}
