/*
 * Animates a weapon in the screen's bottom-right corner from numbered asset images, with an ammo
 * count drawn over a container image and sounds played through an AudioThread. The constructor
 * loads every frame up front, stretching each one to the display size on displays narrower than
 * 800 px. The surface callbacks start and stop a DrawThread, which shows idle frames until shoot()
 * switches it to fire frames. Each pass through the fire frames uses one round, and at zero rounds
 * it plays the reload frames, which refill the ammo at a set frame. The draw thread and the UI
 * thread share the running flag, currentAmmo and ammoOffset without locking.
 */
package com.calrolia.camfortress;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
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

public class MedicGunView extends SurfaceView implements SurfaceHolder.Callback {

	
	
	/**
	 * Reused for every asset opened. If an open throws, it still holds the previous stream, and
	 * that stream is what gets decoded.
	 */
	private InputStream is = null;
	private AssetManager mgr;
	
	ArrayList<Bitmap> idleFrames = new ArrayList<Bitmap>();
	ArrayList<Bitmap> fireFrames = new ArrayList<Bitmap>();
	ArrayList<Bitmap> reloadFrames = new ArrayList<Bitmap>();
	
	Paint p = new Paint();
	
	/**
	 * Extra leftward shift of the ammo text when currentAmmo is 20 or more: 20 px on displays
	 * narrower than 800 px and 40 px on wider ones, otherwise 0. It is recomputed on each reload
	 * frame and on the first fire frame of each pass.
	 */
	int ammoOffset = 0;
	
	protected DrawThread thread;
	protected AudioThread audThread;

	private Bitmap mBitmap;
	
	Context ctx;
	
	private Bitmap b;
	
	/**
	 * Belongs to the view rather than to the thread, so a replacement DrawThread reads the same
	 * flag. It is written from the UI thread and read by the draw loop, hence volatile.
	 */
	private volatile Boolean	_run;
	/**
	 * Milliseconds slept after each idle or fire pass; reload frames always sleep 30 ms instead.
	 */
	int sleepTime;
	
	Display display;
	
	Typeface tf;
	
	int currentAmmo;
	int maxAmmo;

	/**
	 * Used both as the text size in pixels and to place the text: its left edge sits scaledSize +
	 * ammoOffset from the right edge and its baseline sits scaledSize / 5 above the bottom.
	 */
	int scaledSize;
	
	private Bitmap ammoContainer;
	
