/*
 * Settings screen that fills itself from the preference resource R.xml.setting1 when it is
 * created.
 */
package com.rentatix.blackbox.preference;

import android.os.Bundle;

import com.rentatix.blackbox.R;

/**
 * SettingsTab 의 설정 탭 1 (R.xml.setting1)
 */
@SuppressWarnings("deprecation")
public class PreferenceActivity1 extends android.preference.PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.setting1);
	}
}
