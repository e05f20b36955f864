/*
 * Maps a list of MovieData to rows of the save list, building a new SaveListItemView on every
 * getView call. Each row is handed the activity's handler, preferences, the one shared image
 * loader and its position. setItems stores the caller's list itself, so the adapter and the
 * activity share one list, and addItem and removeItems act on whichever list is current.
 */
package com.rentatix.blackbox.history;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.rentatix.blackbox.R;
import com.rentatix.blackbox.common.MovieImageLoader;
import com.rentatix.blackbox.vo.MovieData;

import java.util.ArrayList;
import java.util.List;

public class SaveListAdapter extends BaseAdapter {
	private Context context;
	private Handler handler;
	private List<MovieData> movieList = new ArrayList<MovieData>();
	private SharedPreferences sharedPreferences;
	
	/**
	 * Public so the activity can stop its thread in onDestroy; a single loader serves every row.
	 */
	public MovieImageLoader imageLoader;

	private int mode;
	
	public SaveListAdapter(Context context, Handler handler, SharedPreferences sharedPreferences) {
		super();
		this.mode = 1;
		this.context = context;
		this.handler = handler;
		this.sharedPreferences = sharedPreferences;
		imageLoader = new MovieImageLoader(context, R.drawable.imgloading, 2);
	}

	public void addItem(MovieData movieData) {
		movieList.add(movieData);
	}

	public void removeItems() {
		movieList.clear();
	}

	public int getMode() {
		return mode;
	}
	
	public void setMode(int mode) {
		this.mode = mode;
	}
	
	@Override
	public int getCount() {
		return movieList.size();
	}

	@Override
	public Object getItem(int position) {
		return movieList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids come from each movie's idx, not from its position.
		return movieList.get(position).getIdx();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MovieData vo = movieList.get(position);
		// convertView is never reused, so every call allocates a fresh row view; the position is
		// passed along with the handler.
		SaveListItemView view = new SaveListItemView(context, sharedPreferences, handler, vo, imageLoader, position);
		return view;
	}

	public void setItems(List<MovieData> items) {
		// Keeps the reference instead of copying, so changes the activity makes to items, such as
		// expanded flags, show after notifyDataSetChanged.
		this.movieList = items;
	}
	
}
