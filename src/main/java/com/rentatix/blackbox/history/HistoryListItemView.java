/*
 * Builds one row of a recorded-movie history list from a MovieData record. It inflates the row
 * layout, fills in the title, size, extension, address and duration, picks the arrow or checkbox
 * icon by mode, and loads the thumbnail through the shared image loader. One click listener
 * handles the row, its two toggle areas and its four action buttons. Actions are not carried out
 * here: they are posted to the supplied Handler as messages tagged with the row position, so the
 * owning screen decides what happens. Selection is written back onto the MovieData, while the
 * expanded flag is only read from it at construction.
 */
package com.rentatix.blackbox.history;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentatix.blackbox.R;
import com.rentatix.blackbox.common.MovieImageLoader;
import com.rentatix.blackbox.common.Util;
import com.rentatix.blackbox.util.StringUtil;
import com.rentatix.blackbox.vo.MovieData;

public class HistoryListItemView extends LinearLayout {

	private MovieImageLoader imageLoader;
	private Context mContext;
	private Handler handler;
	private ImageView mIcon;
	private TextView filename;
	private TextView filesize;
	private TextView address;
	private TextView play_time;
	private TextView fileext;
	private ImageButton go_info;
	private ImageButton go_saveitem;
	private ImageButton go_email;
	private ImageButton go_showmovie;
	private ImageButton movie_type;
	private ImageButton ico_ncheck;
	private LinearLayout list_wrapper;
	private LinearLayout btn_del_wrapper;
	private LinearLayout mExpandView;
	private MovieData vo;
	/**
	 * position is sent as arg1 in every message. mode 1 uses the arrow icon and toggles expansion,
	 * mode 2 uses the checkbox and toggles selection, and any other value keeps the layout's icon
	 * and makes the toggles do nothing.
	 */
	private int position, mode;
	private Animation in_from_left, out_to_right;

	public HistoryListItemView(final Context context,
			SharedPreferences sharedPreferences, Handler handler, MovieData vo,
			MovieImageLoader imageLoader, int position, int mode) {
		super(context);

		this.mContext = context;
		this.imageLoader = imageLoader;
		this.handler = handler;
		this.vo = vo;
		this.position = position;
		this.mode = mode;
		in_from_left = AnimationUtils.loadAnimation(mContext,
				R.anim.zoom_enter_submenu);
		out_to_right = AnimationUtils.loadAnimation(mContext,
				R.anim.zoom_exit_submenu);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.history_list_item, this, true);

		mIcon = (ImageView) findViewById(R.id.iconItem);
		filename = (TextView) findViewById(R.id.filename);
		filesize = (TextView) findViewById(R.id.filesize);
		address = (TextView) findViewById(R.id.address);
		play_time = (TextView) findViewById(R.id.play_time);
		fileext = (TextView) findViewById(R.id.fileext);

		// Each timestamp is divided by 1000 before subtracting, so each fraction is dropped
		// separately: start 1,500 and end 65,900 give 65 - 1 = 64.
		String playTime = Util.calTimeStr(vo.getEndtime()/1000L - vo.getStarttime()/1000L);
		// A null or empty address falls back to the localized placeholder text.
		if(vo.getAddress() != null && !"".equals(vo.getAddress())) {
			address.setText (vo.getAddress());
		} else {
			address.setText(context.getString(R.string.no_address_info));
		}
		play_time.setText(playTime);
		fileext.setText(StringUtil.getFileExtStr(vo.getFilename()));
		
		go_email = (ImageButton) findViewById(R.id.go_email);
		go_info = (ImageButton) findViewById(R.id.go_info);
		go_saveitem = (ImageButton) findViewById(R.id.go_saveitem);
		go_showmovie = (ImageButton) findViewById(R.id.go_showmovie);
		filename.setText(vo.getTitle());
		filesize.setText(Util.calFileSize(vo.getFilesize()));

		list_wrapper = (LinearLayout) findViewById(R.id.list_wrapper);
		btn_del_wrapper = (LinearLayout) findViewById(R.id.btn_del_wrapper);
		mExpandView = (LinearLayout) findViewById(R.id.expand_view);
		// This only ever shows the panel; a collapsed record keeps the layout's own visibility.
		if (vo.isExpanded()) {
			mExpandView.setVisibility(View.VISIBLE);
		}

