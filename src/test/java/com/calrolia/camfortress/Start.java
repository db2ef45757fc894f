package com.calrolia.camfortress;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.calrolia.camfortress.host.MediaProvider;

import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileOutputStream;
import java.nio.file.Paths;

/**
 * The start example: mvn -q test -Dtest=Start -Dactivity=Scout opens that screen under
 * Robolectric, prints the words on it and saves it as target/Scout.png. The phone's storage is
 * target/sdcard, so ImageGallery lists the pictures in target/sdcard/Cam Fortress.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// The host's part: on a phone Android decodes the sounds
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
		// and keeps the media store, which a scan fills
		ShadowEnvironment.setExternalStorageDirectory(Paths.get("target/sdcard").toAbsolutePath());
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		// Defaults to Scout; the name must be an Activity class in this package
		String name = System.getProperty("activity", "Scout");
		Activity activity = Robolectric.buildActivity(
				Class.forName("com.calrolia.camfortress." + name).asSubclass(Activity.class))
				.setup().get();
		// The decor view holds the whole window, so the picture shows everything on screen
		View root = activity.getWindow().getDecorView();
		print(root);
		// Sized from the window as setup() laid it out
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		// The stream is closed even when compress fails
		try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved target/" + name + ".png");
	}

	/**
	 * Depth first, so the words print in layout order
	 */
	private static void print(View view) {
		if (view instanceof TextView)
			System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
