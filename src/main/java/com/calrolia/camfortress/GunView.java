/*
 * Draws an animated weapon with an ammo counter on a SurfaceView, from numbered GIF frames read
 * out of the assets. The constructor loads idle, fire, reload and optional special frames,
 * stretching them to the display size on displays under 800 pixels wide, and picks the counter
 * text size from the display width. The inner DrawThread loops while _run is set, picking each
 * pass from its idle, reload and special flags which frame list to draw, then sleeping sleepTime
 * milliseconds. shoot, doSpecial and endSpecial switch those flags from other code, firing takes
 * one round off the count and starts sounds through the AudioThread, and reloading adds rounds at
 * a chosen frame. surfaceCreated starts the draw loop and surfaceDestroyed stops it and waits for
 * it to end.
 */
package com.calrolia.camfortress;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class GunView extends SurfaceView implements SurfaceHolder.Callback {

	// Animation
	private InputStream is = null;
	/**
	 * Frame lists are filled from index 1 up to one below the count given, so a count of 5 loads
	 * four frames.
	 */
	ArrayList<Bitmap> idleFrames = new ArrayList<Bitmap>();
	ArrayList<Bitmap> fireFrames = new ArrayList<Bitmap>();
	ArrayList<Bitmap> reloadFrames = new ArrayList<Bitmap>();
	ArrayList<Bitmap> specialFrames = new ArrayList<Bitmap>();
	Paint p = new Paint();
	private AssetManager mgr;

	// Thread
	protected DrawThread thread;
	// Thread that plays the firing audio
	protected AudioThread audThread;

	// Animation Speed
	int sleepTime;

	// Weapon info
	int currentAmmo;
	/**
	 * The full load that a reload fills up to, set from ammoOnReload; the count also starts at
	 * this value.
	 */
	int maxAmmo;

	// Reload instantly or one bullet at a time?
	private Boolean instantReload;

	// Weapon Special
	private Boolean hasSpecial;

	Context ctx;

	Display display;
	// Holds the scaled font size
	int scaledSize;

	Bitmap b;

	private Bitmap mBitmap;

	/**
	 * Shared by the view and its draw thread and written from other threads, so volatile makes the
	 * loop see a stop at once.
	 */
	private volatile Boolean _run;

	// Holds ammo container image
	private Bitmap ammoContainer;

	Typeface tf;

	// Offset for the ammo text, for when the ammo is at least 20
	int ammoOffset;

	/**
	 * Each frame count passed in is one more than the frames loaded; delay is the milliseconds
	 * between frames, reloadaud becomes the AudioThread crit sound, played at the start of each
	 * reload animation, and reloadAllAmmo chooses a full reload over one round per reload pass.
	 */
	public GunView(Context context, AttributeSet attrs, int[] taunts,
			int maxIdle, int maxFire, int maxReload, int fireaud,
			int reloadaud, int ammoOnReload, Typeface tf2font, String gun,
			int delay, Boolean reloadAllAmmo, Boolean canSpecial,
			int numSpecial) {
		super(context, attrs);

		mgr = context.getAssets();

		getHolder().addCallback(this);

		thread = new DrawThread(getHolder());
		audThread = new AudioThread(context, fireaud, taunts);
		audThread.setCritSound(reloadaud);

		sleepTime = delay;
		currentAmmo = ammoOnReload;
		maxAmmo = ammoOnReload;

		instantReload = reloadAllAmmo;

		hasSpecial = canSpecial;

		ctx = context;

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = wm.getDefaultDisplay();

		// Width decides the text size: 320 pixels wide uses the small size, 480 the medium size,
		// and 720 or more the regular size.
		if (display.getWidth() >= 400 && display.getWidth() < 700)
			scaledSize = getResources().getDimensionPixelSize(
					R.dimen.mediumScreenAmmoSize);
		else if (display.getWidth() < 400)
			scaledSize = getResources().getDimensionPixelSize(
					R.dimen.smallScreenAmmoSize);
		else
			scaledSize = getResources().getDimensionPixelSize(R.dimen.ammoSize);

		try {
			is = mgr.open("ammo.png");
		} catch (IOException e1) {
			// If opening fails, the stream keeps its earlier value and that is what gets decoded.
			e1.printStackTrace();
		}

		b = BitmapFactory.decodeStream(is);

		// Below 800 pixels wide, every image is stretched to the full display size; at 800 or
		// wider frames keep their decoded size. An image of the display's own size comes back
		// from scaling as it is, and is kept.
		if (display.getWidth() < 800) {
			ammoContainer = Bitmap.createScaledBitmap(b, display.getWidth(),
					display.getHeight(), false);
			if (ammoContainer != b)
				b.recycle();
			b = null;
		} else {
			ammoContainer = b;
		}

		tf = tf2font;
		p.setTypeface(tf);

		p.setColor(Color.WHITE);
		p.setAntiAlias(true);
		p.setTextSize(scaledSize);

		try {
			// For example, maxIdle 5 reads idle1 to idle4 from the folder guns/<gun>idle/.
			for (int i = 1; i < maxIdle; i++) {
				try {
					is = mgr.open("guns/" + gun + "idle/" + gun + "idle" + i
							+ ".gif");
				} catch (IOException e) {
					e.printStackTrace();
				}
				Bitmap orig = BitmapFactory.decodeStream(is);
				if (display.getWidth() < 800) {
					b = Bitmap.createScaledBitmap(orig, display.getWidth(),
							display.getHeight(), false);
					if (b != orig)
						orig.recycle();
					idleFrames.add(b);
				} else
					idleFrames.add(orig);
			}

			for (int i = 1; i < maxFire; i++) {
				try {
					is = mgr.open("guns/" + gun + "fire/" + gun + "fire" + i
							+ ".gif");
				} catch (IOException e) {
					e.printStackTrace();
				}
				Bitmap orig = BitmapFactory.decodeStream(is);
				if (display.getWidth() < 800) {
					b = Bitmap.createScaledBitmap(orig, display.getWidth(),
							display.getHeight(), false);
					if (b != orig)
						orig.recycle();
					fireFrames.add(b);
				} else
					fireFrames.add(orig);
			}

			for (int i = 1; i < maxReload; i++) {
				try {
					is = mgr.open("guns/" + gun + "reload/" + gun + "reload"
							+ i + ".gif");
				} catch (IOException e) {
					e.printStackTrace();
				}
				Bitmap orig = BitmapFactory.decodeStream(is);
				if (display.getWidth() < 800) {
					b = Bitmap.createScaledBitmap(orig, display.getWidth(),
							display.getHeight(), false);
					if (b != orig)
						orig.recycle();
					reloadFrames.add(b);
				} else
					reloadFrames.add(orig);
			}

			// Special frames are stretched to the display size at any width, unlike the other
			// three lists.
			if (hasSpecial) {
				for (int i = 1; i < numSpecial; i++) {
					try {
						is = mgr.open("guns/" + gun + "special/" + gun
								+ "special" + i + ".gif");
					} catch (IOException e) {
						e.printStackTrace();
					}
					b = BitmapFactory.decodeStream(is);
					b = Bitmap.createScaledBitmap(b, display.getWidth(),
							display.getHeight(), false);
					specialFrames.add(b);
				}
			}
		} catch (OutOfMemoryError ex) {
			Toast.makeText(ctx,
					"Ran out of memory trying to load the weapon animation",
					Toast.LENGTH_LONG).show();
		}

		System.gc();

		// Two-digit counts move the text left: with 25 rounds it shifts 20 pixels on a 480-pixel
		// display and 40 on an 800-pixel one.
		if (display.getWidth() < 800) {
			if (currentAmmo >= 20)
				ammoOffset = 20;
			else
				ammoOffset = 0;
		} else {
			if (currentAmmo >= 20)
				ammoOffset = 40;
			else
				ammoOffset = 0;
		}
	}

	/**
	 * Delegates with a one-round reload and no special frames.
	 */
	public GunView(Context context, AttributeSet attrs, int[] taunts,
			int maxIdle, int maxFire, int maxReload, int fireaud, int reloadaud,
			int ammoOnReload, Typeface tf, String gun, int delay) {
		this(context, attrs, taunts, maxIdle, maxFire, maxReload, fireaud,
				reloadaud, ammoOnReload, tf, gun, delay, false, false, 0);
	}

	/**
	 * alwaysReload is passed on as reloadAllAmmo, so true fills the full load in one reload pass.
	 */
	public GunView(Context context, AttributeSet attrs, int[] taunts,
			int maxIdle, int maxFire, int maxReload, int fireaud, int reloadaud,
			int ammoOnReload, Typeface tf, String gun, int delay,
			boolean alwaysReload) {
		this(context, attrs, taunts, maxIdle, maxFire, maxReload, fireaud,
				reloadaud, ammoOnReload, tf, gun, delay, alwaysReload, false, 0);
	}

	/**
	 * Math.random is in [0, 1), so the product truncates to 0 to n - 1 and exactly one of those n
	 * values is 1: getRandom(15) is true about once in fifteen calls, and n of 1 or less always
	 * gives false.
	 */
	public Boolean getRandom(int n) {
		// Generate a random number between 0 and n - 1; true when it is 1
		int randomNum = (int) (Math.random() * n);
		return randomNum == 1;
	}

	// The reload animation frame at which ammo is added
	public void setReloadFrame(int frame) {
		thread.reloadAtThisFrame = frame;
	}

	/**
	 * Each pass of run draws one frame and moves one counter on; the flags choose the animation
	 * and are also changed by calls from other threads.
	 */
	class DrawThread extends Thread {

		int currentIdleFrame = 0;
		int currentFireFrame = 0;
		int currentReloadFrame = 0;
		int currentSpecialFrame = 0;

		/**
		 * With the default 0 the ammo is added on the first reload frame.
		 */
		int reloadAtThisFrame = 0;

		private Canvas canvas = null;

		private SurfaceHolder mSurfaceHolder;

		private Boolean idle = true;

		Boolean reload = false;

		Boolean special = false;

		public DrawThread(SurfaceHolder surfaceHolder) {
			mSurfaceHolder = surfaceHolder;
		}

		/**
		 * Writes the view's _run field, so it stops whichever draw thread the view holds.
		 */
		public void setRunning(boolean run) {
			_run = run;
		}

		/**
		 * With rounds left the next pass plays the fire animation; at zero it plays the reload
		 * animation instead.
		 */
		public void shoot() {
			idle = false;
			if (currentAmmo != 0)
				reload = false;
			else
				reload = true;
		}

		/**
		 * Ignored while a fire animation is under way, that is while currentFireFrame is above 0.
		 */
		public void doSpecial() {
			if (currentFireFrame == 0) {
				idle = false;
				special = true;
			}
		}

		/**
		 * Plays the shot and takes a round at once, then resumes the fire animation at frame; a
		 * frame above 0 means the fire branch will not play its own frame-0 shot for this round.
		 */
		public void endSpecial(int frame) {
			if (currentFireFrame == 0) {
				special = false;
				idle = false;
				currentFireFrame = frame;
				audThread.mpSeekTo(0);
				audThread.playAudio();
				if (getRandom(15))
					audThread.playShout();
				currentAmmo -= 1;
				if (display.getWidth() < 800) {
					if (currentAmmo >= 20)
						ammoOffset = 20;
					else
						ammoOffset = 0;
				} else {
					if (currentAmmo >= 20)
						ammoOffset = 40;
					else
						ammoOffset = 0;
				}
			}
		}

		@Override
		public void run() {

			while (_run) {
				try {
					if (idle) {
						try {
							// lockCanvas can return null while the surface is not ready, so
							// drawing is skipped then and finally unlocks only a canvas that was
							// locked.
							canvas = mSurfaceHolder.lockCanvas(null);
							if (mBitmap == null) {
								mBitmap = Bitmap.createBitmap(1, 1,
										Bitmap.Config.ALPHA_8);
							}

							// The index reaching the list size draws nothing and wraps to 0, so
							// four idle frames repeat every five passes.
							if (idleFrames != null
									&& currentIdleFrame != idleFrames.size()) {
								if (canvas != null) {
									canvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
									// Frames are anchored to the bottom-right corner: x is the
									// display width minus the frame width.
									canvas.drawBitmap(
											idleFrames.get(currentIdleFrame),
											display.getWidth()
													- idleFrames.get(
															currentIdleFrame)
															.getWidth(),
											display.getHeight()
													- idleFrames.get(
															currentIdleFrame)
															.getHeight(), null);
									canvas.drawBitmap(
											ammoContainer,
											display.getWidth()
													- idleFrames.get(
															currentIdleFrame)
															.getWidth(),
											display.getHeight()
													- ammoContainer.getHeight(),
											null);
									// The x sum reduces to display width - scaledSize -
									// ammoOffset; on a 480-pixel display with scaledSize 30 and 25
									// rounds, the text starts at 480 - 30 - 20 = 430.
									canvas.drawText(
											Integer.toString(currentAmmo),
											idleFrames.get(currentIdleFrame)
													.getWidth()
													- scaledSize
													+ (display.getWidth() - idleFrames
															.get(currentIdleFrame)
															.getWidth())
													- ammoOffset,
											display.getHeight()
													- (scaledSize / 5), p);
								}
								currentIdleFrame++;
							} else {
								currentIdleFrame = 0;
							}

						} finally {
							if (canvas != null)
								mSurfaceHolder.unlockCanvasAndPost(canvas);

						}
						try {
							Thread.sleep(sleepTime);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

					} else {
						try {
							canvas = mSurfaceHolder.lockCanvas(null);
							if (mBitmap == null) {
								mBitmap = Bitmap.createBitmap(1, 1,
										Bitmap.Config.ALPHA_8);
							}

							if (reload) {
								if (reloadFrames != null
										&& currentReloadFrame != reloadFrames
												.size()) {

									// The reload sound restarts from the beginning on the first
									// frame of each reload pass.
									if (currentReloadFrame == 0) {
										audThread.critSeekTo(0);
										audThread.playCrit();
									}

									// At the chosen frame, a count below the full load is filled
									// or raised by one; a full count ends the reload and sets idle
									// for the next pass.
									if (currentReloadFrame == reloadAtThisFrame) {
										if (currentAmmo != maxAmmo) {
											if (instantReload)
												currentAmmo = maxAmmo;
											else
												currentAmmo += 1;
											if (display.getWidth() < 800) {
												if (currentAmmo >= 20)
													ammoOffset = 20;
												else
													ammoOffset = 0;
											} else {
												if (currentAmmo >= 20)
													ammoOffset = 40;
												else
													ammoOffset = 0;
											}
										} else {
											reload = false;
											idle = true;
										}
									}
									if (canvas != null) {
										canvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
										canvas.drawBitmap(
												reloadFrames
														.get(currentReloadFrame),
												display.getWidth()
														- reloadFrames
																.get(currentReloadFrame)
																.getWidth(),
												display.getHeight()
														- reloadFrames
																.get(currentReloadFrame)
																.getHeight(),
												null);
										canvas.drawBitmap(
												ammoContainer,
												display.getWidth()
														- ammoContainer
																.getWidth(),
												display.getHeight()
														- ammoContainer
																.getHeight(),
												null);
										// Same position as the idle text, but taken from the ammo
										// container width: display width - scaledSize -
										// ammoOffset.
										canvas.drawText(Integer
												.toString(currentAmmo),
												(display.getWidth() - ammoContainer
														.getWidth())
														+ (ammoContainer
																.getWidth() - scaledSize)
														- ammoOffset,
												display.getHeight()
														- (scaledSize / 5), p);
									}
									currentReloadFrame++;
								}
							} else if (reload || special) {
								if (special && canvas != null) {
									canvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
									canvas.drawBitmap(
											specialFrames
													.get(currentSpecialFrame),
											display.getWidth()
													- specialFrames
															.get(currentSpecialFrame)
															.getWidth(),
											display.getHeight()
													- specialFrames
															.get(currentSpecialFrame)
															.getHeight(), null);
									canvas.drawBitmap(
											ammoContainer,
											display.getWidth()
													- ammoContainer.getWidth(),
											display.getHeight()
													- ammoContainer.getHeight(),
											null);
									canvas.drawText(
											Integer.toString(currentAmmo),
											(display.getWidth() - ammoContainer
													.getWidth())
													+ (ammoContainer.getWidth() - scaledSize)
													- ammoOffset,
											display.getHeight()
													- (scaledSize / 5), p);

								}
							} else if (fireFrames != null
									&& currentFireFrame != fireFrames.size()) {
								// The shot sounds, the round is taken and the offset is updated
								// once per fire animation, on its first frame.
								if (currentFireFrame == 0) {
									audThread.mpSeekTo(0);
									audThread.playAudio();
									if (getRandom(15))
										audThread.playShout();
									currentAmmo -= 1;
									if (display.getWidth() < 800) {
										if (currentAmmo >= 20)
											ammoOffset = 20;
										else
											ammoOffset = 0;
									} else {
										if (currentAmmo >= 20)
											ammoOffset = 40;
										else
											ammoOffset = 0;
									}
								}
								if (canvas != null) {
									canvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
									canvas.drawBitmap(
											fireFrames.get(currentFireFrame),
											display.getWidth()
													- fireFrames.get(
															currentFireFrame)
															.getWidth(),
											display.getHeight()
													- fireFrames.get(
															currentFireFrame)
															.getHeight(), null);
									canvas.drawBitmap(
											ammoContainer,
											display.getWidth()
													- ammoContainer.getWidth(),
											display.getHeight()
													- ammoContainer.getHeight(),
											null);
									canvas.drawText(
											Integer.toString(currentAmmo),
											(display.getWidth() - ammoContainer
													.getWidth())
													+ (ammoContainer.getWidth() - scaledSize)
													- ammoOffset,
											display.getHeight()
													- (scaledSize / 5), p);
								}
								currentFireFrame++;
								// Emptying the count on the last fire frame moves the next pass
								// into the reload animation.
								if (currentAmmo == 0
										&& currentFireFrame == fireFrames
												.size()) {
									reload = true;
								}
							}
							// After a finished fire or reload animation, with no reload or special
							// pending, both counters reset and the next pass is idle.
							if (!reload
									&& (currentFireFrame == fireFrames.size() || currentReloadFrame == reloadFrames
											.size()) && !special) {
								idle = true;
								currentFireFrame = 0;
								currentReloadFrame = 0;
							} else if (reload
									&& currentReloadFrame == reloadFrames.size()
									&& !special) {
								// One-round reloads repeat the whole reload animation until full:
								// six rounds from empty take six passes.
								if (currentAmmo != maxAmmo) {
									idle = false;
									reload = true;
								} else {
									idle = true;
									reload = false;
								}
								currentFireFrame = 0;
								currentReloadFrame = 0;
							} else if (special
									&& ++currentSpecialFrame == specialFrames.size()) {
								// Each special pass moves on one frame, and after the last one the
								// special frames start again.
								currentSpecialFrame = 0;
								idle = false;
								special = true;
							}
						} finally {
							if (canvas != null)
								mSurfaceHolder.unlockCanvasAndPost(canvas);
						}

						try {
							Thread.sleep(sleepTime);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}

		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		try {
			// A new bitmap of the surface size on every change; running out of memory only shows a
			// message.
			mBitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ALPHA_8);
		} catch (OutOfMemoryError e) {
			Toast.makeText(ctx, "Your device has ran out of memory.",
					Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * A Thread can be started only once, so a surface created again after surfaceDestroyed gets a
	 * new draw thread, with the same reload frame, and its sounds back.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		// Only a thread never started is in state NEW; a started one cannot run again, so it is
		// replaced.
		if (thread.getState() != Thread.State.NEW) {
			int reloadFrame = thread.reloadAtThisFrame;
			thread = new DrawThread(getHolder());
			setReloadFrame(reloadFrame);
			audThread.revive();
		}
		// _run is set before start so the new loop does not end on its first check.
		thread.setRunning(true);
		thread.start();
	}

	/**
	 * Stops the loop first, then releases the sounds and retries join until the draw thread exits,
	 * so the surface is not used after this returns.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		_run = false;
		boolean retry = true;
		thread.setRunning(false);
		audThread.kill();
		audThread.interrupt();
		while (retry) {
			try {
				thread.join();
				retry = false;
			} catch (InterruptedException e) {

			}
		}

	}

	/**
	 * The frames stay while the surface is away, so that it can show them again when it comes
	 * back; they are released with the view, after surfaceDestroyed has ended the draw thread.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		idleFrames.clear();
		idleFrames = null;
		fireFrames.clear();
		fireFrames = null;
		reloadFrames.clear();
		reloadFrames = null;
		System.gc();
	}
}
