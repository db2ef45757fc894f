/*
 * Checks snapshots and the gallery end to end under Robolectric, with native graphics so that
 * saved JPEGs and thumbnails decode to real pixels. snapshot() goes from the Scout menu to a saved
 * file, and the checks then read colours with near(), telling the gun's idle frame from the melee
 * one and both from the photo's wall colour. The gallery tests depend on the files snapshot()
 * leaves in external storage and on the media provider registered before each test.
 */
package com.calrolia.camfortress;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrolia.camfortress.host.MediaProvider;
import com.calrolia.camfortress.host.ShadowPictureCamera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;

/** Snapshots from the weapon screens, and the gallery that lists, opens, shares and deletes them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {

	@Before
	public void host() {
		// Every sound is reported as 150 ms long and ready at once, so the HUDs'
		// MediaPlayer.create calls succeed.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
		// The gallery queries the media store through this provider, under the "media" authority.
		Robolectric.setupContentProvider(MediaProvider.class, "media");
	}

	/** Opens the weapon, gives the camera view its surface and clicks the snapshot button. */
	static File snapshot(int label) {
		Activity scout = Robolectric.buildActivity(Scout.class).setup().get();
		// Down and up at the same y is a tap; MenuTest shows that a 35 px drag leaves the menu in
		// place.
		MenuTest.touch(scout.findViewById(label), 100, 100);
		FrameLayout main = (FrameLayout) scout.findViewById(R.id.mainView);
		// Children of mainView: 0 is the HUD, 1 the camera view, 2 the snapshot button.
		CustomCameraView camera = (CustomCameraView) main.getChildAt(1);
		SurfaceHolder holder = camera.getHolder();
		// No real surface exists here, so the camera view's callbacks are called by hand, which
		// opens the camera and starts its preview.
		for (SurfaceHolder.Callback c : shadowOf(camera).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(holder);
			c.surfaceChanged(holder, 0, 320, 470);
		}
		main.getChildAt(2).performClick();
		File folder = new File(Environment.getExternalStorageDirectory() + "/Cam Fortress/");
		// Files are named after the weapon plus milliseconds, so the bat's file matches scout
		// followed by digits and the scattergun's matches scoutscattergun followed by digits; the
		// first match in listing order is returned.
		for (File picture : folder.listFiles())
			if (picture.getName().matches(label == R.id.bat ? "scout\\d+\\.jpg" : "scoutscattergun\\d+\\.jpg"))
				return picture;
		throw new AssertionError("no picture saved");
	}

	static boolean near(int colour, int expected) {
		// Each channel may differ by up to 23, so JPEG artefacts still count as the same colour.
		return Math.abs(Color.red(colour) - Color.red(expected)) < 24
				&& Math.abs(Color.green(colour) - Color.green(expected)) < 24
				&& Math.abs(Color.blue(colour) - Color.blue(expected)) < 24;
	}

	/** The idle frames' shape is blue; the gun's lies at the right, the melee weapon's in the middle. */
	static boolean showsGun(Bitmap picture) {
		// On the 1280 px wide photo this samples x 1100.
		return near(picture.getPixel(picture.getWidth() * 86 / 100, picture.getHeight() * 83 / 100),
				0xFF2F6BFF);
	}

	static Bitmap thumbnail(View cell) {
		return ((BitmapDrawable) ((ImageView) cell).getDrawable()).getBitmap();
	}

	@Test
	public void snapshotSavesThePhotoWithTheWeaponsIdleFrameOverIt() {
		Bitmap gun = BitmapFactory.decodeFile(snapshot(R.id.scattergun).getPath());
		// The overlay is scaled to the photo, so the saved width stays the camera's 1280.
		assertEquals(1280, gun.getWidth());
		assertTrue(showsGun(gun));
		// Point (100, 100) shows the photo where the idle frame is transparent.
		assertTrue(near(gun.getPixel(100, 100), ShadowPictureCamera.WALL));

		Bitmap bat = BitmapFactory.decodeFile(snapshot(R.id.bat).getPath());
		assertTrue(near(bat.getPixel(640, 600), 0xFF2F6BFF));
		// The melee frame's blue lies in the centre, not at the gun's spot.
		assertFalse(showsGun(bat));
		assertTrue(near(bat.getPixel(100, 100), ShadowPictureCamera.WALL));
	}

	@Test
	public void galleryWithNoPicturesSaysSo() {
		Activity gallery = Robolectric.buildActivity(ImageGallery.class).setup().get();
		assertEquals("You haven't taken any screenshots yet!",
				((TextView) gallery.findViewById(R.id.tip)).getText().toString());
		assertEquals(0, ((GridView) gallery.findViewById(R.id.gridview)).getCount());
		// The scan is asked of the scanner: apps may not send the system's ACTION_MEDIA_MOUNTED
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			assertNotEquals(Intent.ACTION_MEDIA_MOUNTED, sent.getAction());
	}

	@Test
	public void galleryListsOpensSharesAndDeletesThePictures() {
		snapshot(R.id.scattergun);
		snapshot(R.id.bat);
		Activity gallery = Robolectric.buildActivity(ImageGallery.class).setup().get();
		GridView grid = (GridView) gallery.findViewById(R.id.gridview);
		assertEquals(2, grid.getCount());
		assertTrue(((TextView) gallery.findViewById(R.id.tip)).getText().toString().startsWith("Tap a thumbnail"));

		// A tap opens the picture at that position
		File[] shown = new File[2];
		for (int position = 0; position < 2; position++) {
			grid.performItemClick(grid.getChildAt(position), position, position);
			Intent view = shadowOf(gallery).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals("image/*", view.getType());
			assertEquals("file", view.getData().getScheme());
			shown[position] = new File(view.getData().getPath());
			// The thumbnail at a position and the file that its tap opens must be the same
			// picture.
			assertEquals(shown[position].getName().startsWith("scoutscattergun"),
					showsGun(thumbnail(grid.getChildAt(position))));
		}
		assertTrue(shown[0].exists() && shown[1].exists() && !shown[0].equals(shown[1]));

		// After a tap, a new cell and a recycled one show the thumbnail of their own position
		ImageGallery.ImageAdapter adapter = (ImageGallery.ImageAdapter) grid.getAdapter();
		for (int position = 0; position < 2; position++) {
			boolean gun = shown[position].getName().startsWith("scoutscattergun");
			assertEquals(gun, showsGun(thumbnail(adapter.getView(position, null, grid))));
			// Passing the other position's view as convertView checks that a recycled cell is
			// bound again to its new position.
			View other = adapter.getView(1 - position, null, grid);
			assertEquals(gun, showsGun(thumbnail(adapter.getView(position, other, grid))));
		}

		// A long press offers Open, Share and Delete
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
		AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
		assertArrayEquals(new CharSequence[] { "Open", "Share", "Delete" },
				shadowOf(options).getItems());
		// Item 1 is Share; the chooser wraps the ACTION_SEND intent in EXTRA_INTENT.
		shadowOf(options).clickOnItem(1);
		Intent chooser = shadowOf(gallery).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(Uri.parse("file://" + shown[0].getPath()),
				share.getParcelableExtra(Intent.EXTRA_STREAM));

		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
		// Item 2 deletes the file, after which the gallery finishes and starts itself again;
		// building an activity from that intent shows the one picture left.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertFalse(shown[0].exists());
		assertTrue(gallery.isFinishing());
		Intent again = shadowOf(gallery).getNextStartedActivity();
		Activity reopened = Robolectric.buildActivity(ImageGallery.class, again).setup().get();
		assertEquals(1, ((GridView) reopened.findViewById(R.id.gridview)).getCount());
	}
}
