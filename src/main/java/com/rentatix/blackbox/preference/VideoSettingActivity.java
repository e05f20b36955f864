package com.rentatix.blackbox.preference;

import android.os.Bundle;

import com.rentatix.blackbox.R;
import com.rentatix.blackbox.support.BaseFragmentActivity;

/**
 * 동영상 추가 설정 화면 (해상도, 확장자, 비트레이트, 오디오 품질)<br>
 * RecorderPreferenceFragment 를 보여준다.
 */
public class VideoSettingActivity extends BaseFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.pref_title_video_more_options);

		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new RecorderPreferenceFragment()).commit();
		}
	}
}
