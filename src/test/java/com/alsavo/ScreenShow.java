/*
 * Builds an intent from system properties, binds a MediaPlayerService instance so binding inside
 * Robolectric resolves, launches the named activity, runs the main looper, then prints the visible
 * texts and draws the decor view into a PNG. The media info is registered and the service bound
 * before the activity is set up, so anything the activity plays or binds during creation finds
 * them.
 */
package com.alsavo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsavo.audiodetail.DDAudioDetailActivity;
import com.alsavo.videoplayer.MediaBean;
import com.alsavo.videoplayer.MediaPlayerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): shows the screen named by -Dscreen, with the extras of -Dextras
 * ("key=value,..."; numbers of up to 9 digits go as int) and, for the audio screen, the song of -Dsong
 * ("URI,TITLE,AUTHOR,DURATION_MS"), prints its texts and saves target/screens/NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenShow {

	@Test
	public void show() throws Exception {
		Class<?> screen = Class.forName(System.getProperty("screen"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		// An empty property splits into one empty string that holds no "=", so no extra is added.
		for (String extra : System.getProperty("extras", "").split(",")) {
			String[] pair = extra.split("=", 2);
			if (pair.length == 2) {
				// Nine digits at most keeps parseInt inside int range: "id=42" goes in as int 42
				// and "id=999999999" still fits, while a ten-digit value or "name=a" goes in as a
				// String.
				if (pair[1].matches("-?\\d{1,9}")) {
					intent.putExtra(pair[0], Integer.parseInt(pair[1]));
				} else {
					intent.putExtra(pair[0], pair[1]);
				}
			}
		}
		// The limit of 4 leaves any further commas in the duration part, which parseInt then
		// rejects; with no song the default "" gives one part and the block is skipped.
		String[] song = System.getProperty("song", "").split(",", 4);
		if (song.length == 4) {
			MediaBean bean = new MediaBean();
			bean.uri = song[0];
			bean.title = song[1];
			bean.author = song[2];
			intent.putExtra(DDAudioDetailActivity.EXTRA_MEDIA_BEAN, bean);
			// Robolectric's MediaPlayer decodes no audio and refuses a source nobody declared.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song[0]),
					new ShadowMediaPlayer.MediaInfo(Integer.parseInt(song[3].trim()), 0));
		}
		MediaPlayerService service = Robolectric.buildService(MediaPlayerService.class).create().get();
		// Any bindService to this component now receives the binder of the created service.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), MediaPlayerService.class), service.onBind(null));
		Activity activity = Robolectric.buildActivity((Class<Activity>) screen, intent).setup().get();
		// Runs the tasks that setup left queued on the main looper, so the texts and picture show
		// the settled screen.
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		System.out.println("Screen " + screen.getName() + " (title: " + activity.getTitle() + ")");
		printTexts(root);
		// The size comes from the laid-out decor view; NATIVE graphics mode lets draw produce real
		// pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + screen.getSimpleName() + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: " + file.getAbsolutePath());
	}

	/**
	 * Depth-first walk that skips a view that is not VISIBLE together with its whole subtree; a
	 * TextView prints its text, or its hint in parentheses when the text is empty, and prints
	 * nothing when both are empty.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String shown = text.getText().length() > 0 ? text.getText().toString()
					: text.getHint() == null ? "" : "(" + text.getHint() + ")";
			if (!shown.isEmpty()) {
				System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
