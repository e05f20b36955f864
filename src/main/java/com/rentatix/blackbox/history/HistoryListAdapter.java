/*
 * Backs a list view of MovieData rows, each showing a thumbnail, title, size, address and play
 * length, plus markers for type, selection, subtitles and upload status. Rows are recycled through
 * a ViewHolder stored as the view tag. The three action buttons in each row do no work themselves.
 * Each sends a Message to the Handler given at construction, with what set to 4, 2 or 3 and the
 * row position in arg1, so the owner decides what email, info and save do. Items are matched and
 * replaced by their idx.
 */
package com.rentatix.blackbox.history;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentatix.blackbox.R;
import com.rentatix.blackbox.common.MovieImageLoader;
import com.rentatix.blackbox.common.UaTools;
import com.rentatix.blackbox.common.Util;
import com.rentatix.blackbox.common.YWMLog;
import com.rentatix.blackbox.vo.MovieData;
import com.rentatix.blackbox.widget.AutoImageButton;

import java.util.ArrayList;
import java.util.List;

public class HistoryListAdapter extends BaseAdapter{

  private final YWMLog logger = new YWMLog(HistoryListAdapter.class);
  private Context context;
  private LayoutInflater inflater;
  private Handler handler;
  private List<MovieData> movieList = new ArrayList<MovieData>();
  public MovieImageLoader imageLoader;
  private int mode = 1;
  /**
   * Shared across getView calls and reassigned each time, so it only refers to the row currently
   * being bound.
   */
  ViewHolder holder;
  /**
   * List-wide type set by the owner; when it is 3, getView hides the save button.
   */
  private int type;

