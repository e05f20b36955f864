/*
 * Shows the saved-movie list. It reads rows from the database on a background thread, then posts a
 * message to a main-thread Handler, which either fills the adapter or shows the empty view. The
 * same handler is passed through the adapter to every row view, and its codes 6 to 9 act on the
 * row whose position is in msg.arg1: toggling expansion, sharing the file, showing a detail
 * dialog, or opening the player. The items field is shared state: the loader thread writes it and
 * the handler reads it, so the codes that index it rely on a load having already assigned it.
 */
package com.rentatix.blackbox.history;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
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
import com.rentatix.blackbox.db.DBHelper;
import com.rentatix.blackbox.player.JJangPlayer;
import com.rentatix.blackbox.vo.MovieData;

import java.io.File;
import java.util.List;

public class SaveList extends Activity {
	private Context mContext;
	private ListView listView;
	private ProgressBar movie_list_progress;
	private Thread mainThread;
	/**
	 * Assigned by the loader thread and read on the main thread by the handler; it stays null
	 * until a load returns, and afterwards the adapter holds this same list object.
	 */
	private List<MovieData> items;
	private SaveListAdapter adapter;
	private DBHelper dbHelper;
	private Handler postHandler = new Handler();
	private boolean isSuccess = false;
	private LinearLayout emptyView;				// empty view..
	private AdvertizeManager advertizeManager;

	private TextView title_text1,title_text2;
	private ImageButton btn_accident, btn_savelist, title_icon;
	private int mode = 1;

