/*
 * Shows a web page in a WebView, starting from the URL passed in the launching intent's extras,
 * with JavaScript enabled and a bridge object exposed to page scripts. The chrome client turns
 * loading progress into a swap between the logo button and two progress bars, and it shows page
 * alerts as native dialogs. The view client sends links ending in .mp4 to the media player and
 * raises a retry/cancel dialog on load errors, setting a flag that the dialog's buttons check.
 * Back navigation, from the back key or from cancelling that dialog, reads earlier pages from
 * cache. The cache mode returns to normal when a page finishes loading.
 */
package com.rentatix.blackbox.help;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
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
import com.rentatix.blackbox.support.BaseActivity;

public class HompyViewer extends BaseActivity {
    private WebView webview;

    private LinearLayout topPanel;
    private ImageButton logo;
    private ProgressBar logo_progress;
    private ProgressBar progressbar;

    private ImageButton btn_close;

    private AlertDialog.Builder alert;

    /**
     * Set by onReceivedError; both error dialog buttons do nothing unless it is true.
     */
    private boolean isError = false;
    private String home_url;

    private DialogInterface.OnClickListener cancelAlertListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (isError) { // 네트워크 에러시만 작동한다.
                if (webview.canGoBack()) {
                    // Prefer the cached copy so that going back after a network error can still
                    // show the previous page; onPageFinished sets the mode back to LOAD_NORMAL.
                    webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                    // http,https 구분이 필요할 경우에는 해당 URL을 분석하기 바람.
                    webview.goBack();
                } else {
                    // With no history to return to, cancelling the error closes the viewer.
                    finish();
                }
            }
        }
    };
    private DialogInterface.OnClickListener reloadAlertListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (isError) { // 네트워크 에러시만 작동한다.
                webview.reload();
            }
        }
    };

    WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // Returning true below suppresses the page's own alert, and the page script waits
            // until result.confirm() is called. The dialog is not cancelable, so OK is the only
            // way out and confirm always runs.
            new AlertDialog.Builder(HompyViewer.this)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok,
                            new AlertDialog.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    result.confirm();
                                }
                            })
                    .setCancelable(false)
                    .create()
                    .show();
            return  true;
        }
        @Override
        public void onProgressChanged(WebView view, int progress) {
            // The first progress update of a load hides the logo and shows both bars; the isShown
            // check stops later updates from switching visibility again.
            if (progress > 0 ) {
                if(!progressbar.isShown()){
                    logo.setVisibility(View.GONE);
                    logo_progress.setVisibility(View.VISIBLE);
                    progressbar.setVisibility(View.VISIBLE);
                }
            }

            // At 100 the logo comes back, which also lets taps on it work again, since the click
            // handler ignores taps while logo_progress is shown.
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
            if(v == btn_close){
                finish();
            }else if(v == logo){
                // Tapping the logo reloads the start URL, but only when no page load is in
                // progress.
                if(!logo_progress.isShown()){
                    webview.loadUrl(home_url);
                }
            }
        }
    };

    @SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.webview);
        webview = (WebView) findViewById(R.id.webview1);
        topPanel = (LinearLayout) findViewById(R.id.topPanel);
        logo = (ImageButton)findViewById(R.id.logo);
        logo.setOnClickListener(clickListener);

        btn_close = (ImageButton) findViewById(R.id.btn_close);
        btn_close.setOnClickListener(clickListener);

        logo_progress = (ProgressBar)findViewById(R.id.logo_progress);
        progressbar = (ProgressBar) findViewById(R.id.webview_progressbar);

        alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.error));
        alert.setPositiveButton(getString(R.string.retry), reloadAlertListener);
        alert.setNegativeButton(getString(R.string.cancel), cancelAlertListener);
        alert.setMessage(getString(R.string.error_message_network));

        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
        webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webview.setWebChromeClient(webChromeClient);
        webview.requestFocus();            //터치 이벤트가 webview 내부에서 일어날 수 있도록 포커스를 준다.
        // Page scripts can call setMovieUrl on the object named WebViewer.
        webview.addJavascriptInterface(new AndroidBridge(), "WebViewer");
        webview.setScrollbarFadingEnabled(true);
        webview.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap ficon) {
                String url_type = url.substring(url.length()-4, url.length());
                if(".mp4".equals(url_type)) {
                    view.stopLoading();
                    Common.openMediaPlayer(HompyViewer.this, url);
                }
                super.onPageStarted(view, url, ficon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                webview.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                isError = true;
                if (!isFinishing()) {
                    // Skipped while the activity is finishing, since showing a dialog on a
                    // finishing activity can throw.
                    alert.show();
                }
            }
        });

        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry the start address under the key url; it is also kept for
        // the logo button.
        home_url = bundle.getString("url");
        webview.loadUrl(home_url);
    }

    private class AndroidBridge {
        @JavascriptInterface
        public void setMovieUrl(final String arg) { // must be final
            Handler mHandler = new Handler();
            mHandler.post(new Runnable() {
                public void run() {
                    Common.openMediaPlayer(HompyViewer.this, arg);
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is handled here; other keys get the default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) return super.onKeyDown(keyCode, event);
        // Back steps through WebView history, read from cache as in the error dialog, and closes
        // the activity at the first page. Returning true consumes the key in both cases.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
            webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            webview.goBack();
        } else {
            finish();
        }
        return true;
    }
}
