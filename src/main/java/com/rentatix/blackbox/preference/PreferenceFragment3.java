package com.rentatix.blackbox.preference;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.support.v4.preference.PreferenceFragment;
import android.view.KeyEvent;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rentatix.blackbox.GlobalApplication;
import com.rentatix.blackbox.R;
import com.rentatix.blackbox.common.Common;
import com.rentatix.blackbox.common.CustomAlertDialog;
import com.rentatix.blackbox.common.YWMLog;
import com.rentatix.blackbox.preference.app.AddApplicationDialogFragmnt;
import com.rentatix.blackbox.recode.RecordPreferences;
import com.rentatix.blackbox.vo.PackageVo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PreferenceFragment3 extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

	private final static int REQUEST_ENABLE_BT = 1;
	private final static int REQUEST_PAIRED_DEVICE = 2;
	private BluetoothAdapter bluetoothAdapter = null;

	private Gson gson;

	private YWMLog logger = new YWMLog(PreferenceFragment3.class);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.setting3);

		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		initBluetooth();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		getListView().setSelector(R.drawable.selector_list_row_setting);
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		setPowerStopValue();

		setBatteryStopValue();
		setMultitaskApp();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (getString(R.string.prefkey_power_stop_seconds).equals(key)) {
			setPowerStopValue();
		} else if (getString(R.string.prefkey_battery_stop_seconds).equals(key)) {
			setBatteryStopValue();
		} else if (getString(R.string.preference_fullscreen).equals(key)) {
			((SettingActivity) getActivity()).setFullScreen();
		} else if (getString(R.string.preference_show_background_preview).equals(key)) {
			getActivity().sendBroadcast(new Intent("ACTION_FLOATING_CHANGED"));

		} else if (getString(R.string.preference_show_recording_time_statusbar).equals(key)) {
			getActivity().sendBroadcast(new Intent("ACTION_RECORDING_TIME_CHANGED"));
		}
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {

		if (preference.getKey().equals(getString(R.string.prefkey_detect_bluetooth))) {

			MultiSelectListPreference multiSelectListPreference = (MultiSelectListPreference) getPreferenceScreen().findPreference(getString(R.string.prefkey_detect_bluetooth));
			if (multiSelectListPreference != null) {
				CharSequence[] savedItems = multiSelectListPreference.getEntries();
				if (savedItems == null || savedItems.length == 0) {
					if (!isEnableBlueTooth(true)) {
						multiSelectListPreference.getDialog().dismiss();
					}
				}
			}
		} else if (preference.getKey().equals(getString(R.string.prefkey_multi_task_app))) {
			showAppListDialog();
		} else if (preference.getKey().equals(getString(R.string.preference_show_background_preview))) {
			boolean isProVersion = ((GlobalApplication) getActivity().getApplicationContext()).isProVersion();
			if (isProVersion) {
				return false;
			} else {
				showFreeAppDialog();
			}
		}

		return true;
	}

	/**
	 * power stop seconds preference setting value
	 */
	private void setPowerStopValue() {
		String[] stop_seconds_Arr = getResources().getStringArray(R.array.select_power_stop_seconds);
		int idx = RecordPreferences.getPowerStopSeconds(getActivity().getApplicationContext());
		getPreferenceScreen().findPreference(getString(R.string.prefkey_power_stop_seconds)).setSummary(stop_seconds_Arr[idx]);
	}

	/**
	 * battery stop seconds preference setting value
	 */
	private void setBatteryStopValue() {
		String[] stop_seconds_Arr = getResources().getStringArray(R.array.select_battery_stop_seconds);
		int idx = RecordPreferences.getBatteryStopSeconds(getActivity().getApplicationContext());

		getPreferenceScreen().findPreference(getString(R.string.prefkey_battery_stop_seconds)).setSummary(stop_seconds_Arr[idx]);
	}

	private void setBatteryMinLevel() {
		String[] Arr = getResources().getStringArray(R.array.select_battery_min_level);
		RecordPreferences.getBatteryMinLevelValue(getActivity().getApplicationContext());
		int idx = RecordPreferences.getBatteryMinLevel(getActivity().getApplicationContext());

		getPreferenceScreen().findPreference("PREFKEY_SET_BATTERY_MIN_LEVEL").setSummary(Arr[idx]);
	}

	private void initBluetooth() {
		String devices = RecordPreferences.getBluetoothDeviceList(getActivity().getApplicationContext());

		logger.d("devices->", devices);
		Gson gson;
		if (isEnableBlueTooth(false)) {
			setBluetoothList();
		} else {
			String strBluetooth = AutoBoyPerferernce.getBluetoothList(getActivity());

			if (strBluetooth != null) {
				gson = new Gson();
				Type type = new TypeToken<List<String>>() {
				}.getType();

				List<String> bluetoothList = gson.fromJson(strBluetooth, type);
				if (bluetoothList != null && bluetoothList.size() > 0) {
					setBluetoothData(bluetoothList);
				}
			}
		}
	}

	private void setBluetoothList() {
		// get the bluetooth adapter
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// get the set of devices that are already paired
		Set<BluetoothDevice> pairedBluetooth = bluetoothAdapter.getBondedDevices();

		if (pairedBluetooth.size() > 0) {
			List<String> bluetoothInfo = new ArrayList<String>();
			for (BluetoothDevice bluetoothDevice : pairedBluetooth) {
				String deviceBTName = bluetoothDevice.getName();
				bluetoothInfo.add(deviceBTName);
			}

			setBluetoothData(bluetoothInfo);
		}
	}

	private void setBluetoothData(List<String> bluetoothInfo) {
		MultiSelectListPreference multiSelectListPreference = (MultiSelectListPreference) getPreferenceScreen().findPreference(getString(R.string.prefkey_detect_bluetooth));
		if (multiSelectListPreference != null) {
			CharSequence[] savedItems = multiSelectListPreference.getEntries();
			if (savedItems == null || savedItems.length == 0) {
				CharSequence[] bluetoothList = new String[bluetoothInfo.size()];
				CharSequence[] bluetoothListValue = new String[bluetoothInfo.size()];
				int ii = 0;
				for (String string : bluetoothInfo) {
					bluetoothList[ii] = string;
					bluetoothListValue[ii] = string;
					ii++;
				}
				multiSelectListPreference.setData(bluetoothList, bluetoothListValue);

			}
		}

		Gson gson = new Gson();
		String json = gson.toJson(bluetoothInfo);
		AutoBoyPerferernce.setBluetoothList(getActivity(), json);
	}

	@SuppressWarnings("unused")
	private boolean checkBlueToothState() {
		boolean isEnable = false;

		if (bluetoothAdapter == null) {
			// Device does not support Bluetooth
			Common.toast(getActivity(), "Bluetooth NOT support.");
		} else {
			if (bluetoothAdapter.isEnabled()) {
				if (bluetoothAdapter.isDiscovering()) {
					Common.toast(getActivity(), "Bluetooth is currently in device discovery process.");
				} else {

					Common.toast(getActivity(), "Bluetooth is Enabled.");
					isEnable = true;
				}
			} else {
				Common.toast(getActivity(), "Bluetooth is NOT Enabled!");

				Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
			}
		}

		return isEnable;
	}

	private boolean isEnableBlueTooth(boolean isRequest) {
		boolean isEnable = false;

		if (bluetoothAdapter != null) {
			if (bluetoothAdapter.isEnabled()) {
				// not usable while the adapter is in device discovery
				if (bluetoothAdapter.isDiscovering()) {
				} else {
					isEnable = true;
				}
			} else {
				if (isRequest) {
					Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
				}
			}
		}

		return isEnable;
	}

	/**
	 * 블루투스 설정 이후 , activityResult 이후 블루투스 목록 다이얼로그 띄우기
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_ENABLE_BT) {
			if (isEnableBlueTooth(false)) {
				setBluetoothList();

				MultiSelectListPreference multiSelectListPreference = (MultiSelectListPreference) getPreferenceScreen().findPreference(getString(R.string.prefkey_detect_bluetooth));
				if (multiSelectListPreference != null && multiSelectListPreference.getDialog() != null) {
					multiSelectListPreference.getDialog().show();
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(View view, int keyCode, KeyEvent event) {
		return false;
	}

	private void showAppListDialog() {
		AddApplicationDialogFragmnt addApplicationDialogFragmnt = AddApplicationDialogFragmnt.newInstance();
		addApplicationDialogFragmnt.setListener(new AddApplicationDialogFragmnt.OnListDialogItemSelect() {

			@Override
			public void onListItemSelected(PackageVo packageVo) {
				if (gson == null) {
					gson = new Gson();
				}
				String json = gson.toJson(packageVo);
				logger.e(json);
				AutoBoyPerferernce.setBackgroundMultitaskPackageName(getActivity().getApplicationContext(), json);

				setMultitaskApp();
			}

			@Override
			public void onItemDeleted() {
				String packageJson = AutoBoyPerferernce.getBackgroundMultitaskPackageName(getActivity().getApplicationContext());
				if (packageJson == null) {
					getPreferenceScreen().findPreference(getString(R.string.prefkey_multi_task_app)).setSummary(getString(R.string.pref_summary_multi_task_app));
				}
			}
		});
		addApplicationDialogFragmnt.show(getActivity().getSupportFragmentManager(), "addApplicationDialog");
	}

	private void setMultitaskApp() {
		String packageJson = AutoBoyPerferernce.getBackgroundMultitaskPackageName(getActivity().getApplicationContext());

		if (packageJson != null) {
			if (gson == null) {
				gson = new Gson();
			}

			PackageVo packageVo = gson.fromJson(packageJson, PackageVo.class);
			if (packageVo != null && packageVo.getLabel() != null) {
				getPreferenceScreen().findPreference(getString(R.string.prefkey_multi_task_app)).setSummary(packageVo.getLabel());
			}
		}
	}

	private void showFreeAppDialog() {
		CustomAlertDialog cad = new CustomAlertDialog(getActivity(), getString(R.string.free_app_title), getString(R.string.free_app_message), getString(R.string.get_pro),
				getString(R.string.cancel));
		cad.setPositiveListener_(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.autoboy.blackbox"));
				startActivity(marketIntent);
			}
		});

		cad.setNegativeListener_(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		cad.createDialog();
		cad.show();
	}

}