		ico_ncheck = (ImageButton) findViewById(R.id.ico_ncheck);
		if (mode == 1) {
			ico_ncheck.setBackgroundResource(R.drawable.list_ico_arrow_on);
		}
		if (mode == 2) {
			if (vo.isSelected()) {
				ico_ncheck.setBackgroundResource(R.drawable.list_ico_chk_on);
			} else {
				ico_ncheck.setBackgroundResource(R.drawable.list_ico_chk);
			}
		}

		// The thumbnail is keyed by the record's filename, not its title.
		setIcon(vo.getFilename());

		// 이벤트 추가
		list_wrapper.setOnClickListener(clickListener);

		list_wrapper.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.list_bg_selected));
		btn_del_wrapper.setOnClickListener(clickListener);
		ico_ncheck.setOnClickListener(clickListener);
		go_email.setOnClickListener(clickListener);
		go_info.setOnClickListener(clickListener);
		go_saveitem.setOnClickListener(clickListener);
		go_showmovie.setOnClickListener(clickListener);
		
		movie_type = (ImageButton) findViewById(R.id.movie_type);
		// Only types 1 and 2 get a coloured bar; other types keep the layout's default background.
		if(vo.getType() == 1) {
			movie_type.setBackgroundResource(R.drawable.list_ico_bar_green);
		} else if(vo.getType() == 2) {
			movie_type.setBackgroundResource(R.drawable.list_ico_bar_red);
		}
	}

	/**
	 * Compares the clicked view by identity against the fields, so each branch matches exactly one
	 * widget.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 썸네일 목록 클릭시
			if (v == list_wrapper) {
				showExpandView();
			}
			// 체크박스 혹은 화살표 토글시
			else if (v == btn_del_wrapper) {
				if (mode == 1) {
					showExpandView();
				}
				if (mode == 2) {
					if (vo.isSelected()) {
						ico_ncheck
								.setBackgroundResource(R.drawable.list_ico_chk);
						// The flag is stored on the shared MovieData so the owner can collect the
						// selected records later.
						vo.setSelected(false);
					} else {
						ico_ncheck
								.setBackgroundResource(R.drawable.list_ico_chk_on);
						vo.setSelected(true);
					}
				}
			} else if (v == ico_ncheck) {
				if (mode == 1) {
					showExpandView();
				}
				if (mode == 2) {
					if (vo.isSelected()) {
						ico_ncheck
								.setBackgroundResource(R.drawable.list_ico_chk);
						vo.setSelected(false);
					} else {
						ico_ncheck
								.setBackgroundResource(R.drawable.list_ico_chk_on);
						vo.setSelected(true);
					}
				}
			} else if (v == go_info) {
				// Message codes used here are 8 for info, 16 for save, 9 for show movie, 7 for
				// email and 6 for an expand toggle; the handler must use the same values.
				Message msg = new Message();
				msg.what = 8;
				msg.arg1 = position;
				handler.sendMessage(msg);
			} else if (v == go_saveitem) {
				Message msg = new Message();
				msg.what = 16;
				msg.arg1 = position;
				handler.sendMessage(msg);
			} else if (v == go_showmovie) {
				Message msg = new Message();
				msg.what = 9;
				msg.arg1 = position;
				handler.sendMessage(msg);
			} else if (v == go_email) {
				Message msg = new Message();
				msg.what = 7;
				msg.arg1 = position;
				handler.sendMessage(msg);
			}
		}
	};

	private void showExpandView() {
		// isShown also requires every ancestor to be visible, so a detached row is treated as
		// collapsed and will expand.
		if (mExpandView.isShown()) {
			mExpandView.startAnimation(out_to_right);
			mExpandView.setVisibility(View.GONE);
		} else {
			mExpandView.startAnimation(in_from_left);
			mExpandView.setVisibility(View.VISIBLE);
		}
		// Code 6 is sent for both expanding and collapsing, so the receiver cannot tell the
		// direction from the message.
		Message msg = new Message();
		msg.what = 6;
		msg.arg1 = position;
		handler.sendMessage(msg);
	}

	public void setIcon(String icon) {
		// The tag records which path this ImageView was last asked to show.
		mIcon.setTag(icon);
		imageLoader.displayImage(icon, null, mIcon);
	}

	/**
	 * Exposes the thumbnail view so callers can reach it directly.
	 */
	public ImageView getIcon() {
		return mIcon;
	}
}
