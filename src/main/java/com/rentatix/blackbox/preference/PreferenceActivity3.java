/*
 * Settings screen that fills itself from the preference resource R.xml.setting3 when it is
 * created.
 */
package com.rentatix.blackbox.preference;

import android.os.Bundle;

import com.rentatix.blackbox.R;

/**
 * SettingsTab 의 설정 탭 3 (R.xml.setting3)
 */
@SuppressWarnings("deprecation")
public class PreferenceActivity3 extends android.preference.PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.setting3);
	}
}
