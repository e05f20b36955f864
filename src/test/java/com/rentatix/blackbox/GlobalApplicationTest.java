/*
 * Robolectric tests of the application object's start-up state: the log level, the storage root
 * and the save path. They also check how an account-change broadcast moves the log level, and that
 * isProVersion depends on an installed package with the unlock package name and a matching
 * signature.
 */
package com.rentatix.blackbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.rentatix.blackbox.common.Constants;
import com.rentatix.blackbox.common.YWMLog;
import com.rentatix.blackbox.preference.AutoBoyPerferernce;
import com.rentatix.blackbox.recode.RecordPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The application object starts with its log level, storage root and save path, and is pro only when the
 * pro app with the same signature is installed.
 */
@RunWith(RobolectricTestRunner.class)
public class GlobalApplicationTest {

	@Test
	public void startsWithLogLevelStorageRootAndSavePath() {
		GlobalApplication app = (GlobalApplication) RuntimeEnvironment.getApplication();
		assertEquals(15, YWMLog.logLevel);
		assertEquals(Constants.SD_PATH, Constants.getRootPath());
		assertEquals(Constants.SD_PATH, RecordPreferences.getSavePath(app));
		assertTrue(Constants.PHOTO_IMAGE_PATH.startsWith(Constants.SD_PATH));

		// a saved path that no longer exists falls back to the internal storage
		RecordPreferences.setSavePath(app, "/storage/removed-card");
		// setSDCardPath is expected to replace the saved path, which does not exist, with
		// Constants.SD_PATH.
		app.setSDCardPath();
		assertEquals(Constants.SD_PATH, RecordPreferences.getSavePath(app));

		// a developer account turns the debug log on
		AutoBoyPerferernce.setAccountName(app, "developer1@mail.example");
		app.sendBroadcast(new Intent("ACTION_ACCOUNT_CHANGED"));
		// The broadcast is delivered on the main looper, so the looper must be idled before the
		// log level is checked.
		ShadowLooper.idleMainLooper();
		assertEquals(3, YWMLog.logLevel);
		AutoBoyPerferernce.setAccountName(app, "someone@mail.example");
		app.sendBroadcast(new Intent("ACTION_ACCOUNT_CHANGED"));
		ShadowLooper.idleMainLooper();
		assertEquals(15, YWMLog.logLevel);
	}

	@Test
	public void isProOnlyWithTheProAppOfTheSameSignature() {
		GlobalApplication app = (GlobalApplication) RuntimeEnvironment.getApplication();
		Signature own = new Signature("0102030405");
		// Gives the app's own package info a known signature to compare against.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] { own };
		assertFalse(app.isProVersion());

		PackageInfo pro = new PackageInfo();
		pro.packageName = Constants.AUTOBOY_UNLOCK_PACKAGENAME;
		pro.signatures = new Signature[] { new Signature("0a0b0c") };
		shadowOf(app.getPackageManager()).installPackage(pro);
		// The unlock package is installed with a different signature, so the check must still
		// report the free version.
		app.checkProversion();
		assertFalse(app.isProVersion());

		pro.signatures = new Signature[] { own };
		shadowOf(app.getPackageManager()).installPackage(pro);
		// Reinstalling the package with the app's own signature is the case that turns pro on.
		app.checkProversion();
		assertTrue(app.isProVersion());
	}
}
