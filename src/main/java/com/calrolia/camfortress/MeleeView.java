/*
 * Draws a looping melee-weapon animation on a transparent surface and, when shoot is called while
 * idle, plays one swing with its sound, sometimes as a critical swing. The constructor loads the
 * idle, swing and, if enabled, crit frames from assets into three lists before any surface exists,
 * scaling them to the display on screens narrower than 800 pixels. The surface callbacks start and
 * stop an inner draw thread, which cycles idle frames until shoot moves it into a swing, then goes
 * back to idle when that swing's frames run out. The _run flag, the frame lists and the audio
 * thread are shared by the UI thread and the draw thread.
 */
package com.calrolia.camfortress;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class MeleeView extends SurfaceView implements SurfaceHolder.Callback{
	private InputStream is = null;
	private Bitmap mBitmap;
	ArrayList<Bitmap> idleFrames = new ArrayList<Bitmap>();
	ArrayList<Bitmap> attackFrames = new ArrayList<Bitmap>();
	ArrayList<Bitmap> critFrames = new ArrayList<Bitmap>();
	private AssetManager mgr;
	private Bitmap b;
	protected DrawThread thread;
	protected AudioThread audThread;
	/**
	 * Written from surface callbacks on the UI thread and read by the draw loop on its own thread;
	 * volatile makes the stop request visible to the loop.
	 */
	private volatile Boolean _run;
	/**
	 * Delay in milliseconds after each frame; 33 gives roughly 30 frames a second.
	 */
	int sleepTime;
	Context ctx;
	Boolean canCrit;
	Display display;
	
	/**
	 * Each loop starts at 1 and stops below its max, so a max of 3 loads frames 1 and 2; for
	 * theClass "pyro" the first idle path is melee/pyroidle/pyroidle1.gif. Crit frames are loaded
	 * only when doCrit is true, and critFrames stays empty otherwise.
	 */
	public MeleeView(Context context, AttributeSet attr, int[] taunts, int maxIdle, int maxSwing, int maxCrit, Boolean doCrit, int swingSound, String theClass, int sleep) {
		super(context, attr);
		mgr = context.getAssets();
		getHolder().addCallback(this);
		thread = new DrawThread(getHolder());
		audThread = new AudioThread(context, swingSound, taunts);
		audThread.setCritSound(R.raw.crit);
		sleepTime = sleep;
		ctx = context;
		canCrit = doCrit;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		display = wm.getDefaultDisplay();
		try{
			for (int i = 1; i < maxIdle; i++) {
				try {
					is = mgr.open("melee/" + theClass + "idle/" + theClass + "idle" + i + ".gif");
				} catch (IOException e) {
					e.printStackTrace();
				}
				Bitmap a = BitmapFactory.decodeStream(is);
				// Below 800 pixels wide, each frame is stretched to fill the whole display; wider
				// displays keep the frame's own size, and the draw loop centres it at the bottom.
				if(display.getWidth()<800){
					b = Bitmap.createScaledBitmap(a, display.getWidth(), display.getHeight(), false);
					// The unscaled frame is recycled at once so only the scaled copy stays in
					// memory; a frame of the display's own size comes back as it is and is kept.
					if (b != a)
						a.recycle();
					idleFrames.add(b);
				}
				else{
					idleFrames.add(a);
				}
			}
			for (int i = 1; i < maxSwing; i++) {
				try {
					is = mgr.open("melee/" + theClass + "swing/" + theClass + "swing" + i + ".gif");
				} catch (IOException e) {
					e.printStackTrace();
				}
				Bitmap a = BitmapFactory.decodeStream(is);
				if(display.getWidth()<800){
					b = Bitmap.createScaledBitmap(a, display.getWidth(), display.getHeight(), false);
					if (b != a)
						a.recycle();
					attackFrames.add(b);
				}
				else{
					attackFrames.add(a);
				}
			}
			if(canCrit){
				for (int i = 1; i < maxCrit; i++) {
					try {
						is = mgr.open("melee/" + theClass + "crit/" + theClass + "crit" + i + ".gif");
					} catch (IOException e) {
						e.printStackTrace();
					}
					Bitmap a = BitmapFactory.decodeStream(is);
					if(display.getWidth()<800){
						b = Bitmap.createScaledBitmap(a, display.getWidth(), display.getHeight(), false);
						if (b != a)
							a.recycle();
						critFrames.add(b);
					}
					else{
						critFrames.add(a);
					}
				}
				System.gc();
			}
			
		}catch(OutOfMemoryError e){
			Toast.makeText(ctx, "Ran out of memory trying to load the weapon animation", Toast.LENGTH_LONG).show();
		}
		
	}
	/**
	 * Same as the full constructor with doCrit set to true, so crit frames are loaded and crits
	 * can be rolled.
	 */
	public MeleeView(Context context, AttributeSet attr, int[] taunts, int maxIdle, int maxSwing, int maxCrit, int swingSound, String theClass, int sleep) {
		this(context, attr, taunts,  maxIdle,  maxSwing,  maxCrit,  true,  swingSound, theClass,  sleep);
	}
	/**
	 * True when a whole number drawn from 0 to max-1 equals 1, so the chance is 1 in max for a max
	 * of 2 or more: getRandom(5) is true about 20% of the time. A max of 1 or less never gives
	 * true.
	 */
	public Boolean getRandom(int max){
		int randomNum = (int) (Math.random() * max);
		return randomNum == 1;
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		try{
			// If this allocation fails while mBitmap is still null, the draw loop falls back to
			// creating a 1x1 bitmap.
			mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
		}catch(OutOfMemoryError e){
			Toast.makeText(ctx, "Your device has ran out of memory.", Toast.LENGTH_LONG).show();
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
		// setRunning sets the shared _run flag before start, so the loop condition already holds
		// when run begins.
		thread.setRunning(true);
		thread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		_run = false;
		boolean retry = true;
		thread.setRunning(false);
		audThread.kill();
		audThread.interrupt();
		// _run is already false and the audio thread has been stopped. join then waits for the
		// draw loop to end, and an interrupt only retries the join, so this callback does not
		// return while the thread may still lock the surface's canvas.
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
		attackFrames.clear();
		attackFrames = null;
		critFrames.clear();
		critFrames = null;
		System.gc();
	}
	
	/**
	 * idle chooses between cycling idle frames and playing one swing. The three counters hold the
	 * next frame of each sequence, and both swing counters go back to 0 together when a swing
	 * ends.
	 */
	class DrawThread extends Thread {
		private SurfaceHolder mSurfaceHolder;
		private Canvas canvas = null;
		private Boolean idle = true;
		int currentIdleFrame = 0;
		int currentAttackFrame = 0;
		int currentCritFrame = 0;
		/**
		 * A crit is rolled at 1 in critChance per swing through getRandom, which is 1 in 5 by
		 * default.
		 */
		int critChance = 5;
		/**
		 * When false, a crit swing plays the normal swing sound instead of the crit sound.
		 */
		Boolean playCrit = true;
		Boolean isCrit;

		public DrawThread(SurfaceHolder surfaceHolder) {
			mSurfaceHolder = surfaceHolder;
		}

		public void setRunning(boolean run) {
			_run = run;
		}
		/**
		 * Calling this during a swing changes nothing, because idle stays false until that swing
		 * ends.
		 */
		public void shoot(){
			idle = false;
		}
		
		public void setCritchance(int c){
			critChance = c;
		}
		
		public void setCritSound(Boolean b){
			playCrit = b;
		}
		
		/**
		 * x is half the width left over and y puts the frame's bottom on the display's bottom
		 * edge, so a 640x360 frame on a 1280x720 display lands at (320, 360).
		 */
		public void draw(Canvas c){
			c.drawBitmap(idleFrames.get(currentIdleFrame), (display.getWidth()-idleFrames.get(currentIdleFrame).getWidth())/2, display.getHeight()-idleFrames.get(currentIdleFrame).getHeight(), null);
		}

		@Override
		public void run() {
			while (_run) {
				try{
				if(idle){
					try {
						canvas = mSurfaceHolder.lockCanvas(null);
						if(mBitmap ==null){
							mBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
						}
						// When the index reaches the list size, that pass draws nothing and the
						// index resets to 0. With 2 idle frames the cycle is frame 0, frame 1, a
						// pass with no drawing, then frame 0 again.
						if(!(idleFrames == null) && (currentIdleFrame != idleFrames.size())){
							if (canvas != null) {
								canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
								canvas.drawBitmap(idleFrames.get(currentIdleFrame), (display.getWidth()-idleFrames.get(currentIdleFrame).getWidth())/2, display.getHeight()-idleFrames.get(currentIdleFrame).getHeight(), null);
							}
							currentIdleFrame++;
						}
						else{
							currentIdleFrame = 0;
						}
				} finally {
					if (canvas != null) {
						mSurfaceHolder.unlockCanvasAndPost(canvas);
					}
				}

				try {
					// Every pass waits sleepTime ms, whether or not it drew.
					Thread.sleep(sleepTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			else{
				try {
					canvas = mSurfaceHolder.lockCanvas(null);
					if(mBitmap ==null){
						mBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
					}
					if(canCrit){
						// The roll happens only while both swing counters are 0, so each swing
						// decides crit once and keeps that result for all its frames.
						if((currentAttackFrame == 0) && (currentCritFrame == 0)){
							isCrit = getRandom(critChance);
						}
					}
					else{
						isCrit = false;
					}
					if(isCrit){
						if(!(critFrames == null) && (currentCritFrame != critFrames.size())){
							// Sound starts only on the first crit frame and is rewound to 0 first,
							// so a repeated swing replays it from the beginning.
							if((playCrit) && (currentCritFrame == 0)){
								audThread.critSeekTo(0);
								audThread.playCrit();
							}
							else if((!playCrit) && (currentCritFrame == 0)){
								audThread.mpSeekTo(0);
								audThread.playAudio();
							}
							if(canvas != null){
								canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
								canvas.drawBitmap(critFrames.get(currentCritFrame), (display.getWidth()-critFrames.get(currentCritFrame).getWidth())/2, display.getHeight()-critFrames.get(currentCritFrame).getHeight(), null);
							}
							currentCritFrame++;	
						}
					}
					else{
						if(!(attackFrames == null) && (currentAttackFrame != attackFrames.size())){
							if(currentAttackFrame == 0){
								audThread.mpSeekTo(0);
								audThread.playAudio();
								// One swing in 8 also plays a shout, through getRandom(8).
								if(getRandom(8)){
									audThread.playShout();
								}
							}
							if (canvas != null) {
								canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
								canvas.drawBitmap(attackFrames.get(currentAttackFrame), (display.getWidth()-attackFrames.get(currentAttackFrame).getWidth())/2, display.getHeight()-attackFrames.get(currentAttackFrame).getHeight(), null);
							}
							currentAttackFrame++;
						}
					}
					// The canCrit guard matters because critFrames is empty when crits are off:
					// its size 0 would equal currentCritFrame 0 and cut every swing to one frame.
					// With 19 swing frames, the swing ends in the pass that draws frame 18, when
					// the counter becomes 19.
					if((currentAttackFrame == attackFrames.size()) || (currentCritFrame == critFrames.size() && canCrit)){       //we are done with shooting and all visualizations are complete.
							idle = true;
							currentAttackFrame = 0;
							currentCritFrame = 0;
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
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	}

}
}
