/*
 * Builds a four-tab settings screen in which each tab hosts its own activity (general, camera,
 * recording and information), each with a string title and an icon. It then opens the tab that the
 * launching intent asks for.
 */
package com.rentatix.blackbox.preference;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.rentatix.blackbox.R;

public class SettingsTab extends TabActivity {
	
    @Override
	public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.settings);
        
        TabHost mTabHost = getTabHost();
        
        // Each tab gets a new Intent, so reassigning the variable later leaves the intents already
        // handed to setContent pointing at their own classes.
        Intent intent = new Intent().setClass(this, PreferenceActivity1.class);
        mTabHost.addTab(mTabHost.newTabSpec("tab_test1")
                .setIndicator(getString(R.string.setting_title_general), getResources().getDrawable(R.drawable.icon_power_48_n))
                .setContent(intent));
        
        
        
        intent = new Intent().setClass(this, PreferenceActivity2.class);
        mTabHost.addTab(mTabHost.newTabSpec("tab_test2")
        		.setIndicator(getString(R.string.setting_title_camera), getResources().getDrawable(R.drawable.icon_pin_48_n))
        		.setContent(intent));
        
        intent = new Intent().setClass(this, PreferenceActivity3.class);
        mTabHost.addTab(mTabHost.newTabSpec("tab_test3")
        		.setIndicator(getString(R.string.setting_title_recording), getResources().getDrawable(R.drawable.icon_clock_48_n))
        		.setContent(intent));
        
        intent = new Intent().setClass(this, Information.class);
        mTabHost.addTab(mTabHost.newTabSpec("tab_test4")
        		.setIndicator(getString(R.string.setting_title_information), getResources().getDrawable(R.drawable.icon_shield_48_n))
        		.setContent(intent));
        
        // Callers pick the opening tab with the integer extra TAB_NO, counted from zero in the
        // order the tabs were added above. Without the extra, index 0, the general tab, is shown.
        int tabNo = getIntent().getIntExtra("TAB_NO", 0);
        
        mTabHost.setCurrentTab(tabNo);
        
        
        
    }

    



}
