/*
 * Shows the recorded videos of one type in a list that is read from the database on a worker
 * thread and passed to HistoryListAdapter through the handler. The worker writes the items field
 * and posts a message. The handler, which runs on the main thread, then gives the list to the
 * adapter and switches the progress bar, title icon and empty view. The adapter is given the same
 * handler, and messages carrying a list position in arg1 ask to share, describe, play, expand or
 * archive an item. An edit button toggles a slide-in menu whose delete actions remove database
 * rows and files after confirmation, then reload the list.
 */
package com.rentatix.blackbox.history;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rentatix.blackbox.GlobalApplication;
import com.rentatix.blackbox.R;
import com.rentatix.blackbox.adv.AdvertizeManager;
import com.rentatix.blackbox.common.Common;
import com.rentatix.blackbox.common.CustomAlertDialog;
import com.rentatix.blackbox.common.UaTools;
import com.rentatix.blackbox.common.Util;
import com.rentatix.blackbox.db.DBHelper;
import com.rentatix.blackbox.player.JJangPlayer;
import com.rentatix.blackbox.util.DateUtil;
import com.rentatix.blackbox.vo.MovieData;

import java.io.File;
import java.util.List;

public class HistoryList extends Activity {

	private Context mContext;

	private ListView listView;
	private LinearLayout emptyView;

	private HistoryListAdapter adapter;
	private List<MovieData> items;

	private ProgressBar movie_list_progress;
	private ImageButton title_icon;

	private TextView title_text2;
	private TextView title_text1;
	private LinearLayout delete_selected;
	private LinearLayout delete_all;

	private ImageButton btn_delete_selected;
	private ImageButton btn_delete_all;
	private ImageButton btn_edit;
	private ImageButton btn_accident;
	private ImageButton btn_savelist;

	private Animation media_controller_in;
	private Animation media_controller_out;
	private FrameLayout menu_wrapper;
	private AdvertizeManager advertizeManager;

	/**
	 * Assigned nowhere in the code shown; the inner classes reach the activity through
	 * HistoryList.this instead.
	 */
	private HistoryList _handle;

	private Handler postHandler = new Handler();
	private boolean isSuccess = false;

