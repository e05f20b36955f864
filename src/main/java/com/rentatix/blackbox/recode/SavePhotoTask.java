/*
 * Turns captured image bytes into a saved JPEG plus database rows, off the UI thread.
 * doInBackground decodes and optionally rotates the bitmap, writes it to a file, builds a
 * PhotoData holding a small thumbnail, stores the GPS fix as a location row (reverse-geocoding an
 * address when allowed) and then inserts the photo row. Any failure is carried back as an error
 * inside AsyncTaskResult instead of being thrown. onPostExecute then runs on the UI thread: it
 * optionally registers the file with MediaStore, builds a result message and hands the thumbnail
 * to the SnapshotPreviewCallback.
 */
package com.rentatix.blackbox.recode;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.google.android.maps.GeoPoint;
import com.rentatix.blackbox.GlobalApplication;
import com.rentatix.blackbox.R;
import com.rentatix.blackbox.common.Common;
import com.rentatix.blackbox.common.Constants;
import com.rentatix.blackbox.common.GeoHelper;
import com.rentatix.blackbox.common.UaTools;
import com.rentatix.blackbox.common.Util;
import com.rentatix.blackbox.common.YWMLog;
import com.rentatix.blackbox.common.YWMUtil;
import com.rentatix.blackbox.common.exception.YWMException;
import com.rentatix.blackbox.db.DBHelper;
import com.rentatix.blackbox.net.AsyncTaskResult;
import com.rentatix.blackbox.util.DateUtil;
import com.rentatix.blackbox.vo.GpsData;
import com.rentatix.blackbox.vo.PhotoData;

import java.io.File;

public class SavePhotoTask extends AsyncTask<GpsData, Void, AsyncTaskResult<PhotoData>> {

	private YWMLog logger = new YWMLog(SavePhotoTask.class);
	/**
	 * Encoded image bytes; BitmapFactory decodes them in doInBackground.
	 */
	private byte[] data;
	private Context context;
	private DBHelper dbHelper;
	/**
	 * Millisecond timestamp of a recording. A value above zero names the file from that time and
	 * marks the photo as type 2 with this start time. Zero or less leaves the name to Common and
	 * marks it type 1.
	 */
	private long recordKey;
	private SavePhotoTask.SnapshotPreviewCallback snapshotPreviewCallback;
	/**
	 * Passed to Common.rotateBitmap; only values above zero cause a rotation.
	 */
	private int orientation;

