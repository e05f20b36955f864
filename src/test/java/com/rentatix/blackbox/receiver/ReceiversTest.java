/*
 * Sends system broadcasts to the application and checks what the manifest's receivers start or
 * stop. Preferences are written directly to the shared preferences before each broadcast. A start
 * shows up as an activity or a service on the application's shadow, and a stop shows up as an
 * ACTION_KILL_PROCESS broadcast. Each broadcast is followed by running the main looper, since
 * delivery happens there.
 */
package com.rentatix.blackbox.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.rentatix.blackbox.GlobalApplication;
import com.rentatix.blackbox.Main;
import com.rentatix.blackbox.R;
import com.rentatix.blackbox.common.Common;
import com.rentatix.blackbox.recode.RecordPreferences;
import com.rentatix.blackbox.recode.service.RecorderService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The receivers declared in the manifest start recording (in the background or in the app, as set)
 * on dock power, a chosen Bluetooth device and GPS, and stop it when these go away; the call receiver keeps one listener.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

	private GlobalApplication app;

	@Before
	public void setUp() {
		app = (GlobalApplication) RuntimeEnvironment.getApplication();
		// Empties the queue of services started while the application came up, so the later null
		// checks see only what the test's broadcasts start.
		while (shadowOf(app).getNextStartedService() != null) {
		}
		// Clears earlier broadcasts as well, so killed() reflects only this test.
		shadowOf(app).clearBroadcastIntents();
	}

	private void send(Intent intent) {
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void set(int key, boolean value) {
		// commit writes at once, so the receiver reads the new value.
		app.getPreferences().edit().putBoolean(app.getString(key), value).commit();
	}

	private boolean killed() {
		// A stop is any kill broadcast sent so far in the test, so once this returns true it stays
		// true.
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if ("ACTION_KILL_PROCESS".equals(intent.getAction())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void dockPowerStartsAndStopsRecording() {
		// not set: nothing happens
		send(new Intent(Intent.ACTION_POWER_CONNECTED));
		// With car dock detection off, power brings neither a service nor an activity.
		assertNull(shadowOf(app).getNextStartedService());
		assertNull(shadowOf(app).getNextStartedActivity());

		set(R.string.prefkey_detect_cardoct, true);
		send(new Intent(Intent.ACTION_POWER_CONNECTED));
		// With detection on and background start off, Main is opened with forceStartRecording.
		Intent activity = shadowOf(app).getNextStartedActivity();
		assertEquals(Main.class.getName(), activity.getComponent().getClassName());
		assertTrue(activity.getBooleanExtra("forceStartRecording", false));

		set(R.string.preference_auto_start_background, true);
		send(new Intent(Intent.ACTION_POWER_CONNECTED));
		// With background start on, RecorderService is started instead and flagged as background
		// recording.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(RecorderService.class.getName(), service.getComponent().getClassName());
		assertTrue(service.getBooleanExtra("isPaidBackgroundRecording", false));

		// "after 5 seconds": told, not yet stopped
		app.getPreferences().edit().putString(app.getString(R.string.prefkey_power_stop_seconds), "2").commit();
		send(new Intent(Intent.ACTION_POWER_DISCONNECTED));
		assertEquals(String.format(app.getString(R.string.message_power_disconnected_stop), 5), ShadowToast.getTextOfLatestToast());
		assertFalse(killed());
		app.cancelLowBattery();

		// "immediately"
		app.getPreferences().edit().putString(app.getString(R.string.prefkey_power_stop_seconds), "1").commit();
		// Stop choice "1" stops recording at once.
		send(new Intent(Intent.ACTION_POWER_DISCONNECTED));
		assertTrue(killed());
	}

	@Test
	public void aChosenBluetoothDeviceStartsAndStopsRecording() {
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		// Devices are chosen by name; the stored list is the names joined with the separator.
		RecordPreferences.setBluetoothDeviceList(app, "Headset" + Common.BLUETOOTH_SEPARATOR + "My car");
		BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		shadowOf(other).setName("Speaker");
		BluetoothDevice car = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66");
		shadowOf(car).setName("My car");

		// A device whose name is not in the list starts nothing when it connects and stops nothing
		// when it disconnects.
		send(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, other));
		assertNull(shadowOf(app).getNextStartedActivity());

		// "My car" is in the list, so its connection opens Main, since background start is off.
		send(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, car));
		assertEquals(Main.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		send(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, other));
		assertFalse(killed());
		send(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, car));
		assertTrue(killed());
	}

	@Test
	public void gpsSwitchedOnAndOffStartsAndStopsRecordingWhenSet() {
		LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// GPS turning on without location detection starts nothing.
		send(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
		assertNull(shadowOf(app).getNextStartedService());

		set(R.string.prefkey_detect_location, true);
		set(R.string.preference_auto_start_background, true);
		// With detection and background start on, GPS turning on starts the service, and turning
		// it off sends the kill.
		send(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
		assertEquals(RecorderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertFalse(killed());

		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		send(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
		assertTrue(killed());
	}

	/** The call receiver listens to the calls with one listener, however many calls come. */
	@Test
	public void callsAddNoListeners() {
		send(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		send(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// Reads the shadow's private map of phone state listeners through reflection; two call
		// broadcasts must leave exactly one entry.
		assertEquals(1, ReflectionHelpers.<java.util.Map<?, ?>>getField(shadowOf(telephony), "phoneStateRegistrations").size());
	}
}
