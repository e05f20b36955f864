/*
 * Supplies the thumbnail views for the movie gallery under the player, one per MovieData in the
 * list it is given. Each view gets a fixed size in pixels, the ThumbGallery background, the movie
 * file name as its tag and the title as its content description, and is then passed to
 * MovieImageLoader to be filled. The list is held by reference, so changes made by the caller show
 * up in getCount.
 */
package com.rentatix.blackbox.player;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.rentatix.blackbox.R;
import com.rentatix.blackbox.common.MovieImageLoader;
import com.rentatix.blackbox.vo.MovieData;

import java.util.List;

/**
 * 플레이어 아래 영상 목록(썸네일)을 표시해주는 Adapter
 */
public class ImageListAdapter extends BaseAdapter
{
  private int               galleryItemBackground_;
  private int width_;
  private int height_;
  private float             screenDensity_ = 1;
  private final List<MovieData> movieDatas_;
  private final Context     context_;
  private MovieImageLoader  imageLoader;

  public ImageListAdapter (Context context, MovieImageLoader imgLoader, List<MovieData> movieItems)
  {
    context_ = context;
    screenDensity_ = context_.getResources ().getDisplayMetrics ().density;
    // Converts 120x90 dp to pixels with rounding; at density 1.5 this is 180x135.
    width_ = (int) (120 * screenDensity_ + 0.5f);
    height_ = (int) (90 * screenDensity_ + 0.5f);
    movieDatas_ = movieItems;
    imageLoader = imgLoader;
    // get style result
    TypedArray a = context_.obtainStyledAttributes (R.styleable.ThumbGallery);
    // Reads the first attribute of the ThumbGallery styleable and falls back to 0. The TypedArray
    // is recycled right after.
    galleryItemBackground_ = a.getResourceId (0, 0);
    a.recycle ();
  }

  public int getCount ()
  {
    return movieDatas_.size ();
  }

  public Object getItem (int position)
  {
    // A position past the end returns null instead of throwing.
    return position >= movieDatas_.size () ? null : movieDatas_.get (position);
  }

  public long getItemId (int position)
  {
    return position;
  }

  public View getView (int position, View convertView, ViewGroup parent)
  {
    // A new ImageView is built on every call, so no state from a previous item carries over.
    ImageView imageView = new ImageView (context_);
    MovieData data = movieDatas_.get (position);
    // 이미지뷰의 tag에 현재 영상 파일명을 담아둔다.
    imageView.setTag (data.getFilename ());

    imageView.setScaleType (ImageView.ScaleType.FIT_CENTER);
    imageView.setLayoutParams (new Gallery.LayoutParams (width_, height_));
    imageView.setBackgroundResource (galleryItemBackground_);
    imageView.setContentDescription (data.getTitle ());

    imageLoader.displayImage (data.getFilename (), null, imageView);

    return imageView;
  }
}
