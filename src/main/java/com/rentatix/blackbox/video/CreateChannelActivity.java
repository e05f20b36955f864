/*
 * Shows the channel-creation web page in a full-window WebView with a custom top bar and reports
 * the outcome to the calling activity through its result. onCreate wires the views, builds one
 * reusable error dialog and loads the start URL. The WebViewClient inspects each finished URL: an
 * error page ends the activity with a toast, and the completion page ends it with RESULT_OK. The
 * close button ends it with RESULT_CANCELED after confirmation. Back navigation switches the cache
 * to cache-first, and every finished page switches it back to normal loading.
 */
package com.rentatix.blackbox.video;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.rentatix.blackbox.R;
import com.rentatix.blackbox.common.Common;
import com.rentatix.blackbox.common.YWMLog;
import com.rentatix.blackbox.recode.RecordPreferences;
import com.rentatix.blackbox.support.BaseActivity;

public class CreateChannelActivity extends BaseActivity {
	private WebView webview;
	private LinearLayout topPanel;
	private ImageButton logo,btn_close;
	private ProgressBar progressbar,logo_progress;
	private YWMLog logger = new YWMLog(CreateChannelActivity.class);
	private AlertDialog.Builder alert;
	/**
	 * Set to true by onReceivedError and never reset here; both error-dialog buttons do nothing
	 * unless it is true.
	 */
	private boolean isError = false;

	/**
	 * The next parameter points at the completion path that onPageFinished watches for to return
	 * RESULT_OK.
	 */
	private final static String createChannelUrl = "https://m.youtube.com/create_channel?chromeless=1&next=/channel_creation_done";

	private OnClickListener cancelAlertListener = new OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (isError) {
				// Cancelling after an error steps back in history and prefers the cached copy, so
				// the previous page can appear without the network; with no history the activity
				// closes.
				if (webview.canGoBack()) {
					webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
					webview.goBack();
				} else {
					finish();
				}
			}
		}
	};

	private OnClickListener reloadAlertListener = new OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (isError) {
				webview.reload();
			}
		}
	};

	WebChromeClient webChromeClient = new WebChromeClient() {
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			// Replaces the page's JavaScript alert with a native dialog; because it cannot be
			// cancelled, result.confirm() always runs and the waiting script resumes. Returning
			// true tells the WebView the alert was handled.
			new AlertDialog.Builder(CreateChannelActivity.this).setMessage(message).setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			}).setCancelable(false).create().show();

			return true;
		}

		public void onProgressChanged(WebView view, int progress) {
			// Show the progress bars while loading, and restore the logo once the page is loaded
			if (progress > 0 && !progressbar.isShown()) {
				logo.setVisibility(View.GONE);
				logo_progress.setVisibility(View.VISIBLE);
				progressbar.setVisibility(View.VISIBLE);
			}
			if (progress == 100) {
				progressbar.setVisibility(View.GONE);
				logo_progress.setVisibility(View.GONE);
				logo.setVisibility(View.VISIBLE);
			}

			progressbar.setProgress(progress);
		}
	};

	
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == btn_close) {
				showFinishDialog();

			} else if (v == logo) {
				// The logo reloads the start page, but only when no load is in progress.
				if (logo_progress.isShown()) return;

				webview.loadUrl(createChannelUrl);
			}

		}
	};
	
	public CreateChannelActivity() {

	}

	private void showFinishDialog() {
		Common.showMessageDialog(this, "", getString(R.string.message_close_window) , getString(R.string.ok), getString(R.string.cancel), new OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// RESULT_CANCELED lets the caller tell a user close apart from the RESULT_OK set
				// on completion.
				setResult(RESULT_CANCELED);
				CreateChannelActivity.this.finish();
			}
		}, null);
	}

	@SuppressLint("SetJavaScriptEnabled") public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 진행 표시 기능 요청
		this.getWindow().requestFeature(Window.FEATURE_PROGRESS);
		
		// 전체 화면 설정 
        if (RecordPreferences.isFullScreen(getApplicationContext())) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
		
		setContentView(R.layout.create_channel_webview);

		webview = (WebView) findViewById(R.id.webview1);
		topPanel = (LinearLayout) findViewById(R.id.topPanel);
		logo =(ImageButton) findViewById(R.id.logo);
		logo.setOnClickListener(clickListener);
		btn_close = (ImageButton) findViewById(R.id.btn_close);
		btn_close.setOnClickListener(clickListener);
		logo_progress = (ProgressBar)findViewById(R.id.logo_progress);
		progressbar = (ProgressBar) findViewById(R.id.webview_progressbar);

		// Built once and shown again on every load error, with Retry reloading and Cancel going
		// back.
		alert = new AlertDialog.Builder(this);
		alert.setTitle(getString(R.string.error));
		alert.setPositiveButton(getString(R.string.retry), reloadAlertListener);
		alert.setNegativeButton(getString(R.string.cancel), cancelAlertListener);
		alert.setMessage(getString(R.string.error_message_network));

		// / Webview Properties
		WebSettings setting = webview.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setCacheMode(WebSettings.LOAD_NORMAL);
		webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webview.setWebChromeClient(webChromeClient);
		webview.requestFocus();

		// Page script can call CreateChannelViewer.setMovieUrl(url) to open a media player.
		webview.addJavascriptInterface(new AndroidBridge(), "CreateChannelViewer");
		webview.setScrollbarFadingEnabled(true);
		webview.setWebViewClient(new WebViewClient() {

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

			}

			public void onPageFinished(WebView view, String url) {
				logger.e("url--->" + url);
				// Both https and http forms are matched for each target path.
				if(url.startsWith("https://m.youtube.com/#/oops") || url.startsWith("http://m.youtube.com/#/oops")) {
					Common.toast(CreateChannelActivity.this, getString(R.string.message_occur_error));
					finish();
				} else if (url.startsWith("https://m.youtube.com/channel_creation_done")  || url.startsWith("http://m.youtube.com/channel_creation_done")) {
					Intent resultData = new Intent();
					setResult(RESULT_OK, resultData);
					finish();
				}
				// Restores normal caching after a back navigation had set cache-first.
				webview.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

				isError = true;
				// The isFinishing check keeps the dialog from being shown on an activity that is
				// closing.
				if (!isFinishing()) alert.show();
			}
		});

		webview.loadUrl(createChannelUrl);

	}


	// 뒤로가기 버튼을 눌렀을 때 처리하는 함수 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back moves through web history while there is any; otherwise it closes the activity.
		// Both cases return true to consume the key.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
			webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			webview.goBack();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		} else {
			return super.onKeyDown(keyCode, event);
		}

		return true;
	}


	// WebView Javascript Interface	
	private class AndroidBridge {
		public void setMovieUrl(final String arg) {
			// The player is opened from a posted Runnable instead of directly inside the bridge
			// call.
			new Handler().post(new Runnable() {
				public void run() {
					Common.openMediaPlayer(CreateChannelActivity.this, arg);
				}
			});
		}
	}

	
}