	private AlertDialog.Builder alert;
	private DialogInterface.OnClickListener alertListenre = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {

		}
	};

	/**
	 * Each header button starts another history screen with an int MOVIE_DATE_TYPE extra: 1 for
	 * HistoryList and 2 for AccidentList.
	 */
	private View.OnClickListener clickListener1 = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == btn_accident) {
				Intent intent = new Intent(SaveList.this, HistoryList.class);
				intent.putExtra("MOVIE_DATE_TYPE", 1);
				startActivity(intent);
				
			} else if (v == btn_savelist) {
				Intent intent = new Intent(SaveList.this, AccidentList.class);
				intent.putExtra("MOVIE_DATE_TYPE", 2);
				startActivity(intent);
			} 
		}
	};

	/**
	 * Runs on the main thread: codes 0, 1 and 5 come from the loaders, and the rest carry actions
	 * from the list rows.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 리스트 데이터 처리
			case 0:
				// First load with data: hide the empty view and hand the list to the adapter;
				// runOnUiThread runs returnRes at once because this is already the UI thread.
				emptyView.setVisibility(View.GONE);
				adapter.setItems(items);
				runOnUiThread(returnRes);
				break;
			// 데이터 없을때 처리
			case 1:
				// A null or empty result attaches the empty view so the ListView shows it, and
				// stops the progress spinner.
				listView.setEmptyView(emptyView);
				emptyView.setVisibility(View.VISIBLE);
				movie_list_progress.setVisibility(View.GONE);
				title_icon.setVisibility(View.VISIBLE);
				break;
			case 2:
				closeOptionsMenu();
				break;
			// Opens the options menu if any item is selected and closes it otherwise; the loop
			// stops at the first selected item it finds.
			case 4:
				boolean isSelected = false;

				for (int i = 0; i < items.size(); i++) {
					MovieData movieData = items.get(i);
					if (movieData.isSelected()) {
						openOptionsMenu();
						isSelected = true;
						break;
					}
				}

				if (!isSelected)
					closeOptionsMenu();
				break;
			// Same as case 0, except the empty view's visibility is left as it is; loadData2 sends
			// this code.
			case 5:
				adapter.setItems(items);
				runOnUiThread(returnRes);
				break;
			// Toggles the tapped row and collapses all others, so at most one row is expanded; for
			// example, tapping row 2 while row 0 is open leaves only row 2 open, and tapping row 2
			// again closes it.
			case 6:
				int position = msg.arg1;

				// 단위 아이템 선택
				if (items.get(position).isExpanded()) {
					items.get(position).setExpanded(false);
				} else {
					items.get(position).setExpanded(true);
				}

				Log.d("AUTOBOY_BLACKBOX_DEV", "position:" + position);
				// 나머지들 해제
				for (int i = 0; i < items.size(); i++) {
					if (i != position)
						items.get(i).setExpanded(false);
				}
				// 갱신
				adapter.notifyDataSetChanged();
				break;
			// Builds an ACTION_SEND intent with the movie file as a file Uri stream, the app name
			// as subject and the text from Common.makeSmsText, then shows a chooser.
			case 7: {
				int position7 = msg.arg1;
				MovieData movieData = items.get(position7);

				String fileUrl = movieData.getFilename();
				File file = new File(fileUrl);
				Log.d("AUTOBOY_BLACKBOX_DEV", fileUrl);

				Uri uri = Uri.fromFile(file);
				Intent sendIntent = new Intent(Intent.ACTION_SEND);

				sendIntent.setType("video/3gp");
				sendIntent.putExtra(Intent.EXTRA_SUBJECT,
						getResources().getString(R.string.app_name));
				sendIntent.putExtra(Intent.EXTRA_STREAM, uri);

				// TEXT 보내는 부분
				GlobalApplication app = (GlobalApplication) getApplicationContext();
				SharedPreferences sharedPreferences = app.getPreferences();
				String time_type_str = sharedPreferences.getString(
						getString(R.string.preference_timetype), null);

				// The time-format preference is stored as a string; it is converted with 0 passed
				// as the default, then mapped to a date type for the text.
				int time_type = UaTools.getValue(time_type_str, 0);
				String msgBody = Common.makeSmsText(SaveList.this, movieData,
						Common.getDateType(time_type));
				sendIntent.putExtra(Intent.EXTRA_TEXT, msgBody);

				startActivity(Intent.createChooser(sendIntent, "Email:"));

				break;
			}
			// Shows a dialog with the movie title and the same text used for sharing; its positive
			// button opens the player at the item's start time.
			case 8: {
				final int position8 = msg.arg1;
				final MovieData movieData2 = items.get(position8);

				// 시간 형식
				GlobalApplication app = (GlobalApplication) getApplicationContext();
				SharedPreferences sharedPreferences = app.getPreferences();
				String time_type_str = sharedPreferences.getString(
						getString(R.string.preference_timetype), null);

				int time_type = UaTools.getValue(time_type_str, 0);
				String msgBody = Common.makeSmsText(SaveList.this, movieData2,
						Common.getDateType(time_type));

				// 다이얼 로그 생성및 호출
				final CustomAlertDialog cad = new CustomAlertDialog(mContext,
						movieData2.getTitle(), msgBody,
						getString(R.string.show_movie), null);
						
				cad.setPositiveListener_(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(mContext, JJangPlayer.class);
						// Reads items at click time through position8, not through the captured
						// movieData2, so it uses whatever list is current when the button is
						// pressed.
						intent.putExtra("startTime", items.get(position8).getStarttime());
						intent.putExtra("movieType", 3);
						mContext.startActivity(intent);
					}
				});
				
				cad.createDialog();
				cad.show();

				break;
			}
			// Opens the player directly, with no dialog, passing the same movieType 3 as case 8.
			case 9:
				int position9 = msg.arg1;
				Intent intent = new Intent(mContext, JJangPlayer.class);
				intent.putExtra("startTime", items.get(position9).getStarttime());
				intent.putExtra("movieType", 3);
				mContext.startActivity(intent);
				break;
			}
		}
	};

	/**
	 * Posted after setItems: it redraws the rows, hides the progress bar and shows the title icon.
	 */
	private Runnable returnRes = new Runnable() {
		@Override
		public void run() {

			adapter.notifyDataSetChanged();
			movie_list_progress.setVisibility(View.GONE);
			title_icon.setVisibility(View.VISIBLE);

		}
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before the adapter and DBHelper are created, because both receive it.
		mContext = this;
		setContentView(R.layout.save_list);
		// for title
		initView();

		listView = (ListView) findViewById(R.id.listview);
		emptyView = (LinearLayout) findViewById(R.id.empty);
		TextView emptyText = (TextView) findViewById(R.id.id_empty_text);
		adapter = new SaveListAdapter(mContext, handler,
				((GlobalApplication) getApplicationContext()).getPreferences());
		listView.setAdapter(adapter);
		listView.setFastScrollEnabled(true);

		// The builder gets only a confirm button, and that button's listener does nothing.
		alert = new AlertDialog.Builder(this);
		alert.setPositiveButton(getString(R.string.confirm), alertListenre);

		dbHelper = new DBHelper(mContext);
		// Runs after the adapter is attached, so the handler's case 0 can hand the list straight
		// to it.
		loadData();

		// ADV INITIALIZE
		advertizeManager = new AdvertizeManager(SaveList.this, false);
		advertizeManager.startTimer(30);
	}

	private void initView() {
		title_text1 = (TextView) findViewById(R.id.title_text1);
		title_text1.setText(getString(R.string.archive_movie));
		movie_list_progress = (ProgressBar) findViewById(R.id.movie_list_progress);
		title_icon = (ImageButton) findViewById(R.id.title_icon);

		btn_accident = (ImageButton) findViewById(R.id.btn_accident);
		btn_savelist = (ImageButton) findViewById(R.id.btn_savelist);
		
		btn_accident.setOnClickListener(clickListener1);
		btn_savelist.setOnClickListener(clickListener1);
	}

	/**
	 * db에서 데이터를 읽어오는 부분.
	 */
	private void loadData() {
		// check sdcard
		if (checkSdCard()) {
			mainThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						GlobalApplication app = (GlobalApplication) getApplicationContext();
						SharedPreferences sharedPreferences = app
								.getPreferences();

						String time_type_str = sharedPreferences.getString(
								getString(R.string.preference_timetype), null);

						int time_type = UaTools.getValue(time_type_str, 0);
						// The query runs on the background thread; the result reaches the adapter
						// only through the handler message. If an exception is thrown, it is
						// printed and no message is sent, so the progress bar stays visible.
						items = dbHelper.getSavedMovie(Common
								.getDateType(time_type));

						if (items != null && items.size() > 0) {
							// DB | DB 자료 파싱 성공시 리스트에 넣는다.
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
			// Without mounted external storage, the activity shows a toast and closes without
			// reading the database.
			Toast.makeText(this,
					getString(R.string.error_message_no_sdcard),
					Toast.LENGTH_SHORT).show();

			finish();
		}
	}

	private void loadData2() {
		// Same query as loadData, but with no storage check, and it reports through code 5 instead
		// of 0.
		Log.d("AUTOBOY_BLACKBOX_DEV", "items : safd");
		mainThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					GlobalApplication app = (GlobalApplication) getApplicationContext();
					SharedPreferences sharedPreferences = app.getPreferences();
					String time_type_str = sharedPreferences.getString(
							getString(R.string.preference_timetype), null);

					int time_type = UaTools.getValue(time_type_str, 0);
					items = dbHelper.getSavedMovie(Common
							.getDateType(time_type));

					Log.d("AUTOBOY_BLACKBOX_DEV", "dateType : " + time_type);

					if (items != null && items.size() > 0) {
						// DB | DB 자료 파싱 성공시 리스트에 넣는다.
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

	@Override
	public void onDestroy() {
		// Stops the adapter's image loader, detaches the adapter, then interrupts the loader
		// thread before the superclass teardown.
		adapter.imageLoader.stopThread();
		listView.setAdapter(null);

		if (mainThread != null) {
			mainThread.interrupt();
		}
		super.onDestroy();
	}

	/**
	 * 입력된 Sdcard가 있는지 체크.
	 */
	private boolean checkSdCard() {
		// True only when the state equals MEDIA_MOUNTED, so a read-only mount counts as absent.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
}
