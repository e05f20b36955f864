package com.rentatix.blackbox.recode;

import android.graphics.Bitmap;
import android.hardware.Camera;

import java.io.ByteArrayOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * The device's camera sensor for a snapshot: Robolectric's camera hands the JPEG callback an empty array,
 * a phone hands it the picture as JPEG bytes.
 */
@Implements(Camera.class)
public class JpegCamera extends ShadowCamera {

	@RealObject
	private Camera camera;

	@Implementation
	@Override
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
		// The shutter is called before the picture, in the same order as on a phone; the raw
		// callback is never called.
		if (shutter != null) {
			shutter.onShutter();
		}
		if (jpeg != null) {
			// A real 64x48 JPEG at quality 90 in one solid colour, so code that decodes or saves
			// the snapshot gets valid bytes.
			Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
			picture.eraseColor(0xff336699);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
			jpeg.onPictureTaken(out.toByteArray(), camera);
		}
	}
}
