/*
 * Supplies a Gallery with one thumbnail ImageView per PhotoData, sized from screen density unless
 * setSize overrides it, with a themed background read once in the constructor. getView builds each
 * view, tags it with the item's filename and hands loading to the shared CacheImageLoader at the
 * current size. getDescription and getCaster return an item's title or address, or null past the
 * end.
 */
package com.rentatix.blackbox.map;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.rentatix.blackbox.R;
import com.rentatix.blackbox.common.CacheImageLoader;
import com.rentatix.blackbox.vo.PhotoData;

import java.util.List;

/**
 * 이미지 리스트를 표시해주는 Adapter
 */
public class ImageListAdapter extends BaseAdapter
{
  private int               curPos_;
  private int               galleryItemBackground_;
  private int width_  = 160;
  private int height_ = 120;
  private float             screenDensity_ = 1;
  private final List<PhotoData> photoDatas_;
  private final Context     context_;
  private CacheImageLoader      imageLoader;
  public ImageListAdapter (Context context, CacheImageLoader imgLoader, List<PhotoData> photoItems)
  {
    context_ = context;
    screenDensity_ = context_.getResources ().getDisplayMetrics ().density;
    // These replace the field defaults of 160 and 120, so the defaults never reach a view.
    width_ = getDefaultWidth ();
    height_ = getDefaultHeight ();
    photoDatas_ = photoItems;
    imageLoader = imgLoader;
    curPos_ = 0;
    // get style result
    TypedArray a = context_.obtainStyledAttributes (R.styleable.ThumbGallery);
    galleryItemBackground_ = a.getResourceId (0, 0);
    a.recycle ();
  }

  public int getCount ()
  {
    return photoDatas_.size ();
  }

  public int getDefaultWidth ()
  {
    // Converts 120dp to pixels with rounding, e.g. density 1.5 gives 120 * 1.5 + 0.5 = 180.5,
    // truncated to 180.
    return (int) (120 * screenDensity_ + 0.5f);
  }

  public int getDefaultHeight ()
  {
    return (int) (90 * screenDensity_ + 0.5f);
  }

  public Object getItem (int position)
  {
    // Only positions past the end return null; a negative position still reaches List.get.
    return position >= photoDatas_.size () ? null : photoDatas_.get (position);
  }

  public long getItemId (int position)
  {
    return position;
  }

  public String getDescription (int position)
  {
    curPos_ = position;
    if (position >= photoDatas_.size ())
    {
      return null;
    }
    else
    {
      PhotoData vo = photoDatas_.get (position);
      return vo.getTitle ();
    }
  }

  public String getCaster (int position)
  {
    curPos_ = position;
    if (position >= photoDatas_.size ())
    {
      return null;
    }
    else
    {
      PhotoData vo = photoDatas_.get (position);
      return vo.getAddress ();
    }
  }

  public void setSize (int w, int h)
  {
    width_ = w;
    height_ = h;
    // Makes the gallery rebuild its views so they pick up the new width and height.
    notifyDataSetChanged ();
  }

  public View getView (int position, View convertView, ViewGroup parent)
  {
    // A fresh ImageView is created on every call and convertView is not reused.
    ImageView imageView = new ImageView (context_);
    // No bounds check here, unlike getItem.
    PhotoData data = photoDatas_.get (position);
    // 이미지뷰의 tag에 현재 정보의 url을 담아둔다.
    imageView.setTag (data.getFilename ());

    imageView.setScaleType (ImageView.ScaleType.FIT_CENTER);
    imageView.setLayoutParams (new Gallery.LayoutParams (width_, height_));
    imageView.setBackgroundResource (galleryItemBackground_);

    imageLoader.displayImage (data.getFilename (), imageView, width_, height_);

    return imageView;
  }
}
