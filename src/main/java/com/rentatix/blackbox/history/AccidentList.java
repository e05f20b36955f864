/*
 * Shows the recorded accident movies of one type, read from the local database on a background
 * thread, and lets the user play, share, inspect, archive and delete them. onCreate reads the
 * movie type from the intent and builds the adapter around the shared handler; loadData or
 * loadData2 then query the database and post a message code back to that handler. The handler then
 * updates the list on the UI thread and answers the adapter's item actions, each carrying a list
 * position in msg.arg1. The items list is the shared state: written by the load threads, then
 * indexed by the handler cases and both delete listeners.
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
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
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

public class AccidentList extends Activity{
	private Context mContext;
	private ImageButton btn_accident, btn_savelist, btn_edit, btn_delete_selected, btn_delete_all;
	private LinearLayout delete_selected, delete_all;
	private FrameLayout menu_wrapper;
	private Animation media_controller_in, media_controller_out;
	private List<MovieData> items;
	private TextView title_text1, title_text2;
	private ImageButton title_icon;	
	private ListView listView;
	private HistoryListAdapter adapter;
	private LinearLayout emptyView;
	private ProgressBar movie_list_progress;
	private Thread mainThread;
	private AccidentList _handle;
	private Handler postHandler = new Handler();
	private boolean isSuccess = false;
	private int mode = 1;
	private final int EDIT_MODE = 2;
	private final int NORMAL_MODE = 1;
	private int CURRENT_MODE = 1;
	/**
	 * Movie type requested by the caller; it filters the database query and is passed on to the
	 * player so it opens the same kind of movie.
	 */
	private int MOVIE_DATE_TYPE;
	private DBHelper dbHelper;
	private AlertDialog.Builder alert;
	private AdvertizeManager advertizeManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		
		// Asks for a 32-bit RGBA window surface before the layout is inflated.
		getWindow().setFormat(PixelFormat.RGBA_8888);
		setContentView(R.layout.accident_list);
		// Defaults to 1 when the caller sends no extra, which is also the value the accident
		// button sends.
		MOVIE_DATE_TYPE = getIntent().getIntExtra("MOVIE_DATE_TYPE", 1);	

		// initView must run first because loadData uses movie_list_progress and title_icon, which
		// only it looks up.
		initView();
		listView = (ListView)findViewById(R.id.listview);
		emptyView = (LinearLayout)findViewById(R.id.empty); 
		TextView tv_tt = (TextView)findViewById(R.id.id_empty_text);
        	
       	// The adapter gets the same handler that the load threads post to, so list actions and
       	// load results share one message dispatch.
       	adapter = new HistoryListAdapter(mContext, handler, ((GlobalApplication)this.getApplicationContext()).getPreferences());
       	listView.setAdapter(adapter);
       	alert = new AlertDialog.Builder(this);
		alert.setPositiveButton(getString(R.string.confirm), alertListenre);
		dbHelper = new DBHelper(mContext);
       	// Started only after the adapter, dbHelper and views exist, since the worker thread and
       	// the handler use all three.
       	loadData();	
       	
       	advertizeManager = new AdvertizeManager(this, false);
		advertizeManager.startTimer(30);
	
	}	
	
	private void initView(){
		btn_edit = (ImageButton)findViewById(R.id.btn_edit);
		btn_edit.setOnClickListener(clickListener1);
		media_controller_in = AnimationUtils.loadAnimation(mContext, R.anim.media_controller_in);
		media_controller_out = AnimationUtils.loadAnimation(mContext, R.anim.media_controller_out);	
		title_text1 = (TextView)findViewById(R.id.title_text1);
		title_text1.setText(getString(R.string.accident_movie));

		movie_list_progress = (ProgressBar)findViewById(R.id.movie_list_progress);		
		title_icon = (ImageButton)findViewById(R.id.title_icon);
		btn_accident = (ImageButton)findViewById(R.id.btn_accident);
		btn_savelist = (ImageButton)findViewById(R.id.btn_savelist);
		btn_accident.setOnClickListener(clickListener1);
		btn_savelist.setOnClickListener(clickListener1);

		menu_wrapper = (FrameLayout)findViewById(R.id.menu_wrapper);
		delete_selected = (LinearLayout)findViewById(R.id.delete_selected);		
		delete_all = (LinearLayout)findViewById(R.id.delete_all);		
		btn_delete_selected = (ImageButton)findViewById(R.id.btn_delete_selected);
		btn_delete_all = (ImageButton)findViewById(R.id.btn_delete_all);
		btn_delete_selected.setOnClickListener(clickListener1);
		btn_delete_all.setOnClickListener(clickListener1);

		btn_delete_all.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_selector_light));
		btn_delete_selected.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_selector_light));
		
		delete_all.setOnClickListener(clickListener1);
		delete_selected.setOnClickListener(clickListener1);
		delete_selected.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_selector_light));
		delete_all.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_selector_light));		
	}
	   
    /**
     * Shows the progress bar, then, only if external storage is mounted, queries the movies on a
     * new thread; otherwise it shows a toast and closes the activity. The thread posts 0 when rows
     * were found and 1 when none were, and the handler does the view work on the UI thread.
     */
    private void loadData(){
    	movie_list_progress.setVisibility(View.VISIBLE);
		title_icon.setVisibility(View.GONE);
		if(checkSdCard()){
			mainThread = new Thread(new Runnable(){					
				@Override
				public void run() {
					try{
						// The stored time-type preference string goes through UaTools.getValue
						// with 0 as its second argument, and Common.getDateType turns the result
						// into the date format used by the query.
						int dateType = UaTools.getValue(((GlobalApplication)getApplicationContext()).getPreferences().getString(getString(R.string.preference_timetype), null) , 0);
						items = dbHelper.getMovieDataByType( MOVIE_DATE_TYPE,  Common.getDateType(dateType));
						Log.d("AUTOBOY_BLACKBOX_JKJEON", "dateType : " + dateType);
						if(items != null && items.size() > 0){
							handler.sendEmptyMessage(0);						
						}
						else{
							handler.sendEmptyMessage(1);							
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
			mainThread.start();	
		}
		else{
			Toast.makeText(this, getString(R.string.error_message_no_sdcard), Toast.LENGTH_SHORT).show();
			finish();
		}
		
    }
    
    /**
     * Same query as loadData, used to refresh after an archive or delete. It skips the storage
     * check and posts 5 instead of 0, so the handler refills the adapter without touching the
     * empty view.
     */
    private void loadData2(){
    	movie_list_progress.setVisibility(View.VISIBLE);
		title_icon.setVisibility(View.GONE);
		Log.d("AUTOBOY_BLACKBOX_JKJEON", "items : safd");
		mainThread = new Thread(new Runnable(){					
				@Override
				public void run() {
					try{
						int dateType = UaTools.getValue(((GlobalApplication)getApplicationContext()).getPreferences().getString(getString(R.string.preference_timetype), null) , 0);
						items = dbHelper.getMovieDataByType( MOVIE_DATE_TYPE,  Common.getDateType(dateType));
						Log.d("AUTOBOY_BLACKBOX_JKJEON", "dateType : " + dateType);
						if(items != null && items.size() > 0){
							handler.sendEmptyMessage(5);						
						}
						else{
							handler.sendEmptyMessage(1);							
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
		mainThread.start();	
		
		
    }

    /**
     * Stops the adapter's image loader thread, detaches the adapter and interrupts any load thread
     * still running, before the framework tears the activity down.
     */
    @Override
	public void onDestroy() {
    	adapter.imageLoader.stopThread();
    	listView.setAdapter(null);
    	if(mainThread != null)mainThread.interrupt();
		super.onDestroy();        
    }
    
    /**
     * Does nothing, so the confirm button of alert just closes the dialog.
     */
    private DialogInterface.OnClickListener alertListenre = new DialogInterface.OnClickListener(){
		@Override
		public void onClick(DialogInterface dialog, int which) {				
		}
	};
	
	/**
	 * Asks for confirmation, then marks the movie at position as saved by setting issave to 1 and
	 * savetime to the current time on its TMOVIE row. Only a count of exactly one updated row
	 * counts as success; then the adapter is emptied and loadData2 reloads the list.
	 */
	private void moveItem( final int position){		
		CustomAlertDialog customAlertDialog = new CustomAlertDialog(this, 
				getString(R.string.move_to_archive),
				getString(R.string.move_to_archive_message),
				getString(R.string.move_to),
				getString(R.string.cancel));		
				customAlertDialog.setPositiveListener_(new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MovieData movieData= items.get(position);											
						ContentValues updateValues = new ContentValues();
						updateValues.put("issave", 1);
						updateValues.put("savetime", DateUtil.getTimeInMillis() );
						int result = dbHelper.updateField("TMOVIE", "IDX", movieData.getIdx(), updateValues);
						
						if(result == 1){							
							Toast.makeText(AccidentList.this, getString(R.string.move_to_archive_success), Toast.LENGTH_SHORT).show();
							adapter.removeItems();
							loadData2();
						}else{
							Toast.makeText(AccidentList.this, getString(R.string.move_to_archive_fail), Toast.LENGTH_SHORT).show();
						}						
					}
				});
				customAlertDialog.createDialog();
				customAlertDialog.show();
	}
	/**
	 * The edit button switches between NORMAL_MODE and EDIT_MODE, swaps its background, slides the
	 * delete menu in or out and passes the mode to the adapter. Both the delete rows and their
	 * inner buttons open the matching confirm dialog.
	 */
	private View.OnClickListener clickListener1 = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if(v == btn_accident){				
				Intent intent = new Intent(AccidentList.this, HistoryList.class);
				intent.putExtra("MOVIE_DATE_TYPE", 1);
				startActivity(intent);				
			}else if(v == btn_savelist){				
				Intent intent = new Intent(AccidentList.this, SaveList.class);
				startActivity(intent);				
			}else if(v == delete_all || v == btn_delete_all){			
				showDeleteDialog(getString(R.string.select_all), getString(R.string.select_all_message), deleteAllListener);
			}else if(v == delete_selected || v == btn_delete_selected){				
				showDeleteDialog(getString(R.string.select_delete), getString(R.string.select_delete_message), selectedDeleteListener);			
			}else if(v == btn_edit){
				if(CURRENT_MODE == EDIT_MODE){
					CURRENT_MODE = NORMAL_MODE;
					btn_edit.setBackgroundResource(R.drawable.title_button);
					hideMenu();
				}else{
					CURRENT_MODE = EDIT_MODE;						
					btn_edit.setBackgroundResource(R.drawable.save_button);
					showMenu();
				}
				adapter.setMode(CURRENT_MODE);			
				// Called from a click on the UI thread, so returnRes runs at once and redraws the
				// rows in the new mode.
				runOnUiThread(returnRes);
			}
		}
	};	
	
	/**
	 * Created when the activity is constructed on the main thread, so every case runs on the UI
	 * thread even when the message comes from a load thread.
	 */
	private Handler handler = new Handler(){       
		public void handleMessage(Message msg) {                  
                switch(msg.what){   
                	case 0: // data loaded
                		emptyView.setVisibility(View.GONE);
                		adapter.setItems(items);
                		runOnUiThread(returnRes);     
                		break;
                	case 1: // no data
                		listView.setEmptyView(emptyView);
                		emptyView.setVisibility(View.VISIBLE);
            			movie_list_progress.setVisibility(View.GONE);
            			title_icon.setVisibility(View.VISIBLE);
                		break;
                	// Scans for the first selected item: if one exists the options menu opens and
                	// the scan stops, otherwise the menu is closed.
                	case 4:{ // open the options menu if any item is selected
                		boolean isSelected = false;
                		for(int i=0;i<items.size();i++){
                			MovieData movieData = items.get(i);
                			if(movieData.isSelected()){
                				isSelected = true;
                				openOptionsMenu();
                				break;
                			}
                		}
                		if(!isSelected)closeOptionsMenu();
                		break;
                	}case 2: // close the options menu
                		closeOptionsMenu();
                		break;              
                	// Opens the player for the movie at arg1, identified by its start time and the
                	// list's movie type.
                	case 9:{ // play movie
                		int position = msg.arg1;
                		Intent intent = new Intent(mContext, JJangPlayer.class);
                		intent.putExtra("startTime", items.get(position).getStarttime());
                		intent.putExtra("movieType", MOVIE_DATE_TYPE);
            			mContext.startActivity(intent);
                		break;
                	}case 16:{ // move to archive
                		int position = msg.arg1;                		
                		moveItem(position);                		
                		break;
                	}
                	// Flips the tapped item and then collapses every other item, so at most one
                	// row is expanded. For example, with row 1 expanded, tapping row 3 expands 3
                	// and clears 1, and tapping row 3 again collapses it.
                	case 6:{ // toggle the expanded item
                		int position2 = msg.arg1;
                		
                		if( items.get(position2).isExpanded() ){
                			items.get(position2).setExpanded( false );
                		}
                		else{
                			items.get(position2).setExpanded( true );
                		}
                		
                		Log.d("AUTOBOY_BLACKBOX_JKJEON", "position:" + position2);
                		
                		int cnt = 0;
                		for(; cnt < items.size();cnt++){
                			if(position2 != cnt){
                				items.get( cnt ).setExpanded( false );
                			}
                		}
                		
                		adapter.notifyDataSetChanged();
                		
                		break;
                	}
                	// Builds a share intent with the movie file as a file URI stream, type
                	// video/3gp, the app name as subject and the text from Common.makeSmsText,
                	// then lets the user choose the sending app.
                	case 7:{ // send movie by e-mail
                		int emailPosition = msg.arg1;
                		MovieData movieData= items.get(emailPosition);
                		String fileUrl 	= movieData.getFilename();		

                		File file = new File(fileUrl);	
                		Log.d("AUTOBOY_BLACKBOX_JKJEON", fileUrl );	
				     
                		Uri uri = Uri.fromFile(file);		    
                		Intent sendIntent = new Intent(Intent.ACTION_SEND);
				    
                		sendIntent.setType("video/3gp");
                		sendIntent.putExtra(Intent.EXTRA_SUBJECT , getResources().getString(R.string.app_name) );
					
                		sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                		int dateypes = UaTools.getValue(((GlobalApplication)getApplicationContext()).getPreferences().getString(getString(R.string.preference_timetype), null) , 0);
                		
                		String message = Common.makeSmsText(AccidentList.this, movieData, Common.getDateType(dateypes));			
                		
                		sendIntent.putExtra(Intent.EXTRA_TEXT, message);	
                		
                		startActivity(Intent.createChooser(sendIntent, "Email:"));

                	}
                		break;		
                	// Shows the movie's title and details in a dialog whose only button opens the
                	// player.
                	case 8:{ // show movie info dialog
                		int movePosition = msg.arg1;
                		MovieData movieData= items.get(movePosition);
                		int dateypes = UaTools.getValue(((GlobalApplication)getApplicationContext()).getPreferences().getString(getString(R.string.preference_timetype), null) , 0);
                		String message = Common.makeSmsText(AccidentList.this, movieData, Common.getDateType(dateypes));			
            			CustomAlertDialog customAlertDialog = new CustomAlertDialog(
            					mContext, 
            					movieData.getTitle(),
            					message,
            					getString(R.string.show_movie),
            					null);
            			// Copied into a final local so the anonymous listener can read it when the
            			// button is pressed.
            			final int position = movePosition;
            			customAlertDialog.setPositiveListener_(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {								
								Intent intent = new Intent(mContext, JJangPlayer.class);
								intent.putExtra("startTime", items.get(position).getStarttime());
								intent.putExtra("movieType", MOVIE_DATE_TYPE);
		            			mContext.startActivity(intent);								
							}
						});
            			customAlertDialog.createDialog();
            			customAlertDialog.show();
                		break;
                	}case 5: // data reloaded
                												
                		adapter.setItems(items);

						runOnUiThread(returnRes);							
						
						break;
                }                       
			}              
		
	}; 
	
	/**
	 * Redraws the list from the adapter's current items and swaps the progress bar back for the
	 * title icon; used after loads and mode changes.
	 */
	private Runnable returnRes = new Runnable() {
		@Override
		public void run() {
			adapter.notifyDataSetChanged();
			movie_list_progress.setVisibility(View.GONE);
			title_icon.setVisibility(View.VISIBLE);
			
		}
	};
	
	/**
	 * Shared confirm dialog for both delete actions; the given listener runs only when the delete
	 * button is pressed.
	 */
	private void showDeleteDialog(String title, String messag, DialogInterface.OnClickListener clickListener){
		CustomAlertDialog customAlertDialog = new CustomAlertDialog(this, 
				title,
				messag,
				getString(R.string.delete),
				getString(R.string.cancel) );
		
		customAlertDialog.setPositiveListener_(clickListener);
		customAlertDialog.createDialog();
		customAlertDialog.show();
	}
	/**
	 * Two passes over items: the first only counts selected movies and, when there are none, asks
	 * the user to select one and returns without reloading. The second deletes each selected movie
	 * and counts again, so with three selected the toast reads "3" followed by the result message,
	 * and the list is then reloaded.
	 */
	private DialogInterface.OnClickListener selectedDeleteListener = new DialogInterface.OnClickListener(){
		@Override
		public void onClick(DialogInterface dialog, int which) {			
			if(items != null && items.size() >0){
				int deleteCnt = 0; 
				for(int i=0;i<items.size();i++){
					MovieData movieData = items.get(i);
					
					if(movieData.isSelected()){
						deleteCnt += 1;
					}									
				}
				if(deleteCnt == 0){
					Common.toast(AccidentList.this, getString(R.string.please_select_delete_movie));
					return;
				}
				deleteCnt = 0;
				
				for(int i=0;i<items.size();i++){
					MovieData movieData = items.get(i);
					if(movieData.isSelected()){
						deleteMovie(movieData);
						deleteCnt += 1;						
					}									
				}
				if(deleteCnt > 0){
					Common.toast(AccidentList.this, new StringBuilder(String.valueOf(deleteCnt)).append(getString(R.string.delete_result_count_message)).toString() );
					adapter.removeItems();
					loadData2();
				}
			}
		}		
	};
	
	/**
	 * Removes the TMOVIE row by IDX, then the TLOCATION rows sharing the movie's start time, then
	 * the video file itself. Only the number of location rows removed is logged.
	 */
	private void deleteMovie(MovieData movieData){
		dbHelper.deleteRow("TMOVIE", "IDX", movieData.getIdx());
		
		int isDelLocationRows = dbHelper.deleteRow("TLOCATION", "STARTTIME", movieData.getStarttime());
		
		Log.d("AUTOBOY_BLACKBOX_JKJEON", "["+isDelLocationRows+"] is isDelLocationRows" );
		
		Util.deleteFile(movieData.getFilename());
	}
	
	/**
	 * Deletes every movie currently in items, with no selection check, then empties the adapter
	 * and reloads. Nothing happens when the list is null or empty.
	 */
	private DialogInterface.OnClickListener deleteAllListener = new DialogInterface.OnClickListener(){

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if(items != null && items.size() >0){				
				for(int i=0;i<items.size();i++){
					// 목록의 영상만 지운다 (보관 영상과 다른 종류의 파일은 남긴다)
					deleteMovie(items.get(i));
				}
				
				Common.toast(AccidentList.this,  getString(R.string.delete_all_result_message));					
				adapter.removeItems();
				loadData2();
			}		
		}
	};
	
	/**
	 * True only when the storage state is exactly MEDIA_MOUNTED, so a read-only or removed card
	 * returns false.
	 */
	private boolean checkSdCard(){
		boolean flag = false;
		String extStorageState = Environment.getExternalStorageState();		
		flag = extStorageState.equals(Environment.MEDIA_MOUNTED) == true ? true : false;		
		return flag;
	}
	
	/**
	 * The slide-out animation starts first so it plays while the menu is set to GONE.
	 */
	private void hideMenu(){
		menu_wrapper.startAnimation(media_controller_out);
		menu_wrapper.setVisibility(View.GONE);
	}
	
	/**
	 * Method Name : showMenu
	 * Method description : 메뉴 보여주는 기능 
	 * @return void
	 */
	private void showMenu(){
		menu_wrapper.startAnimation(media_controller_in);
		menu_wrapper.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Back first closes an open delete menu and consumes the key; only with the menu hidden does
	 * it fall through to the default handling. The menu key toggles the delete menu and is always
	 * consumed; neither key changes CURRENT_MODE or the edit button.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean flag = false;
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
			if(menu_wrapper.isShown()){
				hideMenu();
				flag = true;
			}else{
				flag = super.onKeyDown(keyCode, event);
			}
		}else if(keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN){
			if(menu_wrapper.isShown()){
				hideMenu();
			}else{
				showMenu();
			}
			flag = true;			
		}else{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
