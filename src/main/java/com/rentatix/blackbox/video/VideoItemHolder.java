/*
 * Holds the view references of one video item (thumbnail, title, counters, rating buttons, artist
 * and rating bar) in package-private fields for code in this package.
 */
package com.rentatix.blackbox.video;

import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

public class VideoItemHolder {
    FrameLayout parent_wrapper;
	ImageView thumbnail;
	TextView title;
	TextView text_publishedAt,text_duration, text_like_count, text_dislike_count, text_view_count;
	ImageButton btn_status, btn_rating_like, btn_rating_dislike;
	ImageView image_profile;
	TextView text_artist;
	RatingBar video_ratingBar;
}
