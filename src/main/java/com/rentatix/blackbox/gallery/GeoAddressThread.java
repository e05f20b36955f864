/*
 * Looks up a street address for one GPS record and saves it into that record's ADDRESS column in
 * TLOCATION, matched by IDX. run converts the coordinates, asks GeoHelper for an address, and
 * writes only when one comes back.
 */
package com.rentatix.blackbox.gallery;

import android.content.Context;
import android.location.Geocoder;
import android.util.Log;

import com.google.android.maps.GeoPoint;
import com.rentatix.blackbox.common.GeoHelper;
import com.rentatix.blackbox.db.DBHelper;
import com.rentatix.blackbox.vo.GpsData;

/**
 * 지오코딩 처리 Thread
 *
 */
public class GeoAddressThread implements Runnable{
	
	private GpsData gpsData;
	private DBHelper dbHelper;
	private Geocoder geoCoder;

	public GeoAddressThread(Context context, GpsData gpsData, Geocoder geoCoder) {
		this.gpsData = gpsData;
		this.dbHelper = new DBHelper(context);
		this.geoCoder = geoCoder;
	}

	@Override
	public void run() {
		
		// Degrees are scaled to whole microdegrees and truncated, so 37.5 becomes 37500000.
		GeoPoint gp = new GeoPoint((int) (gpsData.getLat() * 1E06), (int) (gpsData.getLon() * 1E06));
		String geoAddress = GeoHelper.geoCoding(geoCoder, gp);
		
		// A null result leaves the stored address unchanged.
		if (geoAddress != null) {
			Log.d("AUTOBOY_BLACKBOX_APP", "update geoAddress success!-");
			// 위치 기록의 주소 필드 갱신
			long result = dbHelper.updateField("TLOCATION", "IDX",
					gpsData.getIdx(), "ADDRESS", geoAddress);
		}
	}

}
