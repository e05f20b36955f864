/*
 * Plays a bundled clip when recording starts: the constructor loads it into a one-stream
 * SoundPool, startRec() sets music volume and plays it, and endRec() stops that stream.
 */
package com.rentatix.blackbox.recode;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.rentatix.blackbox.R;

public class Sound {
	
	private SoundPool sound_pool;
	private int startup;
	// play()가 돌려준 스트림 ID (stop()에 필요)
	private int streamId;
	private Context context;
	
	
	public Sound(Context context) {
		super();
		this.context = context;
		initSound();
	}
	
	private void initSound() {
		sound_pool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		// The returned sample ID is what play() needs to find the loaded clip.
		startup = sound_pool.load(context, R.raw.car, 1);
	}
	
	public void startRec() {
		//사운드를 위한 볼륨 세팅
		AudioManager am = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 5,
				0);
		// Loop 0 plays the clip once, and rate 2.0 plays it at double speed.
		streamId = sound_pool.play(startup, 5, 5, 0, 0, (float) 2.0);
	}

	public void endRec() {
		sound_pool.stop(streamId);
	}


}
