package com.velbero.podcast.addict.v2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, its host here: launches the manifest's launcher activity through the
 * real Application, prints the texts shown on the screen, writes a PNG of it to target/screen.png, then
 * opens the navigation drawer and prints its rows and counters.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	/** Every visible text of a view tree, in drawing order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	/** Draws the activity's window into a PNG file. */
	public static void screenshot(Activity activity, File file) throws Exception {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	@Test
	public void start() throws Exception {
		Host host = new Host();
		Activity activity = host.launch();
		System.out.println("Started " + activity.getClass().getName() + " in " + activity.getApplication().getClass().getName());
		System.out.println("Title: " + activity.getTitle());
		for (String text : texts(activity.getWindow().getDecorView())) {
			System.out.println("  " + text);
		}
		// the empty library's tutorial page, a web view: its text
		WebView tutorial = (WebView) activity.findViewById(R.id.setupWebView);
		if (tutorial.isShown() && shadowOf(tutorial).getLastLoadDataWithBaseURL() != null) {
			System.out.println("  " + shadowOf(tutorial).getLastLoadDataWithBaseURL().data.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim());
		}
		File png = new File("target/screen.png");
		screenshot(activity, png);
		System.out.println("Screen: " + png.getAbsolutePath());
		// the navigation drawer, opened as a swipe does; its counters fill in from background threads
		((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Thread.sleep(500);
		host.settle();
		System.out.println("Drawer:");
		for (String text : texts(activity.findViewById(R.id.left_drawer))) {
			System.out.println("  " + text);
		}
	}
}
