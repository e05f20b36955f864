package com.rentatix.blackbox.listener;

import android.location.Location;

import com.rentatix.blackbox.vo.GpsData;

/**
 * GPS status condition listener<br>
 */
public interface GpsLocationListener {
    /**
     * update gps location ( latitude/ longitude/ bearing / speed ..) etc<br>
     */
    public void updateLocation(final Location location, GpsData gpsData);

    public void notifyStatus(final boolean startFlag);
}
