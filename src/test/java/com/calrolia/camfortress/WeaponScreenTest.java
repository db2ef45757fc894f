/*
 * Opens each kind of weapon screen from its menu and checks ammo, animation frames and sounds.
 * open() taps a menu label and hands the HUD its surface by calling its callbacks, and
 * stopDrawing() destroys that surface again after each test. The HUDs draw and count on their own
 * threads, so the tests poll real time with await() and watch(), up to 15 s, and read private
 * state by reflection: the players held in the view's audThread and the draw thread's idle flag.
 * Sound completion follows the main looper's clock, which soundsEnd() advances.
 */
package com.calrolia.camfortress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.calrolia.camfortress.host.MediaProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;

/** Each HUD kind, opened from its menu and touched the way its activity wires it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeaponScreenTest {

	/**
	 * Kept so that stopDrawing() can reach the last HUD opened.
	 */
	Activity activity;
	SurfaceView hud;

	@Before
	public void host() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
	}

	/** Taps the label on the menu, then gives the HUD its surface as the host would. */
	@SuppressWarnings("unchecked")
	<T extends SurfaceView> T open(Class<? extends Activity> menu, int label) {
		activity = Robolectric.buildActivity(menu).setup().get();
		MenuTest.touch(activity.findViewById(label), 100, 100);
		// Runs the work posted on the main thread before mainView is read.
		idle();
		hud = (SurfaceView) ((FrameLayout) activity.findViewById(R.id.mainView)).getChildAt(0);
		giveSurface();
		return (T) hud;
	}

	void giveSurface() {
		SurfaceHolder holder = hud.getHolder();
		for (SurfaceHolder.Callback callback : shadowOf(hud).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
			// The HUD draws for 320 x 470; the Gaben check reads pixel (300, 460) of this surface.
			callback.surfaceChanged(holder, PixelFormat.TRANSPARENT, 320, 470);
		}
	}

	/** The host takes the surface away and gives it back, as when the app leaves and returns. */
	void surfaceComesBack() {
		stopDrawing();
		// The old surface is destroyed first and then given again, as the host does.
		giveSurface();
	}

	@After
	public void stopDrawing() {
		// hud is null when a test never called open().
		if (hud != null)
			for (SurfaceHolder.Callback c : shadowOf(hud).getFakeSurfaceHolder().getCallbacks())
				c.surfaceDestroyed(hud.getHolder());
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the sounds that play run to their end, as time passing on a phone would. */
	static void soundsEnd() {
		// Each player reports 150 ms, so one second of looper time lets any playing sound
		// complete.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	void touch(int action, float x, float y) {
		// Sent to the activity, which routes it to the HUD the way it wires touches; then the main
		// looper is run.
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
		idle();
	}

	void tap() {
		touch(MotionEvent.ACTION_DOWN, 200, 300);
		touch(MotionEvent.ACTION_UP, 200, 300);
	}

	/** A press and a drag of 250 px down, still held. */
	void dragDown() {
		touch(MotionEvent.ACTION_DOWN, 200, 50);
		touch(MotionEvent.ACTION_MOVE, 200, 300);
	}

	static Object field(Object owner, String name) {
		try {
			// getDeclaredField sees only the object's own class, so each field read here must be
			// declared there and not in a superclass.
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static MediaPlayer player(SurfaceView view, String name) {
		return (MediaPlayer) field(field(view, "audThread"), name);
	}

	static boolean idle(SurfaceView view) {
		return (Boolean) field(field(view, "thread"), "idle");
	}

	static void await(BooleanSupplier condition) throws InterruptedException {
		// Polls once a millisecond and fails after 15 seconds.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(1);
		}
	}

	/** The values a counter takes, in order, until the condition holds. */
	static List<Integer> watch(IntSupplier value, BooleanSupplier until) throws InterruptedException {
		List<Integer> seen = new ArrayList<Integer>();
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// The condition is read before the value, so the last value kept was taken once the
			// condition already held.
			boolean done = until.getAsBoolean();
			int v = value.getAsInt();
			// Only changes are kept: reads of 0, 0, 1, 1, 2 give [0, 1, 2].
			if (seen.isEmpty() || seen.get(seen.size() - 1) != v)
				seen.add(v);
			if (done)
				return seen;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(1);
		}
	}

	@Test
	public void gunSpendsARoundATapThenReloadsOneRoundAPass() throws Exception {
		GunView gun = open(Scout.class, R.id.scattergun);
		// The scattergun starts with six rounds; each tap spends one, leaving 5 down to 1.
		for (int left = 5; left > 0; left--) {
			tap();
			await(() -> idle(gun));
			assertEquals(left, gun.currentAmmo);
		}
		tap();
		// The sixth tap empties it and starts the reload, whose sound plays on the crit player.
		await(() -> gun.thread.reload);
		await(player(gun, "crit")::isPlaying);
		// The reload adds one round a pass, so every count from 0 to 6 is seen.
		assertEquals(List.of(0, 1, 2, 3, 4, 5, 6), watch(() -> gun.currentAmmo, () -> idle(gun)));
		assertFalse(gun.thread.reload);
	}

	@Test
	public void instantReloadFillsTheMagazineInOnePass() throws Exception {
		GunView gun = open(Scout.class, R.id.forceanature);
		tap();
		await(() -> idle(gun));
		tap();
		await(() -> gun.thread.reload);
		// Two taps empty its two rounds; the reload goes from 0 straight to 2.
		assertEquals(List.of(0, 2), watch(() -> gun.currentAmmo, () -> idle(gun)));
	}

	@Test
	public void scopeShowsOnADragAndItsReleaseFiresFromFrameFive() throws Exception {
		GunView rifle = open(Sniper.class, R.id.sniperrifle);
		MediaPlayer shot = player(rifle, "mp");
		dragDown();
		// While held, the scope shows but nothing fires: frame 0, all 25 rounds and a silent shot
		// sound.
		Thread.sleep(200);
		assertTrue(rifle.thread.special);
		assertFalse(idle(rifle));
		assertEquals(0, rifle.thread.currentFireFrame);
		assertEquals(25, rifle.currentAmmo);
		assertFalse(shot.isPlaying());

		touch(MotionEvent.ACTION_UP, 200, 300);
		// Release fires at once, from fire frame 5 or later, with the shot sound, and spends one
		// round.
		assertTrue(rifle.thread.currentFireFrame >= 5);
		assertTrue(shot.isPlaying());
		await(() -> idle(rifle));
		assertEquals(24, rifle.currentAmmo);

		// A plain tap also fires a round.
		tap();
		await(() -> idle(rifle));
		assertEquals(23, rifle.currentAmmo);
	}

	@Test
	public void meleeSwingsAndSometimesCritsButTheGunslingerNever() throws Exception {
		MeleeView shovel = open(Soldier.class, R.id.shovel);
		MediaPlayer swingSound = player(shovel, "mp");
		MediaPlayer critSound = player(shovel, "crit");
		boolean swung = false, critted = false;
		// Crits are random, so up to 80 swings are tried until both kinds have been seen.
		for (int i = 0; i < 80 && !(swung && critted); i++) {
			// Lets the last swing's sound end, so that isPlaying below reflects only this swing.
			soundsEnd();
			tap();
			// Highest attack and crit frames seen during the swing; an array because the lambda
			// may change only its contents.
			int[] most = new int[2];
			await(() -> {
				most[0] = Math.max(most[0], shovel.thread.currentAttackFrame);
				most[1] = Math.max(most[1], shovel.thread.currentCritFrame);
				return idle(shovel);
			});
			// A crit plays only crit frames and the crit sound; a plain swing plays only attack
			// frames and the swing sound.
			if ((Boolean) field(shovel.thread, "isCrit")) {
				critted = true;
				assertTrue(critSound.isPlaying() && most[1] > 0 && most[0] == 0);
			} else {
				swung = true;
				assertTrue(swingSound.isPlaying() && most[0] > 0 && most[1] == 0);
				assertFalse(critSound.isPlaying());
			}
		}
		assertTrue(swung && critted);
		// Ends the shovel's drawing before open() replaces hud.
		stopDrawing();

		MeleeView gunslinger = open(Engineer.class, R.id.gunslinger);
		// Twenty swings with the gunslinger, and none may crit.
		for (int i = 0; i < 20; i++) {
			tap();
			await(() -> idle(gunslinger));
			assertFalse((Boolean) field(gunslinger.thread, "isCrit"));
		}
		assertFalse(player(gunslinger, "crit").isPlaying());
	}

	/** The minigun's fire frame and ammo, read while its draw thread sleeps between two frames. */
	static int[] between(HeavyGunView minigun) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// The thread is TIMED_WAITING both before and after the reads, and the frame is
			// unchanged, so frame and ammo were read inside one sleep and not while a frame was
			// being drawn.
			Thread.State before = minigun.thread.getState();
			int frame = minigun.thread.currentFireFrame;
			int ammo = minigun.currentAmmo;
			if (before == Thread.State.TIMED_WAITING && frame == minigun.thread.currentFireFrame
					&& minigun.thread.getState() == Thread.State.TIMED_WAITING)
				return new int[] { frame, ammo };
		}
	}

	@Test
	public void heavyGunSpinsUpFiresWhileHeldAndSpinsDownOnRelease() throws Exception {
		HeavyGunView minigun = open(Heavy.class, R.id.minigun);
		MediaPlayer fire = player(minigun, "mp");
		touch(MotionEvent.ACTION_DOWN, 200, 300);
		// Pressing starts the spin-up sound on the crit player before any round is spent.
		await(player(minigun, "crit")::isPlaying);
		assertEquals(200, minigun.currentAmmo);
		await(() -> minigun.currentAmmo < 190);
		assertTrue(fire.isPlaying() && fire.isLooping());
		// After fire frame f (1 to 10) of a cycle, frames 0, 3, 6 and 9 have spent a round each
		int[] state;
		while ((state = between(minigun))[0] != 1)
			;
		// By frame 1, frame 0 has already spent a round, hence the +1: with 180 rounds at frame 1,
		// cycleStart is 181.
		int cycleStart = state[1] + 1, frame = 1;
		// Reads this cycle's frames until the number drops, which means the next cycle has begun.
		while ((state = between(minigun))[0] >= frame) {
			frame = state[0];
			// With cycleStart 181, frames 1 to 3 read 180, 4 to 6 read 179, 7 to 9 read 178 and
			// frame 10 reads 177.
			assertEquals(cycleStart - (frame + 2) / 3, state[1]);
		}
		// The next cycle starts four rounds lower: at its frame 1, 181 - 4 - 1 = 176.
		assertEquals(cycleStart - 4 - (state[0] + 2) / 3, state[1]);

		touch(MotionEvent.ACTION_UP, 200, 300);
		await(() -> minigun.thread.idle);
		// Release spins down on the mp2 player and stops the looping fire sound.
		assertTrue(player(minigun, "mp2").isPlaying());
		assertFalse(fire.isPlaying() || fire.isLooping());
		int left = minigun.currentAmmo;
		Thread.sleep(100);
		// No round is spent after release.
		assertEquals(left, minigun.currentAmmo);
	}

	@Test
	public void medicGunFiresWhileHeldUntilEmptyThenReloads() throws Exception {
		MedicGunView syringe = open(Medic.class, R.id.syringe);
		MediaPlayer fire = player(syringe, "mp");
		touch(MotionEvent.ACTION_DOWN, 200, 300);
		// Held down, it fires until empty and then reloads by itself.
		await(() -> syringe.thread.reload);
		assertEquals(0, syringe.currentAmmo);
		await(player(syringe, "crit")::isPlaying);
		// The reload sound plays on the crit player while the fire sound is silent.
		assertFalse(fire.isPlaying());
		await(() -> syringe.currentAmmo == 40);
		// The magazine is full again only once the reload frame has reached 15 or more.
		assertTrue(syringe.thread.currentReloadFrame >= 15);
		await(() -> syringe.thread.idle);
		// Released only after the reload ends, so the next press starts a fresh burst.
		touch(MotionEvent.ACTION_UP, 200, 300);

		touch(MotionEvent.ACTION_DOWN, 200, 300);
		await(() -> syringe.currentAmmo < 40);
		touch(MotionEvent.ACTION_UP, 200, 300);
		// Release makes it idle at once, with rounds still left.
		assertTrue(syringe.thread.idle);
		// Lets any frame being drawn finish before the count is read.
		Thread.sleep(50);
		int left = syringe.currentAmmo;
		Thread.sleep(100);
		assertEquals(left, syringe.currentAmmo);
		assertTrue(left > 0);
		assertFalse(fire.isLooping());
	}

	@Test
	public void spyKnifeSwingsOnATapAndStabsAfterADragDown() throws Exception {
		SpyKnifeView knife = open(Spy.class, R.id.knife);
		tap();
		await(() -> idle(knife));
		// A tap swings with the normal sound.
		assertTrue(player(knife, "mp").isPlaying());

		MediaPlayer stab = player(knife, "crit");
		dragDown();
		Thread.sleep(100);
		// After the drag, the backstab waits at frame 0 with its sound silent until release.
		assertTrue(knife.thread.isBS);
		assertFalse(idle(knife));
		assertEquals(0, knife.thread.currentBSAttackFrame);
		assertFalse(stab.isPlaying());

		touch(MotionEvent.ACTION_UP, 200, 300);
		List<Integer> frames = watch(() -> knife.thread.currentBSAttackFrame, () -> idle(knife));
		// Three or more distinct frames show that the stab animates before going idle.
		assertTrue(frames.size() > 2);
		assertTrue(stab.isPlaying());
		assertFalse(knife.thread.isBS);
	}

	@Test
	public void gabenPlaysWhereTouchedAndEp3ShowsTheError() throws Exception {
		GabeView gabe = open(Gaben.class, R.id.gabegun);
		// Gaben's screen holds the HUD and the camera view only, with no snapshot button.
		assertEquals(2, ((FrameLayout) activity.findViewById(R.id.mainView)).getChildCount());
		MediaPlayer sound = player(gabe, "mp");
		touch(MotionEvent.ACTION_DOWN, 150, 250);
		await(sound::isPlaying);
		// The HUD keeps the touch point.
		assertEquals(150, gabe.x);
		assertEquals(250, gabe.y);
		touch(MotionEvent.ACTION_UP, 150, 250);
		// On the 320 px display the overlay, scaled to 320 x 240, shows its box at the bottom right
		await(() -> {
			// Read by reflection from the fake holder; the null check covers polls made before it
			// holds a bitmap.
			Bitmap surface = (Bitmap) field(shadowOf(gabe).getFakeSurfaceHolder(), "surface");
			return surface != null && GalleryTest.near(surface.getPixel(300, 460), 0xFF7A1F1F);
		});

		Activity menu = Robolectric.buildActivity(Gaben.class).setup().get();
		// Tapping ep3 on the menu shows an error dialog instead of opening a weapon.
		MenuTest.touch(menu.findViewById(R.id.ep3), 100, 100);
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(error.isShowing());
		assertEquals("hl2.exe has stopped working", shadowOf(error).getMessage().toString());
	}

	@Test
	public void everyHudDrawsAndSoundsAgainWhenItsSurfaceComesBack() throws Exception {
		// Each HUD kind must draw, count and sound again after losing and regaining its surface.
		GunView gun = open(Scout.class, R.id.scattergun);
		surfaceComesBack();
		tap();
		await(() -> idle(gun) && gun.currentAmmo == 5);
		assertTrue(player(gun, "mp").isPlaying());
		stopDrawing();

		MeleeView shovel = open(Soldier.class, R.id.shovel);
		surfaceComesBack();
		tap();
		await(() -> player(shovel, "mp").isPlaying() || player(shovel, "crit").isPlaying());
		stopDrawing();

		SpyKnifeView knife = open(Spy.class, R.id.knife);
		surfaceComesBack();
		tap();
		await(player(knife, "mp")::isPlaying);
		stopDrawing();

		HeavyGunView minigun = open(Heavy.class, R.id.minigun);
		surfaceComesBack();
		touch(MotionEvent.ACTION_DOWN, 200, 300);
		await(() -> minigun.currentAmmo < 200 && player(minigun, "mp").isPlaying());
		touch(MotionEvent.ACTION_UP, 200, 300);
		stopDrawing();

		MedicGunView syringe = open(Medic.class, R.id.syringe);
		surfaceComesBack();
		touch(MotionEvent.ACTION_DOWN, 200, 300);
		await(() -> syringe.currentAmmo < 40 && player(syringe, "mp").isPlaying());
		touch(MotionEvent.ACTION_UP, 200, 300);
		stopDrawing();

		GabeView gabe = open(Gaben.class, R.id.gabegun);
		surfaceComesBack();
		touch(MotionEvent.ACTION_DOWN, 150, 250);
		await(player(gabe, "mp")::isPlaying);
	}

	@Test
	public void keysOnEveryMenuSetTheMusicVolumeAndBackFinishes() {
		// The gallery lists what the media store holds
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		List<Class<? extends Activity>> menus = new ArrayList<>(MenuTest.MENUS);
		menus.add(ImageGallery.class);
		for (Class<? extends Activity> menu : menus) {
			Activity a = Robolectric.buildActivity(menu).setup().get();
			AudioManager audio = a.getSystemService(AudioManager.class);
			// Starting at 3 leaves room for one step up and one step down.
			int volume = 3;
			audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
			// The volume keys change the music stream by one step on every menu and on the
			// gallery.
			assertEquals(menu.getName(), volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
			assertEquals(menu.getName(), volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertTrue(menu.getName(), a.isFinishing());
		}
	}

	@Test
	@Config(qualifiers = "w900dp-h500dp-land")
	public void onAWideScreenGunsAnimateAndAShotSpendsOneRound() throws Exception {
		GunView gun = open(Scout.class, R.id.scattergun);
		// The 900 dp landscape screen is at least 800 px wide.
		assertTrue(activity.getWindowManager().getDefaultDisplay().getWidth() >= 800);
		await(() -> gun.thread.currentIdleFrame > 0);
		tap();
		await(() -> idle(gun));
		// One tap spends one of six rounds on the wide screen too.
		assertEquals(5, gun.currentAmmo);
		stopDrawing();

		MedicGunView syringe = open(Medic.class, R.id.syringe);
		// The MedicGunView idle animation also runs there.
		await(() -> syringe.thread.currentIdleFrame > 0);
	}
}
