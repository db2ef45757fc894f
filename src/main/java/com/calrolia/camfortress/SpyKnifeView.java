/*
 * A SurfaceView that plays a melee weapon's animation, with sounds, on its own drawing thread. The
 * constructor loads five sets of frames from the app's assets (idle, swing, crit, backstab idle
 * and backstab swing) and shrinks them on small screens. It also creates an AudioThread for the
 * attack, crit and taunt sounds. The inner DrawThread reads those lists and its own flags, which
 * shoot, prepStab and doStab change, to choose one frame per pass, and it pauses sleepTime
 * milliseconds between frames. The surface callbacks start the thread in surfaceCreated and stop
 * it with a join in surfaceDestroyed.
 */
package com.calrolia.camfortress;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff.Mode;
import android.util.AttributeSet;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class SpyKnifeView extends SurfaceView implements SurfaceHolder.Callback {

	protected DrawThread thread;
	protected AudioThread audThread;
	/**
	 * The run flag is shared by the UI thread and DrawThread; it is volatile so the loop sees the
	 * stop request from setRunning or surfaceDestroyed.
	 */
	private volatile Boolean _run;
	private Bitmap mBitmap;
	private AssetManager mgr;
	private InputStream is = null;
	/**
	 * The constructor fills these lists once, and DrawThread only reads them and indexes into
	 * them.
	 */
	ArrayList<Bitmap> idleFrames = new ArrayList<Bitmap>();
	ArrayList<Bitmap> attackFrames = new ArrayList<Bitmap>();
	ArrayList<Bitmap> critFrames = new ArrayList<Bitmap>();
	ArrayList<Bitmap> bsIdleFrames = new ArrayList<Bitmap>();
	ArrayList<Bitmap> bsSwingFrames = new ArrayList<Bitmap>();

	/**
	 * Pause between frames in milliseconds, passed directly to Thread.sleep after every pass of
	 * the draw loop.
	 */
	int sleepTime; // animation delay
	private Bitmap scaledBitmap; // bitmap for scaling later
	
	Display display;
	Context ctx; // context used for toasts

	/**
	 * The thread objects are only built here; nothing runs until surfaceCreated starts the draw
	 * thread. Each max count is one more than the number of frames loaded.
	 */
	public SpyKnifeView(Context context, AttributeSet attrs, int[] taunts, int maxIdle, int maxSwing, int maxCrit, int maxBSIdle, int maxBSSwing, int attackSnd, String clsName, int animationDelay) {
		super(context, attrs);
		mgr = context.getAssets();
		getHolder().addCallback(this);
		thread = new DrawThread(getHolder());
		audThread = new AudioThread(context, attackSnd, taunts);
		audThread.setCritSound(R.raw.crit);
		sleepTime = animationDelay;
		ctx = context;

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = wm.getDefaultDisplay();
		try {
			// Frames are numbered from 1, and the loop stops before maxIdle, so maxIdle 5 loads
			// frames 1 to 4.
			for (int i = 1; i < maxIdle; i++) {
				// Asset path pattern: with clsName "abc", idle frame 3 is read from
				// "melee/abcidle/abcidle3.gif"; the other loops swap in swing, crit, bsidle or
				// bsswing.
				try {
					is = mgr.open("melee/" + clsName +"idle/" + clsName + "idle" + i + ".gif");
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}

				Bitmap b = BitmapFactory.decodeStream(is);

				// On displays narrower than 800 pixels each frame is stretched to the full display
				// size, ignoring its aspect ratio. The unscaled decode is recycled once the copy
				// exists; a frame of the display's own size comes back as it is and is kept.
				if (display.getWidth() < 800) {
					scaledBitmap = Bitmap.createScaledBitmap(b,
							display.getWidth(), display.getHeight(), false);
					if (scaledBitmap != b)
						b.recycle();
					idleFrames.add(scaledBitmap);
				} else {
					idleFrames.add(b);
				}
			}
			for (int i = 1; i < maxSwing; i++) {
				try {
					is = mgr.open("melee/" + clsName +"swing/" + clsName + "swing" + i + ".gif");
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}

				Bitmap b = BitmapFactory.decodeStream(is);

				if (display.getWidth() < 800) {
					scaledBitmap = Bitmap.createScaledBitmap(b,
							display.getWidth(), display.getHeight(), false);

					if (scaledBitmap != b)
						b.recycle();
					attackFrames.add(scaledBitmap);
				} else {
					attackFrames.add(b);
				}
			}
			for (int i = 1; i < maxCrit; i++) {
				try {
					is = mgr.open("melee/" + clsName +"crit/" + clsName + "crit" + i + ".gif");
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}

				Bitmap b = BitmapFactory.decodeStream(is);

				if (display.getWidth() < 800) {
					scaledBitmap = Bitmap.createScaledBitmap(b,
							display.getWidth(), display.getHeight(), false);
					if (scaledBitmap != b)
						b.recycle();
					critFrames.add(scaledBitmap);
				} else {
					critFrames.add(b);
				}
			}
			for (int i = 1; i < maxBSIdle; i++) {
				try {
					is = mgr.open("melee/" + clsName +"bsidle/" + clsName + "bsidle" + i + ".gif");
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
	
				Bitmap b = BitmapFactory.decodeStream(is);
	
				if (display.getWidth() < 800) {
					scaledBitmap = Bitmap.createScaledBitmap(b,
							display.getWidth(), display.getHeight(), false);
					if (scaledBitmap != b)
						b.recycle();
					bsIdleFrames.add(scaledBitmap);
				} else {
					bsIdleFrames.add(b);
				}
			}
			for (int i = 1; i < maxBSSwing; i++) {
				try {
					is = mgr.open("melee/" + clsName +"bsswing/" + clsName + "bsswing" + i + ".gif");
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
	
				Bitmap b = BitmapFactory.decodeStream(is);
	
				if (display.getWidth() < 800) {
					scaledBitmap = Bitmap.createScaledBitmap(b,
							display.getWidth(), display.getHeight(), false);
					if (scaledBitmap != b)
						b.recycle();
					bsSwingFrames.add(scaledBitmap);
				} else {
					bsSwingFrames.add(b);
				}
			}
		} catch(OutOfMemoryError Ex) {
			// Frames decoded before the error stay in their lists, so the animation can run with
			// only part of its frames.
			Toast.makeText(ctx, "Ran out of memory trying to load the weapon animation", Toast.LENGTH_LONG).show();
		}
		// Asks the runtime to collect the unscaled decodes that were recycled during loading.
		System.gc();
	}

	/**
	 * Returns true only when the random value in [0, runs) truncates to exactly 1, so the chance
	 * is 1 in runs: 1 in 2 for runs 2, 1 in 8 for runs 8, and never for runs of 1 or less.
	 */
	public Boolean getRandom(int runs) {
		int randomNum = (int) (Math.random() * runs);

		return randomNum == 1;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		try {
		// An 8-bit alpha bitmap the size of the surface; if the allocation fails, DrawThread falls
		// back to a 1x1 bitmap.
		mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
		} catch(OutOfMemoryError Ex) {
			Toast.makeText(ctx, "Your device has ran out of memory.", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Renders one frame per loop pass and holds the animation's state: per-sequence frame counters
	 * and the idle/backstab/stab flags that pick which sequence is drawn.
	 */
	class DrawThread extends Thread
	{
		int currentIdleFrame = 0;
		int currentAttackFrame = 0;
		int currentCritFrame = 0;
		int currentBSIdleFrame = 0;
		int currentBSAttackFrame = 0;
		/**
		 * Passed to getRandom at the start of each attack; 2 gives a 1-in-2 crit.
		 */
		int critChance = 2;
		Boolean playCrit = true;
		Boolean isCrit;
		private SurfaceHolder mSurfaceHolder;
		private Canvas canvas = null;
		private Boolean idle = true;
		Boolean isBS = false;
		Boolean doStab = false;

		public DrawThread(SurfaceHolder surfaceHolder) {
			mSurfaceHolder = surfaceHolder;
		}

		/**
		 * Writes the outer view's _run, the same flag surfaceDestroyed clears directly.
		 */
		public void setRunning(boolean run) {
			_run = run;
		}

		/**
		 * Leaves idle. If isBS is already set, the next pass still takes the backstab branch,
		 * because run checks isBS before the normal attack.
		 */
		public void shoot() {
			idle = false;
		}
		
		/**
		 * Holds the backstab pose: the loop draws bsIdleFrames until doStab is called.
		 */
		public void prepStab() {
			idle = false;
			isBS = true;
		}
		
		/**
		 * Starts the backstab swing. The swing ends, and the backstab mode clears, when
		 * currentBSAttackFrame reaches the number of backstab swing frames.
		 */
		public void doStab() {
			idle = false;
			doStab = true;
		}

		/**
		 * Centres the frame horizontally and aligns it with the bottom edge: on a 480-pixel-wide
		 * display, a 400-pixel frame is drawn at x = 40.
		 */
		public void draw(Canvas c) {
			c.drawBitmap(
					idleFrames.get(currentIdleFrame),
					(display.getWidth() - idleFrames.get(currentIdleFrame).getWidth()) / 2,
					display.getHeight()
							- idleFrames.get(currentIdleFrame).getHeight(),
					null);
		}

		@Override
		public void run() {
			while (_run) {
				// Any exception thrown during a pass is caught below and ignored, so the loop goes
				// on with the next pass.
				try {
					// Branch order matters: idle first, then backstab, then a normal attack or
					// crit.
					if (idle == true) {
						try {
							canvas = mSurfaceHolder.lockCanvas(null);

							if (mBitmap == null) {
								mBitmap = Bitmap.createBitmap(1, 1,
										Bitmap.Config.ALPHA_8);
							}

							if (idleFrames != null
									&& currentIdleFrame != idleFrames.size()) {

								if (canvas != null) {
									canvas.drawColor(Color.TRANSPARENT,
											Mode.CLEAR);
									canvas.drawBitmap(
											idleFrames.get(currentIdleFrame),
											(display.getWidth() - idleFrames.get(currentIdleFrame).getWidth()) / 2,
											display.getHeight()
													- idleFrames.get(currentIdleFrame).getHeight(),
											null);
								}
								currentIdleFrame++;
							} else {
								// When the counter has reached the list size, this pass draws
								// nothing and only wraps to frame 0, so the idle loop restarts on
								// the next pass.
								currentIdleFrame = 0;
							}
						} finally {
							if (canvas != null) {
								mSurfaceHolder.unlockCanvasAndPost(canvas);
							}
						}
						try {
							Thread.sleep(sleepTime);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} else if (isBS == true) {
						try {
							canvas = mSurfaceHolder.lockCanvas(null);

							if (mBitmap == null) {
								mBitmap = Bitmap.createBitmap(1, 1,
										Bitmap.Config.ALPHA_8);
							}

								// Until doStab is called, the backstab branch keeps drawing the
								// backstab idle frame and does not advance any counter.
								if (doStab == false) {
									if (canvas != null) {
										canvas.drawColor(Color.TRANSPARENT,
												Mode.CLEAR);
										canvas.drawBitmap(
												bsIdleFrames.get(currentBSIdleFrame),
												(display.getWidth() - bsIdleFrames.get(currentBSIdleFrame).getWidth()) / 2,
												display.getHeight()
														- bsIdleFrames.get(currentBSIdleFrame).getHeight(),
												null);
									}
								} else {
									if (currentBSIdleFrame == 0) {
										audThread.playCrit();
									}
									if (canvas != null) {
										canvas.drawColor(Color.TRANSPARENT,
												Mode.CLEAR);
										canvas.drawBitmap(
												bsSwingFrames.get(currentBSAttackFrame),
												(display.getWidth() - bsSwingFrames.get(currentBSAttackFrame).getWidth()) / 2,
												display.getHeight()
														- bsSwingFrames.get(currentBSAttackFrame).getHeight(),
												null);
									}
									// The end check after the branches returns to idle once this
									// counter reaches the size of bsSwingFrames.
									currentBSAttackFrame++;
								}
						} finally {
							if (canvas != null) {
								mSurfaceHolder.unlockCanvasAndPost(canvas);
							
							}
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

							// The crit roll happens only when both counters are 0, which is the
							// first pass of an attack, so one swing stays either crit or normal to
							// its end.
							if (currentAttackFrame == 0
									&& currentCritFrame == 0) {
								isCrit = getRandom(critChance);
							}
							if (isCrit) {
								if (critFrames != null
										&& currentCritFrame != critFrames
												.size()) {
									if (currentCritFrame == 0) {
										// The attack sound is rewound to the start before it
										// plays, so each new swing plays it from the beginning.
										audThread.mpSeekTo(0);
										audThread.playAudio();
									}
									if (canvas != null) {
										canvas.drawColor(Color.TRANSPARENT,
												Mode.CLEAR);
										canvas.drawBitmap(
												critFrames
														.get(currentCritFrame),
												(display.getWidth() - critFrames.get(currentCritFrame).getWidth()) / 2,
												display.getHeight()
														- critFrames.get(currentCritFrame)
																.getHeight(),
												null);
									}
									currentCritFrame++;
								}
							} else if (attackFrames != null
									&& currentAttackFrame != attackFrames
											.size()) {
								if (currentAttackFrame == 0) {
									audThread.mpSeekTo(0);
									audThread.playAudio();
									// On top of the attack sound, a shout plays on 1 in 8 normal
									// swings.
									if (getRandom(8)) {
										audThread.playShout();
									}
								}
								if (canvas != null) {
									canvas.drawColor(Color.TRANSPARENT,
											Mode.CLEAR);
									canvas.drawBitmap(
											attackFrames
													.get(currentAttackFrame),
											(display.getWidth() - attackFrames.get(currentAttackFrame).getWidth()) / 2,
											display.getHeight()
													- attackFrames.get(currentAttackFrame)
															.getHeight(), null);
								}
								currentAttackFrame++;
							}
						} finally {
							if (canvas != null) {
								mSurfaceHolder.unlockCanvasAndPost(canvas);
							}
						}
						try {
							Thread.sleep(sleepTime);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// Reaching the end of any swing sequence returns the thread to idle and resets
					// all three attack counters, so the next attack starts from frame 0.
					if (currentAttackFrame == attackFrames.size()
							|| currentCritFrame == critFrames.size() || currentBSAttackFrame == bsSwingFrames.size()) {
						idle = true;
						currentAttackFrame = 0;
						currentCritFrame = 0;
						currentBSAttackFrame = 0;
						// Backstab mode ends only after a stab has finished. A swing that ends
						// without a stab leaves isBS set.
						if (doStab == true) {
							doStab = false;
							isBS = false;
						}
					}
				} catch (Exception e) {
					// there was a problem drawing the frame
				}
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A Thread can be started only once, so a surface created again after surfaceDestroyed
		// gets a new draw thread, and its sounds back.
		if (thread.getState() != Thread.State.NEW) {
			thread = new DrawThread(getHolder());
			audThread.revive();
		}
		// The new thread reads the shared _run flag, so it must be set before start, or the loop
		// would exit at once.
		thread.setRunning(true);
		thread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The flag is cleared, the audio thread is told to stop, and the draw loop ends after its
		// current pass.
		_run = false;
		boolean retry = true;
		thread.setRunning(false);
		audThread.kill();
		audThread.interrupt();
		// Keeps calling join until it returns, so surfaceDestroyed does not return while the
		// thread can still lock and post to the surface; an interrupt only repeats the wait.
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
		// Clearing the lists removes the references to the frame bitmaps, and the System.gc call
		// below asks the runtime to reclaim them.
		idleFrames.clear();
		idleFrames = null;
		attackFrames.clear();
		attackFrames = null;
		critFrames.clear();
		critFrames = null;
		System.gc();
	}
}
