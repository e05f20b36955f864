package com.rentatix.blackbox.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.rentatix.blackbox.R;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

/** The web page viewer shows the page of its extra "url", with its progress and its retry dialog; its script plays clips. */
@RunWith(RobolectricTestRunner.class)
public class HompyViewerTest {

	@Test
	public void showsThePageOfItsUrlWithProgressAndRetry() throws Exception {
		// The clients are called by hand below; no page is fetched from this url.
		String url = "http://localhost/help/index.html";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HompyViewer.class).putExtra("url", url);
		HompyViewer viewer = Robolectric.buildActivity(HompyViewer.class, intent).setup().get();

		WebView webview = (WebView) viewer.findViewById(R.id.webview1);
		ShadowWebView shadow = shadowOf(webview);
		assertEquals(url, shadow.getLastLoadedUrl());

		ProgressBar progress = (ProgressBar) viewer.findViewById(R.id.webview_progressbar);
		// Progress 100 ends the load: bar hidden, logo shown.
		shadow.getWebChromeClient().onProgressChanged(webview, 100);
		assertEquals(View.GONE, progress.getVisibility());
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.logo).getVisibility());
		// the next page: the progress bar comes back in place of the logo
		shadow.getWebChromeClient().onProgressChanged(webview, 40);
		assertEquals(View.VISIBLE, progress.getVisibility());
		assertEquals(40, progress.getProgress());
		assertEquals(View.GONE, viewer.findViewById(R.id.logo).getVisibility());

		// a network error asks to retry; retry loads the page again
		shadow.getWebViewClient().onReceivedError(webview, -2, "host lookup", url);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Retry goes through reload().
		assertEquals(1, shadow.getReloadInvocations());

		// the page's script calls the bridge, which must be marked for it, to play a clip
		Object bridge = shadow.getJavascriptInterface("WebViewer");
		// Declared on the bridge's own class; setAccessible lets the call through even if that
		// class is not public.
		Method setMovieUrl = bridge.getClass().getDeclaredMethod("setMovieUrl", String.class);
		// Without @JavascriptInterface the WebView does not expose the method to the page's
		// script.
		assertTrue(setMovieUrl.isAnnotationPresent(JavascriptInterface.class));
		setMovieUrl.setAccessible(true);
		setMovieUrl.invoke(bridge, "http://localhost/help/clip.mp4");
		// The start is looked for only after the main looper runs what the call posted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://localhost/help/clip.mp4", String.valueOf(shadowOf(viewer).getNextStartedActivity().getData()));

		// a volume key is left to the system and the page stays; back closes it
		assertFalse(viewer.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertFalse(viewer.isFinishing());
		assertTrue(viewer.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(viewer.isFinishing());
	}
}
