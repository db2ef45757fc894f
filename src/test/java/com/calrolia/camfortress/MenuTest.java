/*
 * Checks every menu's weapon labels: a tap opens the weapon screen, and a slightly longer drag
 * leaves the menu in place. labels() walks a menu's view tree to gather the label ids, and touch()
 * sends the down and up pair that the other tests also use for taps. A fresh activity is built for
 * each label, since opening a screen replaces the menu.
 */
package com.calrolia.camfortress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	/**
	 * The ten class menus; only Gaben's weapon screen has no snapshot button.
	 */
	static final List<Class<? extends Activity>> MENUS = List.of(Scout.class, Soldier.class,
			Pyro.class, Demoman.class, Heavy.class, Engineer.class, Medic.class, Sniper.class,
			Spy.class, Gaben.class);

	@Before
	public void host() {
		// On a phone Android decodes the sounds; here the host is told they exist
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
	}

	static void touch(View view, float downY, float upY) {
		// Both events sit at x 10; the gap between downY and upY sets how far the finger drags.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, downY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, upY, 0));
	}

	/** The ids of the weapon labels on a menu: its TextViews but the tip and Gaben's ep3. */
	static List<Integer> labels(Activity menu) {
		List<Integer> ids = new ArrayList<Integer>();
		collect(menu.findViewById(android.R.id.content), ids);
		return ids;
	}

	private static void collect(View view, List<Integer> ids) {
		// getResourceEntryName throws for a view with no id, so every TextView on a menu must have
		// one.
		if (view instanceof TextView && view.getId() != R.id.ep3
				&& !view.getResources().getResourceEntryName(view.getId()).endsWith("tip"))
			ids.add(view.getId());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), ids);
	}

	@Test
	public void tapOnEachLabelOpensItsWeaponScreenAndADragKeepsTheMenu() {
		int screens = 0;
		for (Class<? extends Activity> menu : MENUS) {
			for (int id : labels(Robolectric.buildActivity(menu).setup().get())) {
				Activity activity = Robolectric.buildActivity(menu).setup().get();
				View label = activity.findViewById(id);
				String name = label.getResources().getResourceEntryName(id);

				// A 35 px drag keeps the menu, while the 34 px one below opens the screen, so the
				// limit lies between the two.
				touch(label, 100, 135);
				assertNull(name, activity.findViewById(R.id.mainView));
				assertTrue(name, label.isAttachedToWindow());

				touch(label, 100, 134);
				FrameLayout main = (FrameLayout) activity.findViewById(R.id.mainView);
				assertNotNull(name, main);
				// Child 0 is the HUD: a SurfaceView that is not the camera view.
				assertTrue(name, main.getChildAt(0) instanceof SurfaceView
						&& !(main.getChildAt(0) instanceof CustomCameraView));
				assertTrue(name, main.getChildAt(1) instanceof CustomCameraView);
				if (menu == Gaben.class)
					assertEquals(name, 2, main.getChildCount());
				else
					assertTrue(name, main.getChildAt(2) instanceof ImageView);
				screens++;
			}
		}
		// 45 labels across the ten menus; adding or removing a label changes this count.
		assertEquals(45, screens);
	}
}
