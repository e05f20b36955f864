/*
 * Supplies the playlist of videos the signed-in account has uploaded. It fetches the token owner's
 * channel and returns that channel's uploads playlist id, or null when the account has no channel.
 */
package com.rentatix.blackbox.video;

import android.content.Context;

import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * 내 채널에 올린 영상 목록
 */
public class UploadsListFragment extends AutoboyVideoFragment {

	public static UploadsListFragment newInstance() {
		return new UploadsListFragment();
	}

	@Override
	protected String getPlaylistId(Context context, String token) throws IOException {
		JsonObject channel = YoutubeHelper.getMyChannel(context, token);
		return channel == null ? null : YoutubeHelper.getUploadsPlaylistId(channel);
	}
}