	public SavePhotoTask(Context context, byte[] data, long recordKey, SnapshotPreviewCallback snapshotPreviewCallback,
			int orientation) {
		this.data = data;
		this.context = context;
		this.recordKey = recordKey;
		this.snapshotPreviewCallback = snapshotPreviewCallback;
		this.orientation = orientation;
		dbHelper = new DBHelper(context);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected AsyncTaskResult<PhotoData> doInBackground(GpsData... params) {
		PhotoData photoData = null;
		// Only the first argument is used. It may be null, in which case no location row is
		// written and the location id stays 0.
		GpsData gpsData = params[0];
		long lastedLocationRowId = 0;
		try {
			// decodeByteArray returns null for bytes it cannot decode, which the next check turns
			// into an error result.
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

			if (bitmap == null) {
				return new AsyncTaskResult<PhotoData>(new Exception("Bitmap is null..."));
			}

			logger.d("bitmap.getWidth()-->" + bitmap.getWidth());
			logger.d("bitmap.getHeight()-->" + bitmap.getHeight());
			// --------- rotate ------------
			if (orientation > 0) {
				bitmap = Common.rotateBitmap(bitmap, orientation, bitmap.getWidth(), bitmap.getHeight());
			}
			// --------- rotate ------------

			String savefile = null;
			String fileName = null;
			if (recordKey > 0) {
				fileName = DateUtil.mills2StrDate(recordKey, "yyyy-MM-dd_HH-mm-ss");
			}
			// fileName is null when recordKey is zero or less, so Common picks the name in that
			// case.
			savefile = Common.getPhotoFilePathAndName(fileName, ".jpg");

			if (savefile != null && bitmap != null) {
				int quality = RecordPreferences.getSnapshotQualityValue(context);

				// The full-size bitmap is written at the preference quality, and the bitmap is
				// then reassigned to a smaller decode of the saved file.
				boolean isSuccess = Util.saveBitmapNotRecycle(bitmap, savefile, quality);
				if (!isSuccess) {
					logger.d("photo save fail..");
					return new AsyncTaskResult<PhotoData>(new YWMException("photo save fail.."));
				} else {
					photoData = new PhotoData();
					int width = context.getResources().getDimensionPixelSize(R.dimen.small_map_width);
					int height = context.getResources().getDimensionPixelSize(R.dimen.small_map_height);
					// The thumbnail is decoded from the saved file at the small map dimensions;
					// this is the bitmap the callback later receives.
					bitmap = YWMUtil.bitmapDecoder(savefile, width, height);
					photoData.setBitmap(bitmap);
					photoData.setFilename(savefile);
					if (recordKey > 0) {
						photoData.setStartTime(recordKey);
						photoData.setType(2);
					} else {
						photoData.setType(1);
					}
				}
			}
			// ---------------Database Save------------------------------

			if (gpsData != null) {
				// The returned row id is stored on gpsData so that the address update below
				// targets the same row.
				lastedLocationRowId = dbHelper.insertLocation(gpsData);
				gpsData.setLastedLocationRowId(lastedLocationRowId);
				// Geocoding runs only when there is no address yet, a network is available, the
				// preference allows it and the insert returned a positive id.
				if (UaTools.isNull(gpsData.getAddress()) && Common.isNetworkAvailable(context)
						&& RecordPreferences.isUseAddress(context) && lastedLocationRowId > 0) {
					Location location = gpsData.getLocation();
					// GeoPoint takes microdegrees, so a latitude of 37.5 becomes 37500000; the int
					// cast truncates any further digits.
					GeoPoint point = new GeoPoint((int) (location.getLatitude() * 1E6),
							(int) (location.getLongitude() * 1E6));
					Geocoder geoCoder = new Geocoder(context);
					String address = GeoHelper.geoCoding(geoCoder, point);
					logger.d("address-->" + address);
					// The address is also written into the ADDRESS column of the TLOCATION row
					// whose IDX is the stored row id.
					gpsData.setAddress(address);

					// db address Update
					long updatedRows = dbHelper.updateField("TLOCATION", "IDX",
							gpsData.getLastedLocationRowId(), "ADDRESS", gpsData.getAddress());
				}
				photoData.setAddress(gpsData.getAddress());
			}
			// The size is read from disk after the save, so it reflects the compressed JPEG.
			photoData.setFilesize(new File(photoData.getFilename()).length());
			// At this point locationIdx holds the location row id, or 0 without GPS, for the photo
			// insert.
			photoData.setLocationIdx(lastedLocationRowId);
			photoData.setSavetime(DateUtil.getTimeInMillis());

			// The photo insert's return value then replaces locationIdx, and onPostExecute tests
			// it against -1.
			lastedLocationRowId = dbHelper.insertTphoto(photoData);
			photoData.setLocationIdx(lastedLocationRowId);
			photoData.setGpsData(gpsData);
			// ---------------Database Save------------------------------

			return new AsyncTaskResult<PhotoData>(photoData);
		} catch (Exception e) {
			e.printStackTrace();
			// Every exception becomes an error result, so the UI thread decides how to report it.
			return new AsyncTaskResult<PhotoData>(e);
		}
	}

	@Override
	protected void onPostExecute(AsyncTaskResult<PhotoData> result) {
		super.onPostExecute(result);

		// An error result skips scanning and the callback entirely.
		if (result.getError() != null) {
			toast(context.getString(R.string.take_picture_fail));
		} else {
			PhotoData photoData = result.getResult();
			if (photoData != null) {
				if (RecordPreferences.isUsePhotoScan(context)) {
					scanFile(photoData);
				}
				// The photo insert result and the presence of GPS decide the message; with GPS,
				// lat,lon formatted by Constants.gpsFormat are appended.
				if (photoData.getLocationIdx() > -1) {
					if (photoData.getGpsData() != null) {
						String str_lat = Constants.gpsFormat.format(photoData.getGpsData().getLat());
						String str_lon = Constants.gpsFormat.format(photoData.getGpsData().getLon());
						// Success messages are built only for standalone snapshots, where
						// recordKey is 0.
						if (recordKey == 0) {
							toast(context.getString(R.string.take_picture_success) + "\n" + photoData.getFilename()
									+ "\n" + str_lat + "," + str_lon);
						}
					} else {
						if (recordKey == 0) {
							toast(context.getString(R.string.take_picture_success) + "\n" + photoData.getFilename());
						}
					}
				} else {
					if (recordKey == 0) {
						toast(context.getString(R.string.take_picture_success) + "\n" + photoData.getFilename());
					}
				}
				if (snapshotPreviewCallback != null) {
					snapshotPreviewCallback.loadThumbnailComplete(photoData.getBitmap());
				}

			}
		}
	}

	private void scanFile(PhotoData photoData) {

		ContentValues values = new ContentValues();

		// A missing time-type preference falls back to 0, which Common maps to the date pattern
		// used in the title.
		int dateType = UaTools.getValue(((GlobalApplication) context).getPreferences().getString(
				context.getString(R.string.preference_timetype), null), 0);
		String strDateType = Common.getDateType(dateType);
		String str_date = DateUtil.mills2StrDate(photoData.getSavetime(), strDateType);

		String title = "Autoboy Blackbox - " + str_date;
		values.put(MediaStore.Images.Media.TITLE, title);
		if (!UaTools.isNull(photoData.getAddress())) {
			values.put(MediaStore.Images.Media.DESCRIPTION, photoData.getAddress());
		}
		values.put(MediaStore.Images.Media.DISPLAY_NAME, title);

		values.put(MediaStore.Images.Media.DATA, photoData.getFilename());
		values.put(MediaStore.Images.Media.SIZE, photoData.getFilesize());
		values.put(MediaStore.Images.Media.DATE_TAKEN, photoData.getSavetime());
		// DATE_TAKEN stays in milliseconds, while DATE_ADDED and DATE_MODIFIED use seconds, so
		// 5500 ms is stored as 5.
		values.put(MediaStore.Images.Media.DATE_ADDED, photoData.getSavetime() / 1000);
		values.put(MediaStore.Images.Media.DATE_MODIFIED, photoData.getSavetime() / 1000);

		if (photoData.getGpsData() != null) {
			values.put(MediaStore.Images.Media.LATITUDE, photoData.getGpsData().getLat());
			values.put(MediaStore.Images.Media.LONGITUDE, photoData.getGpsData().getLon());
		}
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

		// A null Uri means the MediaStore insert failed and is only logged; otherwise the scanner
		// broadcast is sent for the new Uri.
		Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		if (uri == null) {
			logger.e("Photo insert failed");
		} else {
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
		}
	}

	/**
	 * Implemented by the caller to receive the thumbnail bitmap once the task finishes on the UI
	 * thread.
	 */
	public interface SnapshotPreviewCallback {
		public void loadThumbnailComplete(Bitmap bitmap);
	}

	private void toast(String message) {
	}

}
