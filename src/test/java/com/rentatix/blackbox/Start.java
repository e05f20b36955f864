package com.rentatix.blackbox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.rentatix.blackbox.recode.Recorder;
import com.rentatix.blackbox.recode.RecorderHost;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: runs the app the way Android's launcher does, in Robolectric (the host). Robolectric creates
 * GlobalApplication from the manifest, this starts Main with the launcher intent, follows each activity that
 * is started (Main opens Recorder), prints what each screen shows and saves a PNG of it in the build directory.
 * RecorderHost does the device's part: the card, the camera, the GPS with a fix, the bound service, the surface.
 * <pre>
 * mvn -q test -Dtest=Start                                   (the launcher: Main, then Recorder)
 * mvn -q test -Dtest=Start -Dstart.activity=com.rentatix.blackbox.gallery.PhotoListActivity
 * mvn -q test -Dtest=Start -Dstart.activity=... -Dstart.action=ACTION -Dstart.extra=name=value
 * </pre>
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The device and a GPS fix are set before the first activity is built.
		RecorderHost.device(8 * RecorderHost.GB);
		RecorderHost.gps(37.5665, 126.9780, 0f);
		String activity = System.getProperty("start.activity", "com.rentatix.blackbox.Main");
		Intent intent = new Intent(System.getProperty("start.action", Intent.ACTION_MAIN)).setClassName(app, activity);
		// Only the launcher entry gets the launcher category; any class whose name ends in ".Main"
		// counts as it.
		if (activity.endsWith(".Main")) {
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
		}
		String extra = System.getProperty("start.extra");
		// Split at the first '=' only, so "a=b=c" gives name "a" and value "b=c". An extra with no
		// '=' is dropped, and the value is always a String.
		if (extra != null && extra.contains("=")) {
			intent.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
		}
		// At most four screens, so activities that keep starting each other still end the run.
		for (int screen = 1; intent != null && screen <= 4; screen++) {
			// A class that is not an Activity fails here with ClassCastException.
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity shown = Robolectric.buildActivity(type, intent).setup().get();
			if (shown instanceof Recorder) {
				RecorderHost.surfaceUp(RecorderHost.surfaceView((Recorder) shown));
			}
			// the app's loaders (AsyncTask on real threads) and what they post
			ThreadPoolExecutor loaders = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
			RecorderHost.waitFor(() -> loaders.getActiveCount() == 0 && loaders.getQueue().isEmpty());
			show(screen, shown);
			intent = shadowOf(app).getNextStartedActivity();
			// An intent with no component names no class to build, so it is printed and skipped.
			while (intent != null && intent.getComponent() == null) {
				System.out.println("(an outside intent: " + intent + ")");
				intent = shadowOf(app).getNextStartedActivity();
			}
		}
	}

	private static void show(int screen, Activity activity) throws Exception {
		System.out.println("== screen " + screen + ": " + activity.getClass().getName() + " \"" + activity.getTitle() + "\"");
		View root = activity.getWindow().getDecorView();
		print(root, "  ");
		// a dialog showing on the screen: its title, message and buttons
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				System.out.println("  (a dialog:)");
				print(dialog.getWindow().getDecorView(), "    ");
			}
		}
		// A view not yet laid out reports 0, and createBitmap rejects 0, so such a screen is saved
		// as 1x1.
		int width = Math.max(root.getWidth(), 1), height = Math.max(root.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// For example target/start-2-Recorder.png when buildDir is not set.
		File png = new File(System.getProperty("buildDir", "target"), "start-" + screen + "-" + activity.getClass().getSimpleName() + ".png");
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  (saved " + png.getPath() + ", " + width + "x" + height + ")");
	}

	private static void print(View view, String indent) {
		// An invisible or gone view hides its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + "[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
		}
		if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
			System.out.println(indent + "[" + view.getClass().getSimpleName() + "] " + ((AdapterView<?>) view).getAdapter().getCount() + " items");
		}
		// Children print at the same indent, so the output is flat.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
