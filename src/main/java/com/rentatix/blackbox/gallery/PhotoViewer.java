/*
 * Shows one photo full-size in a zoomable view, with its title and a location line. The photo
 * arrives in the launching intent, and its location row is read from the database by the photo's
 * location index. If that row has no stored address, the coordinates are shown first. A background
 * thread then reverse-geocodes them, puts the address in the title on the UI thread, and writes it
 * back to both the location and photo tables. The image loader reports through loadComplete, and
 * onDestroy interrupts the geocoding thread and stops the loader's thread.
 */
package com.rentatix.blackbox.gallery;

import android.location.Geocoder;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.rentatix.blackbox.R;
import com.rentatix.blackbox.common.CacheImageLoader;
import com.rentatix.blackbox.common.Constants;
import com.rentatix.blackbox.common.GeoHelper;
import com.rentatix.blackbox.common.UaTools;
import com.rentatix.blackbox.common.core.GestureImageView;
import com.rentatix.blackbox.db.DBHelper;
import com.rentatix.blackbox.recode.RecordPreferences;
import com.rentatix.blackbox.support.BaseActivity;
import com.rentatix.blackbox.vo.GpsData;
import com.rentatix.blackbox.vo.PhotoData;

public class PhotoViewer extends BaseActivity implements ImageLoadCompleteListener {
	
	private CacheImageLoader imageLoader;
	
	private PhotoData photoData;
	private GpsData gpsData;
	
	private Thread geoAddressThread;
	
	private DBHelper dbHelper;
	
	private ImageButton btn_close;
	
	private ImageButton logo;
	
	private ProgressBar logo_progress;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (RecordPreferences.isFullScreen(getApplicationContext())) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		setContentView(R.layout.photo_viewer);
		
		photoData = getIntent().getParcelableExtra(PhotoData.EXTRA_NAME);
		dbHelper = new DBHelper(this);
		// Precondition: the intent must carry a PhotoData under PhotoData.EXTRA_NAME; without it
		// photoData is null and this call throws.
		gpsData = dbHelper.getPhotoLocation(photoData.getLocationIdx());
		
		/*
		 * 타이틀
		 */
		TextView title_text1 = (TextView) findViewById(R.id.title_text1);
		title_text1.setText(photoData.getTitle());
		
		final TextView title_text2 = (TextView) findViewById(R.id.title_text2);
		if (gpsData != null) {
			if (gpsData.getAddress() == null || "".equals(gpsData.getAddress())) {
				// Longitude comes before latitude here, e.g. "127.0,37.5". This text stays only
				// until geocoding returns an address.
				title_text2.setText(gpsData.getLon() + "," + gpsData.getLat());
				
				geoAddressThread = new Thread(new Runnable() {
					@Override
					public void run() {
						Geocoder geoCoder = new Geocoder(PhotoViewer.this);
						// GeoPoint takes microdegrees, so a latitude of 37.5 becomes 37500000; the
						// int cast drops anything finer than one microdegree.
						GeoPoint point = new GeoPoint((int) (gpsData.getLat() * 1E6), (int) (gpsData.getLon() * 1E6));
						
						final String address = GeoHelper.geoCoding(geoCoder, point);
						
						// On a null result the coordinates stay on screen and nothing is stored,
						// so the lookup runs again the next time this photo is opened.
						if (address != null) {
							// Views may only be changed on the UI thread, so the text update is
							// posted there while the database writes stay on this thread.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									title_text2.setText(address);
								}
							});
							
							// Storing the address on the location row makes later openings of this
							// photo take the branch below and skip geocoding.
							dbHelper.updateField("TLOCATION", "IDX", gpsData.getIdx(), "ADDRESS", address);
							dbHelper.updateField("TPHOTO", "IDX", photoData.getIdx(), "ADDRESS", address);
						}
					}
				});
				
				geoAddressThread.start();
			} else {
				title_text2.setText(UaTools.getString(gpsData.getAddress(), getString(R.string.no_gps_data)));
			}
		} else {
			title_text2.setText(getString(R.string.no_gps_data));
		}
		
		btn_close = (ImageButton) findViewById(R.id.btn_close);
		btn_close.setOnClickListener(clickListener);
		
		logo = (ImageButton) findViewById(R.id.logo);
		logo.setOnClickListener(clickListener);
		logo_progress = (ProgressBar) findViewById(R.id.logo_progress);
		
		imageLoader = new CacheImageLoader(this, R.drawable.icon_refresh_white, Constants.PHOTO_LARGE_CACHE_PATH, this);
		imageLoader.setImageType(1);
		
        GestureImageView imgView = (GestureImageView) findViewById(R.id.large_img);
        imgView.setMaxZoom(4f);
        imgView.setTag(photoData.getFilename());
        
        // The larger screen side is always passed first, so both orientations ask for the same
        // target size; a 1080x1920 portrait screen passes 1920, 1080.
        if (display.getWidth() > display.getHeight()) {
        	imageLoader.displayImage(photoData.getFilename(), imgView, display.getWidth(), display.getHeight());
        } else {
        	imageLoader.displayImage(photoData.getFilename(), imgView, display.getHeight(), display.getWidth());
        }
	}
	
	@Override
	protected void onDestroy() {
		if (geoAddressThread != null) {
			// Clearing the field afterwards keeps a second pass through this method from touching
			// the same thread.
			geoAddressThread.interrupt();
			geoAddressThread = null;
		}
		
		if (imageLoader != null) {
			imageLoader.stopThread();
		}
		
		super.onDestroy();
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Both the close button and the logo simply finish the viewer.
			if (v == btn_close) {
				finish();
			} else if (v == logo) {
				finish();
			}
		}
	};
	
	@Override
	public void loadComplete() {
		RelativeLayout centerPanel = (RelativeLayout) findViewById(R.id.centerPanel);
		centerPanel.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		
		logo_progress.setVisibility(View.GONE);
		logo.setVisibility(View.VISIBLE);
	}
	
}