  public HistoryListAdapter(Context c, Handler mhandle) {
    context = c;
    handler = mhandle;
    imageLoader = new MovieImageLoader(c, 0, 2);
    inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  public HistoryListAdapter(Context c, Handler mhandle, SharedPreferences prefs) {
    this(c, mhandle);
  }

  public void addItem(MovieData movieData) {
    movieList.add(movieData);
  }

  public void removeItems() {
    movieList.clear();
  }
  
  /**
   * Does nothing on an empty list; otherwise removes the entry at the given position.
   */
  public void removeItem(int position){
  	if(movieList != null && movieList.size() > 0)
  		movieList.remove(position);
  }

  public int getMode() {
    return mode;
  }

  public void setMode(int mode) {
    this.mode = mode;
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  @Override
  public int getCount() {
    return movieList.size();
  }

  public MovieData getItem(int position) {
    // Returns null instead of throwing when the list is empty.
    if (movieList == null || movieList.size() == 0) {
      return null;
    } else {
      return movieList.get(position);
    }
  }

  public long getItemId(int position) {
    // Row ids are the records' idx values, not positions.
    return movieList.get(position).getIdx();
  }

  public View getView(final int position, View convertView, ViewGroup parent) {

    MovieData vo  = movieList.get(position);

    // A new row is inflated and its views are looked up once; recycled rows reuse the holder saved
    // in the tag.
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.history_list_item, null);
      holder = new ViewHolder();
      holder.mIcon = (ImageView) convertView.findViewById(R.id.iconItem);
      holder.filename = (TextView) convertView.findViewById(R.id.filename);
      holder.filesize = (TextView) convertView.findViewById(R.id.filesize);
      holder.address = (TextView) convertView.findViewById(R.id.address);
      holder.play_time = (TextView) convertView.findViewById(R.id.play_time);
      holder.go_email = (AutoImageButton) convertView.findViewById(R.id.go_email);
      holder.go_info = (AutoImageButton) convertView.findViewById(R.id.go_info);
      holder.go_saveitem = (AutoImageButton) convertView.findViewById(R.id.go_saveitem);
      holder.imgMark = (ImageView)convertView.findViewById(R.id.img_video_mark);
      holder.imgBGselected = (ImageView) convertView.findViewById(R.id.img_bg_selected);
      holder.srt_path = (TextView)convertView.findViewById(R.id.srt_path);
      holder.youtube_uploaded = (TextView) convertView.findViewById(R.id.youtube_uploaded);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    // Without a filename the generic video icon is shown. Otherwise the filename is set as the
    // icon's tag and the loader is asked to display the thumbnail for that file.
    if (UaTools.isNull(vo.getFilename())) {
      holder.mIcon.setImageResource(R.drawable.icon_video);
    } else {
      holder.mIcon.setTag(vo.getFilename());
      imageLoader.displayImage(vo.getFilename(), null, holder.mIcon);
    }

    if (vo.isSelected()) {
      holder.imgBGselected.setVisibility(View.VISIBLE);
    } else {
      holder.imgBGselected.setVisibility(View.GONE);
    }

    // Only types 1 and 2 set the title colour and mark icon; no other type changes them.
    switch (vo.getType()) {
      case 1 :
        holder.filename.setTextColor(context.getResources().getColor(R.color.txt_video_list_normal));
        holder.imgMark.setImageResource(R.drawable.icon_mark_video);
        break;
      case 2 :
        holder.filename.setTextColor(context.getResources().getColor(R.color.txt_video_list_accident));
        holder.imgMark.setImageResource(R.drawable.icon_mark_accident);
        break;
    }

    if (type == 3) {
      holder.go_saveitem.setVisibility(View.GONE);
    }

    // Each timestamp is truncated to whole seconds before subtracting, e.g. a start of 1500 ms and
    // an end of 4200 ms give 4 - 1 = 3 seconds.
    long playtime = vo.getEndtime() / 1000 - vo.getStarttime() / 1000;
    String playTime = Util.calTimeStr(playtime);

    // A null or empty address falls back to the no-address text.
    if (vo.getAddress() != null && !"".equals(vo.getAddress())) {
      holder.address.setText(vo.getAddress());
    } else {
      holder.address.setText(context.getString(R.string.no_address_info));
    }

    holder.play_time.setText(playTime);
    holder.filename.setText(vo.getTitle());
    holder.filesize.setText(Util.calFileSize(vo.getFilesize()));

    // position is captured at each bind, so a recycled row's buttons report the row it currently
    // shows.
    holder.go_email.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Message msg = new Message();
        // what 4 is the email action; below, 2 is info and 3 is save.
        msg.what = 4;
        msg.arg1 = position;
        handler.sendMessage(msg);
      }
    });

    holder.go_info.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Message msg = new Message();
        msg.what = 2;
        msg.arg1 = position;
        handler.sendMessage(msg);
      }
    });

    holder.go_saveitem.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Message msg = new Message();
        msg.what = 3;
        msg.arg1 = position;
        handler.sendMessage(msg);
      }
    });

    // The subtitle marker shows only when the record has a subtitle value.
    if(UaTools.isNull(vo.getSubTitle())){
      holder.srt_path.setVisibility(View.GONE);
    }else{
      holder.srt_path.setVisibility(View.VISIBLE);
    }

    // A zero upload time hides the upload marker; any other value shows it.
    if (vo.getYoutubeUploadTime() == 0) {
      holder.youtube_uploaded.setVisibility(View.GONE);
    } else {
      holder.youtube_uploaded.setVisibility(View.VISIBLE);
    }

    return convertView;
  }

  private class ViewHolder {
    private ImageView mIcon;
    private ImageView imgMark;
    private ImageView imgBGselected;
    private TextView filename;
    private TextView filesize;
    private TextView address;
    private TextView play_time;
    private TextView srt_path;
    private AutoImageButton go_email;
    private AutoImageButton go_info;
    private AutoImageButton go_saveitem;
    private TextView youtube_uploaded;
  }

  /**
   * Keeps the caller's list itself, so later changes by either side affect the other.
   */
  public void setItems(List<MovieData> movieList) {
    this.movieList = movieList;
  }

  public List<MovieData> getItems(){
    return movieList;
  }

  /**
   * Replaces the first entry whose idx matches vo's; if none match, the list is unchanged.
   */
  public void setItem(MovieData vo){
    if(movieList != null){
      for(int i=0;i<movieList.size();i++){
        if(movieList.get(i).getIdx() == vo.getIdx()){
          movieList.set(i, vo);
          return;
        }
      }
    }
  }
}
