/*
 * Binds a list of photo entries to grid cells, each with a thumbnail, a label, an optional picture
 * count and a selection overlay. Thumbnails load through a cached image loader at the size given
 * by setWidthHeight. Each bound entry remembers its cell's check icon, so setIConState can later
 * show or hide that icon according to the current mode.
 */
package com.rentatix.blackbox.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentatix.blackbox.R;
import com.rentatix.blackbox.common.CacheImageLoader;
import com.rentatix.blackbox.common.Constants;
import com.rentatix.blackbox.vo.PhotoData;

import java.util.ArrayList;

public class PhotoAdapter extends BaseAdapter {

	public CacheImageLoader cacheImage;

	private Context mContext;

	private ArrayList<PhotoData> photoList = new ArrayList<PhotoData>();
	private LayoutInflater inflater;

	private int width_thumbnail;
	private int height_thumbnail;

	/**
	 * Mode 1 hides check icons in setIConState; any other value shows them.
	 */
	private int MODE = 1;

	public PhotoAdapter(Context context) {
		this.mContext = context;
		cacheImage = new CacheImageLoader(context, 0, Constants.CACHE_PATH);

		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setWidthHeight(int width, int height){
		this.width_thumbnail = width;
		this.height_thumbnail = height;
	}

	/**
	 * Uses the icon stored on the item by getView, so an item that was never bound has no icon and
	 * nothing changes.
	 */
	public final void setIConState(PhotoData item){

		ImageView mCheckIcon = item.getCheckIcon();

		if(MODE == 1){
			if(mCheckIcon != null){
				mCheckIcon.setVisibility(View.INVISIBLE);
			}
		}else{
			if(mCheckIcon != null){
				mCheckIcon.setVisibility(View.VISIBLE);
			}
		}
	}

	public void setMode(int MODE) {
		this.MODE = MODE;
	}

	public void removeItems(){
		photoList.clear();
	}

	public ArrayList<PhotoData> getItems(){
		return photoList;
	}

	/**
	 * The list reference is replaced without a notifyDataSetChanged call, as in removeItem and
	 * removeItems, so the caller must refresh the view.
	 */
	public void setData(ArrayList<PhotoData> photoList) {
		this.photoList = photoList;
	}

	public boolean deleteSelected(final int sIndex){
		return true;
	}

	@Override
	public int getCount() {
		return photoList.size();
	}

	@Override
	public PhotoData getItem(int position) {
		return photoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void removeItem(int position) {

		photoList.remove(position);
	}

	private class ViewHolder {
		private RelativeLayout list_wrapper;

		private ImageView  thumbnail ;
		private ImageView  check_icon;
		private TextView  text_date ;
		private TextView  text_count ;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder  holder ;

		View item = convertView;

		// Sizes are applied only when a cell is first inflated, so setWidthHeight must be called
		// before the first getView; recycled cells keep their earlier size.
		if(item == null){
			item = inflater.inflate(R.layout.photo_selector_item, null);
			holder = new ViewHolder();

			holder.list_wrapper = (RelativeLayout)item.findViewById(R.id.list_wrapper);

			holder.thumbnail = (ImageView)item.findViewById(R.id.thumbnail);
			holder.check_icon = (ImageView)item.findViewById(R.id.img_bg_selected);
			holder.text_date = (TextView)item.findViewById(R.id.text_date);

			holder.text_count = (TextView)item.findViewById(R.id.text_count);

			ViewGroup.LayoutParams params = holder.thumbnail.getLayoutParams();
			params.width = this.width_thumbnail;
			params.height = this.height_thumbnail;
			holder.thumbnail.setLayoutParams(params);

			params = holder.check_icon.getLayoutParams();
			params.width = this.width_thumbnail;
			params.height = this.height_thumbnail;
			holder.check_icon.setLayoutParams(params);
			
			item.setTag(holder);
		}else{
			holder   = (ViewHolder)item.getTag();
		}

		PhotoData photoData = photoList.get(position);

		if(photoData != null){

			// Entries with a positive start time, or with no pictures, show their own title;
			// grouped entries with a count show "Photo" instead.
			if( photoData.getStartTime() > 0){
				holder.text_date.setText(photoData.getTitle());
			}else{
				if(photoData.getPictureCount() == 0){
					holder.text_date.setText(photoData.getTitle());
				}else{
					holder.text_date.setText("Photo");
				}
			}

			if(photoData.isSelected()){
				holder.check_icon.setVisibility(View.VISIBLE);
			}else{
				holder.check_icon.setVisibility(View.GONE);
			}

			if(photoData.getPictureCount() == 0){
				holder.text_count.setVisibility(View.GONE);
			}else{
				holder.text_count.setVisibility(View.VISIBLE);
				holder.text_count.setText(photoData.getPictureCount()+"");
			}

			// The thumbnail is tagged with the file it should show before the load starts, since
			// recycled cells can be rebound to another photo.
			holder.thumbnail.setTag(photoData.getFilename());

			cacheImage.displayImage(photoData.getFilename(), holder.thumbnail, width_thumbnail, height_thumbnail);

			// Records this cell's check icon and marks the entry loaded so later mode changes can
			// reach the visible icon.
			photoData.setCheckIcon(holder.check_icon);

			photoData.setLoaded(true);
		}

		return item;
	}
}