	private DBHelper dbHelper;
	private int mode = 1;
	private final int EDIT_MODE = 2;
	private final int NORMAL_MODE = 1;
	/**
	 * Either NORMAL_MODE or EDIT_MODE; it is flipped only by btn_edit and is passed to the adapter
	 * so rows can show selection controls.
	 */
	private int CURRENT_MODE = NORMAL_MODE;
	private AlertDialog.Builder alert;
	private DialogInterface.OnClickListener alertListenre = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			return;
		}
	};
	/**
	 * Filter for which movies this screen lists, taken from the launching intent with 1 as the
	 * default; the accident button opens AccidentList with 2 instead.
	 */
	private int MOVIE_DATE_TYPE;
	private Thread mainThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mContext = this;
		getWindow().setFormat(PixelFormat.RGBA_8888);
		setContentView(R.layout.history_list);

		// Must be read before loadData, because the worker thread queries with this value.
		this.MOVIE_DATE_TYPE = getIntent().getIntExtra("MOVIE_DATE_TYPE", 1);

		// initView runs first so the progress bar and title icon exist when loadData toggles them.
		initView();
		this.listView = ((ListView) findViewById(R.id.listview));
		this.emptyView = ((LinearLayout) findViewById(R.id.empty));
		TextView view = ((TextView) this.findViewById(R.id.id_empty_text));
		// The adapter receives the handler so it can post the row messages (2, 4, 6 to 9 and 16)
		// that the handler switch serves.
		this.adapter = new HistoryListAdapter(this.mContext, this.handler,
				((GlobalApplication) getApplicationContext())
						.getPreferences());
		this.listView.setAdapter(this.adapter);
		this.alert = new AlertDialog.Builder(HistoryList.this);
		this.alert.setPositiveButton(getString(R.string.confirm),
				this.alertListenre);

		this.dbHelper = new DBHelper(this.mContext);
		// Runs after dbHelper is built, because the worker thread started here uses it.
		this.loadData();
		this.advertizeManager = new AdvertizeManager(this, false);
		this.advertizeManager.startTimer(30);
	}

	private void initView() {
		this.btn_edit = ((ImageButton) findViewById(R.id.btn_edit));
		this.btn_edit.setOnClickListener(this.clickListener1);
		this.media_controller_in = AnimationUtils.loadAnimation(this.mContext,
				R.anim.media_controller_in);
		this.media_controller_out = AnimationUtils.loadAnimation(this.mContext,
				R.anim.media_controller_out);
		this.title_text1 = ((TextView) findViewById(R.id.title_text1));
		this.title_text1.setText(getString(R.string.general_movie));
		this.movie_list_progress = ((ProgressBar) findViewById(R.id.movie_list_progress));

		this.title_icon = ((ImageButton) findViewById(R.id.title_icon));
		this.btn_accident = ((ImageButton) findViewById(R.id.btn_accident));
		this.btn_savelist = ((ImageButton) findViewById(R.id.btn_savelist));
		this.btn_accident.setOnClickListener(this.clickListener1);
		this.btn_savelist.setOnClickListener(this.clickListener1);

		this.menu_wrapper = ((FrameLayout) findViewById(R.id.menu_wrapper));
		this.delete_selected = ((LinearLayout) findViewById(R.id.delete_selected));
		this.delete_all = ((LinearLayout) findViewById(R.id.delete_all));
		this.btn_delete_selected = ((ImageButton) findViewById(R.id.btn_delete_selected));
		this.btn_delete_all = ((ImageButton) findViewById(R.id.btn_delete_all));
		this.btn_delete_selected.setOnClickListener(this.clickListener1);
		this.btn_delete_all.setOnClickListener(this.clickListener1);
		this.btn_delete_all.setBackgroundDrawable(this.getResources()
				.getDrawable(R.drawable.menu_selector_light));
		this.btn_delete_selected.setBackgroundDrawable(this.getResources()
				.getDrawable(R.drawable.menu_selector_light));
		this.delete_all.setOnClickListener(this.clickListener1);
		this.delete_selected.setOnClickListener(this.clickListener1);
		this.delete_selected.setBackgroundDrawable(this.getResources()
				.getDrawable(R.drawable.menu_selector_light));
		this.delete_all.setBackgroundDrawable(this.getResources().getDrawable(
				R.drawable.menu_selector_light));
	}

	/**
	 * Shows the progress bar in place of the title icon and queries on a new thread. Message 0 or
	 * 1 later restores both on the main thread. Without a mounted card it shows a toast and
	 * finishes the activity.
	 */
	private void loadData() {
		this.movie_list_progress.setVisibility(View.VISIBLE);
		this.title_icon.setVisibility(View.GONE);
		if (checkSdCard()) {
			mainThread = new Thread(new Runnable() {
				public void run() {
					try {
						// The time-type preference string is null when unset; UaTools.getValue
						// turns it into an int, given 0 as its second argument, and
						// Common.getDateType maps that int to the form the query and the share
						// text use.
						int dateType = UaTools
								.getValue(
										((GlobalApplication) getApplicationContext())
												.getPreferences()
												.getString(
														getString(R.string.preference_timetype),
														null), 0);
						items = dbHelper.getMovieDataByType(MOVIE_DATE_TYPE,
								Common.getDateType(dateType));
						Log.d("AUTOBOY_BLACKBOX_LOG", "dateType : "
								+ dateType);
						// A null or empty result posts 1 for the empty view; anything else posts 0
						// so the list is filled on the main thread.
						if ((items != null) && (items.size() > 0)) {
							handler.sendEmptyMessage(0);
						} else {
							handler.sendEmptyMessage(1);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			mainThread.start();
		} else {
			Toast.makeText(this, getString(R.string.error_message_no_sdcard),
					Toast.LENGTH_SHORT).show();
			finish();
		}

	}

	/**
	 * Reload used after a delete or an archive move. It skips the card check and posts 5 rather
	 * than 0, so a non-empty result is given to the adapter without changing the empty view's
	 * visibility.
	 */
	private void loadData2() {
		this.movie_list_progress.setVisibility(View.VISIBLE);
		this.title_icon.setVisibility(View.GONE);
		Log.d("AUTOBOY_BLACKBOX_LOG", "items : safd");
		mainThread = new Thread(new Runnable() {
			public void run() {
				try {
					int dateType = UaTools
							.getValue(
									((GlobalApplication) getApplicationContext())
											.getPreferences().getString(
													getString(R.string.preference_timetype),
													null), 0);
					items = dbHelper.getMovieDataByType(MOVIE_DATE_TYPE,
							Common.getDateType(dateType));
					Log.d("AUTOBOY_BLACKBOX_LOG", "dateType : " + dateType);

					if ((items != null) && (items.size() > 0)) {
						handler.sendEmptyMessage(5);
					} else {
						handler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		mainThread.start();
	}

	/**
	 * One listener serves every button. Each of the delete rows and the button inside it opens the
	 * same confirmation, so a tap on either area works.
	 */
	private View.OnClickListener clickListener1 = new View.OnClickListener() {

		public void onClick(View v) {
			if (v == btn_accident) {
				Intent intent = new Intent(HistoryList.this,
						AccidentList.class);
				intent.putExtra("MOVIE_DATE_TYPE", 2);
				startActivity(intent);
			} else if (v == HistoryList.this.btn_savelist) {
				final Intent intent1 = new Intent(HistoryList.this,
						SaveList.class);
				HistoryList.this.startActivity(intent1);
			} else if ((v == delete_all) || (v == btn_delete_all)) {
				showDeleteDialog(getString(R.string.select_all),
						getString(R.string.select_all_message),
						deleteAllListener);
			} else if ((v == delete_selected) || (v == btn_delete_selected)) {
				showDeleteDialog(getString(R.string.select_delete),
						getString(R.string.select_delete_message),
						selectedDeleteListener);
			} else if (v == HistoryList.this.btn_edit) {
				// The toggle swaps the button image, slides the delete menu in or out and then
				// tells the adapter. Running returnRes redraws the rows and hides the progress
				// bar.
				if (CURRENT_MODE == EDIT_MODE) {
					HistoryList.this.btn_edit
							.setBackgroundResource(R.drawable.title_button);
					hideMenu();
					CURRENT_MODE = NORMAL_MODE;
				} else {
					HistoryList.this.btn_edit
							.setBackgroundResource(R.drawable.save_button);
					showMenu();
					CURRENT_MODE = EDIT_MODE;
				}
				adapter.setMode(CURRENT_MODE);
				runOnUiThread(returnRes);
			}

		}

	};

	/**
	 * Redraws the list and swaps the progress bar back to the title icon; it is the shared last
	 * step after the adapter gets new items or a new mode.
	 */
	private Runnable returnRes = new Runnable() {

		public void run() {
			adapter.notifyDataSetChanged();
			HistoryList.this.movie_list_progress.setVisibility(View.GONE);
			HistoryList.this.title_icon.setVisibility(View.VISIBLE);
		}
	};
	/**
	 * Created as a field initializer while the activity is built on the main thread, so
	 * handleMessage runs there. That makes the worker's view updates legal, and runOnUiThread
	 * inside it runs returnRes at once.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				HistoryList.this.emptyView.setVisibility(View.GONE);
				// The adapter gets the same list object the worker filled, so later handler cases
				// that index items refer to the rows being shown.
				HistoryList.this.adapter.setItems(HistoryList.this.items);
				HistoryList.this.runOnUiThread(returnRes);
				break;
			case 1:
				HistoryList.this.listView.setEmptyView(emptyView);
				HistoryList.this.emptyView.setVisibility(View.VISIBLE);
				HistoryList.this.movie_list_progress.setVisibility(View.GONE);
				HistoryList.this.title_icon.setVisibility(View.VISIBLE);
				break;
			case 2:
				closeOptionsMenu();
				break;
			// The options menu is opened as soon as one selected item is found; with no selection
			// it is closed.
			case 4:
				int selected = 0;
				for (int i = 0; i < items.size(); i++) {
					MovieData movieData = HistoryList.this.items.get(i);
					if (movieData.isSelected()) {
						openOptionsMenu();
						selected = 1;
						break;
					}
				}
				if (selected == 0) {
					closeOptionsMenu();
					return;
				}
				break;
			case 5:
				HistoryList.this.adapter.setItems(HistoryList.this.items);
				HistoryList.this.runOnUiThread(returnRes);
				return;
			// Shares the file at the row's stored path through a chooser. The subject is the app
			// name, and the text is built by Common.makeSmsText from the item and the current time
			// type.
			case 7:
				// arg1 is taken as a position in items, so it must be below items.size(); this
				// holds for the cases that read it (6 to 9 and 16).
				final int position = msg.arg1;
				MovieData item = items.get(position);
				
				String fileUrl = item.getFilename();
				File file = new File(fileUrl);
				Log.d("AUTOBOY_BLACKBOX_LOG", fileUrl);
				Uri uri = Uri.fromFile(file);
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("video/3gp");
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources()
						.getString(R.string.app_name));
				sendIntent.putExtra(Intent.EXTRA_STREAM, uri);

				int timeType = UaTools.getValue(
						((GlobalApplication) getApplicationContext())
								.getPreferences().getString(
										getString(R.string.preference_timetype),
										null), 0);

				String content = Common.makeSmsText(HistoryList.this, item,
						Common.getDateType(timeType));
				sendIntent.putExtra(Intent.EXTRA_TEXT, content);
				startActivity(Intent.createChooser(sendIntent, "Email:"));
				break;

				
			case 16:
				moveItem(msg.arg1);
				return;
			// Shows the item's title and generated text in a dialog. Its positive button opens
			// JJangPlayer with the item's start time and this screen's movie type.
			case 8:
				final int position1 = msg.arg1;
				MovieData item1 = items.get(position1);
				int timeType1 = UaTools.getValue(
						((GlobalApplication) getApplicationContext())
								.getPreferences().getString(
										getString(R.string.preference_timetype),
										null), 0);

				String content1 = Common.makeSmsText(HistoryList.this, item1,
						Common.getDateType(timeType1));
				CustomAlertDialog customAlertDialog = new CustomAlertDialog(
						mContext, item1.getTitle(), content1,
						mContext.getString(R.string.show_movie), null);
				customAlertDialog
						.setPositiveListener_(new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {
								Intent intent = new Intent(mContext,
										JJangPlayer.class);
								intent.putExtra("startTime", items.get(position1).getStarttime());
								intent.putExtra("movieType", MOVIE_DATE_TYPE);
								mContext.startActivity(intent);
							}
						});
				customAlertDialog.createDialog();
				customAlertDialog.show();
				break;
			// Opens the player directly with the same extras as the dialog path in case 8.
			case 9:

				final int position2 = msg.arg1;
				Intent intent = new Intent(HistoryList.this.mContext,
						JJangPlayer.class);
				intent.putExtra("startTime", items.get(position2).getStarttime());
				intent.putExtra("movieType", MOVIE_DATE_TYPE);
				HistoryList.this.mContext.startActivity(intent);
				break;
			// Works like an accordion. The tapped row's expanded flag is flipped, every other row
			// is collapsed, and the adapter redraws, so at most one row stays open.
			case 6:
				int position3 = msg.arg1;
				if (items.get(position3).isExpanded()) {
					items.get(position3).setExpanded(false);
				} else
					items.get(position3).setExpanded(true);
				// 펼친 View외에는 모두 초기화 시켜준다.
				for (int i = 0; i < items.size(); i++) {
					if (i == position3)
						continue;
					else {
						items.get(i).setExpanded(false);
					}
				}
				adapter.notifyDataSetChanged();
				break;
			}

		}
	};

	/**
	 * Runs from the "delete selected" confirmation. A first pass counts selected items so an empty
	 * selection only shows a hint. A second pass deletes each selected item's rows and file. The
	 * items list itself is not shrunk during the loop, so indices stay valid. The adapter is
	 * cleared and loadData2 fetches what remains.
	 */
	private DialogInterface.OnClickListener selectedDeleteListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			int selectCnt = 0;

			if (items == null || items.size() <= 0) {
				return;
			}
			for (int i = 0; i < items.size(); i++) {
				MovieData movieData = items.get(i);
				if (movieData.isSelected()) {
					selectCnt++;
				}
			}

			if (selectCnt == 0) {
				Common.toast(HistoryList.this,
						getString(R.string.please_select_delete_movie));
				return;
			}

			int deleteCnt = 0;
			for (int i = 0; i < items.size(); i++) {

				MovieData movieData = items.get(i);
				if (movieData.isSelected()) {
					deleteMovie(movieData);
					deleteCnt++;
				}
			}

			if (deleteCnt > 0) {
				// The toast text is the count followed by a string resource, for example "3" plus
				// the message.
				Common.toast(HistoryList.this, deleteCnt
						+ getString(R.string.delete_result_count_message));
				adapter.removeItems();
				loadData2();
			}
		}
	};

	/**
	 * Removes one movie in three steps: its TMOVIE row by IDX, every TLOCATION row whose STARTTIME
	 * matches the movie's start time (the count is only logged), and the video file at its stored
	 * path.
	 */
	private void deleteMovie(MovieData movieData) {
		dbHelper.deleteRow("TMOVIE",
				"IDX", movieData.getIdx());
		int isDelLocationRows = dbHelper.deleteRow(
				"TLOCATION",
				"STARTTIME",
				movieData.getStarttime());
		Log.d("AUTOBOY_BLACKBOX_LOG", "[" + isDelLocationRows
				+ "] is isDelLocationRows");

		Util.deleteFile(movieData.getFilename());
	}

	/**
	 * Runs from the "delete all" confirmation. It deletes every item currently in the list, then
	 * clears the adapter and reloads, which normally ends in the empty view.
	 */
	private DialogInterface.OnClickListener deleteAllListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			if (items == null || items.size() <= 0) {
				return;
			}
			for (int i = 0; i < items.size(); i++) {
				// 목록의 영상만 지운다 (보관 영상과 다른 종류의 파일은 남긴다)
				deleteMovie(items.get(i));
			}

			Common.toast(HistoryList.this,
					getString(R.string.delete_all_result_message));

			adapter.removeItems();
			loadData2();

		}
	};

	@Override
	public void onDestroy() {
		// The adapter's image loader thread is stopped and the adapter detached before the loading
		// thread is interrupted, so no new work starts for a closing screen.
		this.adapter.imageLoader.stopThread();
		this.listView.setAdapter(null);
		if (mainThread != null) {
			mainThread.interrupt();
		}
		super.onDestroy();
	}

	/**
	 * Asks before moving a row to the archive. On confirm it sets issave to 1 and savetime to the
	 * current time on the TMOVIE row with the item's IDX. The position is read from items only
	 * when the button is pressed.
	 */
	private void moveItem(final int position) {
		CustomAlertDialog customAlertDialog = new CustomAlertDialog(this,
				getString(R.string.move_to_archive),
				getString(R.string.move_to_archive_message),
				getString(R.string.move_to), getString(R.string.cancel));
		customAlertDialog
				.setPositiveListener_(new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog,
							int which) {
						MovieData item = items.get(position);

						ContentValues values = new ContentValues();
						values.put("issave", 1);
						values.put("savetime",
								DateUtil.getTimeInMillis());

						int result = dbHelper.updateField("TMOVIE",
								"IDX", item.getIdx(), values);

						// Success means exactly one row changed. Then the list is cleared and
						// reloaded, which drops the archived row if the query leaves out saved
						// movies; any other count only shows the failure toast.
						if (result == 1) {
							Toast.makeText(
									HistoryList.this,
									getString(R.string.move_to_archive_success),
									Toast.LENGTH_SHORT).show();
							adapter.removeItems();
							loadData2();
						} else {
							Toast.makeText(HistoryList.this,
									getString(R.string.move_to_archive_fail),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		customAlertDialog.createDialog();
		customAlertDialog.show();

	}

	/**
	 * The animation is started before the visibility change so the slide-out plays while the view
	 * goes away.
	 */
	private void hideMenu() {
		this.menu_wrapper.startAnimation(this.media_controller_out);
		this.menu_wrapper.setVisibility(View.GONE);
	}

	private void showMenu() {
		this.menu_wrapper.startAnimation(this.media_controller_in);
		this.menu_wrapper.setVisibility(View.VISIBLE);
	}

	/**
	 * Shared confirmation for both delete actions. The given listener runs only on the positive
	 * "delete" button, and cancel just closes the dialog.
	 */
	private void showDeleteDialog(String title, String message,
			DialogInterface.OnClickListener listener) {
		CustomAlertDialog customAlertDialog = new CustomAlertDialog(this,
				title, message, getString(R.string.delete),
				getString(R.string.cancel));
		customAlertDialog.setPositiveListener_(listener);
		customAlertDialog.createDialog();
		customAlertDialog.show();
	}

	/**
	 * True only for the fully mounted state, so storage that is read-only, removed or shared
	 * counts as missing.
	 */
	private boolean checkSdCard() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}
}