	/**
	 * The frame loops run from 1 up to but not including each max value, so maxIdle 5 loads idle1
	 * to idle4 from guns/<weaponName>idle/<weaponName>idle<i>.gif. The ammo parameter sets both
	 * the starting and the refill count.
	 */
	public MedicGunView(Context context, AttributeSet attrs,
			int[] taunts, int maxIdle,
			int maxFire, int maxReload,
			int fireSound, int reloadSound, int ammo, 
			Typeface tf2font, String weaponName, int sleep) {
		super(context, attrs);
		
		this.mgr = context.getAssets();

		getHolder().addCallback(this);
		thread = new DrawThread(getHolder());
		
		audThread = new AudioThread(context, fireSound, taunts);
		// The reload sound is registered as the crit sound, and the reload animation plays it
		// through playCrit.
		audThread.setCritSound(reloadSound);
		
		this.sleepTime = sleep;
		
		this.currentAmmo = ammo;
		this.maxAmmo = ammo;
		
		this.ctx = context;
		
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		this.display = wm.getDefaultDisplay();
		
		// Widths from 401 to 499 px get the medium size, every other width under 800 px (including
		// 400 or less) gets the small size, and 800 px or more gets the full size. For example,
		// 480 gives medium and 720 gives small.
		if(display.getWidth() > 400 && display.getWidth() < 500) {
			this.scaledSize = this.getResources().getDimensionPixelSize(R.dimen.mediumScreenAmmoSize); 
		}
		else if(display.getWidth() < 800) {
			this.scaledSize = this.getResources().getDimensionPixelSize(R.dimen.smallScreenAmmoSize); 
		}
		else {
			this.scaledSize = this.getResources().getDimensionPixelSize(R.dimen.ammoSize); 
		}
		
		try {
			is = mgr.open("ammo.png");
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		b = BitmapFactory.decodeStream(is);
		// Below 800 px the container is stretched to the full display size. At 800 px or more it
		// is used as decoded. An image of the display's own size comes back from scaling as it
		// is, and is kept; so are such frames below.
		if(display.getWidth() < 800) {
			this.ammoContainer = Bitmap.createScaledBitmap(b, display.getWidth(), display.getHeight(), false);
			if(ammoContainer != b)
				b.recycle();
			b = null;
		}
		else {
			this.ammoContainer = b;
		}
		
		
		tf = tf2font;
		p.setTypeface(tf);
		p.setColor(Color.WHITE);
		p.setAntiAlias(true);		
		p.setTextSize(scaledSize); 

		// Load the idle, fire and reload animation frames, scaled to the screen on small displays
		try {
			// If an OutOfMemoryError occurs partway through, the lists keep only the frames loaded
			// so far, a toast is shown, and construction goes on.
			for(int i = 1; i < maxIdle; i++) {
				try {
					is = mgr.open("guns/" + weaponName + "idle/" + weaponName + "idle" + i + ".gif");
				} catch (IOException e) {
					e.printStackTrace();
				}
				b = BitmapFactory.decodeStream(is);
				if(display.getWidth() < 800) {
					Bitmap smallImg = Bitmap.createScaledBitmap(b, display.getWidth(), display.getHeight(), false);
					if(smallImg != b)
						b.recycle();
					
					this.idleFrames.add(smallImg);
				}
				else {
					this.idleFrames.add(b);
				}
			}
		

			for(int i = 1; i < maxFire; i++) {
				try {
					is = mgr.open("guns/" + weaponName + "fire/" + weaponName + "fire" + i + ".gif");
				} catch (IOException e) {
					e.printStackTrace();
				}
				b = BitmapFactory.decodeStream(is);
				if(display.getWidth() < 800) {
					Bitmap smallImg = Bitmap.createScaledBitmap(b, display.getWidth(), display.getHeight(), false);
					if(smallImg != b)
						b.recycle();
					
					this.fireFrames.add(smallImg);
				}
				else {
					this.fireFrames.add(b);
				}
			}

			for(int i = 1; i < maxReload; i++) {
				try {
					is = mgr.open("guns/" + weaponName + "reload/" + weaponName + "reload" + i + ".gif");
				  } catch (IOException e) {
					e.printStackTrace();
				}
				b = BitmapFactory.decodeStream(is);
				if(display.getWidth() < 800) {
					Bitmap smallImg = Bitmap.createScaledBitmap(b, display.getWidth(), display.getHeight(), false);
					if(smallImg != b)
						b.recycle();
					
					this.reloadFrames.add(smallImg);
				}
				else {
					this.reloadFrames.add(b);
				}
			}			
		}
		catch(OutOfMemoryError oom) {
			Toast.makeText(ctx, "Ran out of memory trying to load the weapon animation", Toast.LENGTH_LONG).show();
		}
		System.gc();
		
		// Sets the initial ammoOffset from the starting ammo, using the same rule the draw loop
		// applies later.
		if(display.getWidth() < 800) {
			if(currentAmmo >= 20) {
				ammoOffset = 20;
			}
			else {
				ammoOffset = 0;
			}
		}
		else {
			if(currentAmmo >= 20) {
				ammoOffset = 40;
			}
			else {
				ammoOffset = 0;
			}
		}
	}
	
	/**
	 * Returns true with chance 1 in max for max of 2 or more. For example, max 30 gives values 0
	 * to 29, and only 1 returns true. A max of 0 or 1 always yields 0, so it never returns true.
	 */
	public Boolean getRandom(int max) {
		int randomNum = (int) (Math.random() * max);
		return randomNum == 1;
	}
	
	/**
	 * Sets the reload frame index at which currentAmmo is refilled to maxAmmo; the default of 0
	 * refills on the first reload frame.
	 */
	public void setReloadFrame(int frame) {
		this.thread.reloadAtThisFrame = frame;
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		try{
			// An ALPHA_8 bitmap the size of the surface. If allocation fails, a toast is shown and
			// the previous bitmap is kept; the draw loop creates a 1x1 bitmap if none exists yet.
			mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
		}
		catch(OutOfMemoryError e) {
			Toast.makeText(ctx, "Your device has ran out of memory.", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A Thread can only be started once, so a surface created again after surfaceDestroyed
		// gets a new draw thread, with the same reload frame, and its sounds back.
		if(thread.getState() != Thread.State.NEW) {
			int reloadFrame = thread.reloadAtThisFrame;
			thread = new DrawThread(getHolder());
			setReloadFrame(reloadFrame);
			audThread.revive();
		}
		// The flag must be set before start, otherwise the loop would test a false or null _run
		// and end at once.
		thread.setRunning(true);
		thread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		boolean retry = true;
		// join is retried until it succeeds, so this call returns only after the thread has ended.
		this._run = false;
		thread.setRunning(false);
		// The sounds are stopped here; surfaceCreated brings them back with revive().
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
	
	/**
	 * A small state machine: idle=true shows idle frames, idle false with reload false shows fire
	 * frames, and idle false with reload true shows reload frames. The UI thread changes these
	 * flags through shoot() and stopShooting(), and the loop acts on them at the start of its next
	 * pass.
	 */
	class DrawThread extends Thread {

		private SurfaceHolder mSurfaceHolder;

		int currentIdleFrame = 0;
		int currentFireFrame = 0;
		int currentReloadFrame = 0;
		
		int reloadAtThisFrame = 0;
		
		private Canvas canvas = null;
		
		Boolean idle = true;
		Boolean reload = false;
		
		public DrawThread(SurfaceHolder surfaceHolder) {
			mSurfaceHolder = surfaceHolder;
		}

		public void setRunning(boolean run) {
			_run = run;
		}

		/**
		 * With no ammo left, the trigger goes straight to the reload animation instead of firing.
		 */
		public void shoot() {
			if(currentAmmo == 0) {
				this.idle = false;
				this.reload = true;
			}
			else {
				this.idle = false;
				this.reload = false;
			}
		}
		
		public void stopShooting() {
			audThread.stopLoop();
			resetEverything();
		}
		
		/**
		 * A reload that has not reached its last frame keeps running, so releasing the trigger
		 * cannot cancel it or skip the refill. Otherwise the thread returns to idle with the fire
		 * and reload counters cleared; currentIdleFrame is kept, so the idle animation resumes
		 * where it stopped.
		 */
		public void resetEverything() {
			if(this.reload && (this.currentReloadFrame != reloadFrames.size())) {
				this.idle = false;
				this.reload = true;
				this.currentFireFrame = 0;
			}
			else {
				this.idle = true;
				this.reload = false;
				this.currentReloadFrame = 0;
				this.currentFireFrame = 0;
			}
		}

		@Override
		public void run() {
			// Each pass draws at most one frame and then sleeps. Any exception is printed and the
			// loop carries on until _run becomes false.
			while (_run) {
				try{	
					if(idle) {
						try{
							this.canvas = mSurfaceHolder.lockCanvas(null);

							if (mBitmap == null) {
								mBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
							}

							// Reaching the end wraps the index to 0 and draws nothing on this
							// pass; the locked canvas is still posted and the thread still sleeps.
							if((idleFrames == null) || (currentIdleFrame == idleFrames.size())) {
								currentIdleFrame = 0;
							}
							
							else {
								if (canvas != null) {
									//Draw weapon
									canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
									// The frame is aligned to the bottom-right corner. For
									// example, a 480x800 frame on a 480x800 display is drawn at
									// (0, 0).
									canvas.drawBitmap(idleFrames.get(currentIdleFrame), 
											//Set offsets, top and left
											display.getWidth() - idleFrames.get(currentIdleFrame).getWidth(),
											display.getHeight() - idleFrames.get(currentIdleFrame).getHeight(), 
											null);

									//Draw ammo container
									canvas.drawBitmap(ammoContainer,
											//Set offests, top and left
											display.getWidth() - idleFrames.get(currentIdleFrame).getWidth(),
											display.getHeight() - ammoContainer.getHeight(),
											null);

									//Draw ammo text on ammo container
									canvas.drawText(Integer.toString(currentAmmo),
											//Set offsets, top and left
											(display.getWidth() - idleFrames.get(currentIdleFrame).getWidth()) + idleFrames.get(currentIdleFrame).getWidth() - scaledSize - ammoOffset,
											display.getHeight() - (scaledSize / 5),
											p);
								}
								currentIdleFrame++;
							}
						}
						finally {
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
					else {
						try {
							canvas = mSurfaceHolder.lockCanvas(null);
							if (mBitmap == null) {
								mBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
							}

							if(reload) {
								if(!(reloadFrames == null) && !(currentReloadFrame == reloadFrames.size())) {
									// Play the reload sound a few frames into the reload animation
									if(currentReloadFrame == 3) {
										audThread.stopLoop();
										audThread.critSeekTo(0);
										audThread.playCrit();
									}
									// Refills exactly once per reload, because currentReloadFrame
									// passes each index only once before being reset to 0.
									if(currentReloadFrame == reloadAtThisFrame) {
										currentAmmo = maxAmmo;
									}
									
									if(display.getWidth() < 800) {
										if(currentAmmo >= 20) {
											ammoOffset = 20;
										}
										else {
											ammoOffset = 0;
										}
									}
									else {
										if(currentAmmo >= 20) {
											ammoOffset = 40;
										}
										else {
											ammoOffset = 0;
										}
									}

									if (canvas != null) { 
										//Draw weapon
										canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
										canvas.drawBitmap(reloadFrames.get(currentReloadFrame), 
												//Set offsets, top and left
												display.getWidth() - reloadFrames.get(currentReloadFrame).getWidth(),
												display.getHeight() - reloadFrames.get(currentReloadFrame).getHeight(), 
												null);

										//Draw ammo container
										canvas.drawBitmap(ammoContainer, 
												//Set offsets, top and left
												display.getWidth() - reloadFrames.get(currentReloadFrame).getWidth(),
												display.getHeight() - ammoContainer.getHeight(), 
												null);

										//Draw ammo text on ammo container
										canvas.drawText(Integer.toString(currentAmmo),
												//Set offsets, top and left
												(display.getWidth() - reloadFrames.get(currentReloadFrame).getWidth()) + reloadFrames.get(currentReloadFrame).getWidth() - scaledSize - ammoOffset,
												display.getHeight() - (scaledSize / 5),
												p);
									}
									currentReloadFrame++;

								}
								try {
									Thread.sleep(30);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							else if(reload == false) {
								if(!(fireFrames == null) && !(currentFireFrame == fireFrames.size())) {
									// The round is taken, the loop sound started and the offset
									// updated only on frame 0, so each full pass through the fire
									// frames uses one round. Because currentFireFrame is 0 here,
									// the modulo test passes and a shout plays with chance 1 in 30
									// per pass.
									if(currentFireFrame == 0) {
										currentAmmo--;
										if(!audThread.isPlaying()) {
											audThread.loopAudio();
										}

										if(currentFireFrame % 3 == 0) {
											if(getRandom(30)) {
												audThread.playShout();
											}
										}

										if(display.getWidth() < 800) {
											if(currentAmmo >= 20) {
												ammoOffset = 20;
											}
											else {
												ammoOffset = 0;
											}
										}
										else {
											if(currentAmmo >= 20) {
												ammoOffset = 40;
											}
											else {
												ammoOffset = 0;
											}
										}

									}

									if(canvas != null) {
										//Draw weapon
										canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
										canvas.drawBitmap(fireFrames.get(currentFireFrame), 
												//Set offsets, top and left
												display.getWidth() - fireFrames.get(currentFireFrame).getWidth(),
												display.getHeight() - fireFrames.get(currentFireFrame).getHeight(), 
												null);

										//Draw ammo container
										canvas.drawBitmap(ammoContainer, 
												//Set offsets, top and left
												display.getWidth() - fireFrames.get(currentFireFrame).getWidth(),
												display.getHeight() - ammoContainer.getHeight(), 
												null);

										//Draw ammo text on ammo container
										canvas.drawText(Integer.toString(currentAmmo),
												//Set offsets, top and left
												(display.getWidth() - fireFrames.get(currentFireFrame).getWidth()) + fireFrames.get(currentFireFrame).getWidth() - scaledSize - ammoOffset,
												display.getHeight() - (scaledSize / 5),
												p);
									}
									currentFireFrame++;
									// Reaching zero switches to reload at once, and the remaining
									// fire frames are skipped. currentFireFrame keeps its value
									// until the reload ends and clears it.
									if(currentAmmo == 0) {
										reload = true;
									}
								}
								try {
									Thread.sleep(sleepTime);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}

							// After the last fire frame, the index wraps to 0 so firing repeats
							// until stopShooting. After the last reload frame, the thread returns
							// to idle even if the trigger is still held.
							if((reload == false) && (currentFireFrame == (fireFrames.size()))) {
								idle = false;
								currentFireFrame = 0;
							}
							else if(reload && (currentReloadFrame == reloadFrames.size())) {
								idle = true;
								reload = false;
								currentFireFrame = 0;
								currentReloadFrame = 0;
							}
						}
						finally {
							if (canvas != null) {
								mSurfaceHolder.unlockCanvasAndPost(canvas);
							}
						}
					}
				}
				catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
}
