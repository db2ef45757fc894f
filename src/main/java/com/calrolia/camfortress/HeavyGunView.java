/*
 * Shows an animated heavy gun anchored to the bottom-right of a SurfaceView, with an ammo count,
 * and drives its sounds through an AudioThread. The constructor loads the ammo image and the idle,
 * spin-up and fire frame sequences from assets, stretching each to the display size on screens
 * under 800 pixels wide. The surface callbacks start a DrawThread when the surface appears and
 * stop and join it when the surface goes. A new thread is made for each later surface. The draw
 * thread is a small state machine: it loops idle frames until shoot() starts a spin-up, plays the
 * spin frames forward, loops the fire frames while counting ammo down, and after stopShooting()
 * plays the spin frames backward and returns to idle. Its flags and frame counters are plain
 * fields shared with callers on other threads; only the run flag is volatile.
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

public class HeavyGunView extends SurfaceView implements SurfaceHolder.Callback 
{
	
	/**
	 * Runs the animation loop; other code steers it only through shoot, stopShooting and
	 * resetEverything.
	 */
	protected DrawThread thread;

	protected AudioThread audThread;
	
	 private InputStream stream = null;
	 
	 ArrayList<Bitmap> spinFrames;
	 ArrayList<Bitmap> fireFrames;
	 ArrayList<Bitmap> idleFrames;
	 
	 Paint paint;

	    private Bitmap mBitmap;
	    private Bitmap scaledBitmap;

	
	private AssetManager mgr;

	private Bitmap ammoContainer;
	
	/**
	 * Read by DrawThread.run on every pass and written from the UI side; volatile so that the
	 * false set in surfaceDestroyed is seen, the loop ends and join can return.
	 */
	private volatile Boolean _run;
	
	/**
	 * Delay in milliseconds after each idle and spin frame; fire frames use a fixed 10 ms instead.
	 */
	int sleepTime;
	
	/**
	 * Value the counter is refilled to once firing takes it to zero.
	 */
	int maxAmmo;
	
	int currentAmmo;
	
	Typeface tf;
	
	int spinUpSound;
	int spinDownSound;
	
	/**
	 * Text size of the ammo count, also used to place that text.
	 */
	int scaledSize;
	
	Display display;
	
	/**
	 * Extra leftward shift of the ammo text, fixed once in the constructor from the starting ammo.
	 */
	int ammoOffset;
	
	Context ctx;
	

	public HeavyGunView(Context context, AttributeSet attrs, int[] taunts, int idleNum, int fireNum, int spinNum, int fire, int spinUp, int spinDown, int ammo, Typeface tf, String weapon, int sleep) 
	{
		super(context, attrs);
		
		mgr = context.getAssets();
	    
	     getHolder().addCallback(this);
	     
	
		thread = new DrawThread(getHolder());
		audThread = new AudioThread(context, fire, taunts);
		// The spin-up sound is registered as the crit sound and played on the first spin-up frame;
		// the spin-down sound, set as mp2 below, plays when the spin-down starts.
		audThread.setCritSound(spinUp);

		this.sleepTime = sleep;
		this.currentAmmo = ammo;
		this.maxAmmo = ammo;
		this.spinDownSound = spinDown;
		this.spinUpSound = spinUp;
		audThread.setMp2(spinDown);
	    
	    this.fireFrames = new ArrayList<Bitmap>();
	    this.idleFrames = new ArrayList<Bitmap>();
	    this.spinFrames = new ArrayList<Bitmap>();
	    
	    paint = new Paint();
	    ctx = context;
	    
	    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		display = wm.getDefaultDisplay();
	    
	    // Widths 401 to 499 get the medium size, any other width under 800 (400 and below
	    // included) gets the small one, and 800 and up gets the large one.
	    if (display.getWidth() > 400 && display.getWidth() < 500)
	    {
	    	scaledSize = getResources().getDimensionPixelSize(R.dimen.mediumScreenAmmoSize);
	    }
	    else if (display.getWidth() < 800)
	    {
	    	scaledSize = getResources().getDimensionPixelSize(R.dimen.smallScreenAmmoSize);
	    }
	    else
	    {
	    	scaledSize = getResources().getDimensionPixelSize(R.dimen.largeAmmoSize);
	    }
	    
	    try
	       {
	       stream = mgr.open("ammo.png"); 
	       }
	       catch (IOException ioe)
	       {
	    	   ioe.printStackTrace();
	       }
	       
	       scaledBitmap = BitmapFactory.decodeStream(stream);
	     
	       //those devices with a lower resolution
	       if (display.getWidth() < 800)
	       {
	    	   // On narrow screens the ammo image is stretched to the display size and the
	    	   // original is freed. Otherwise the decoded image is used as is. An image of the
	    	   // display's own size comes back from scaling as it is, and is kept; so are such frames.
	    	   ammoContainer = Bitmap.createScaledBitmap(scaledBitmap, display.getWidth(), display.getHeight(), false);
	           if (ammoContainer != scaledBitmap)
	               scaledBitmap.recycle();
	           scaledBitmap = null;
	       }
	       
	       else
	       {
	    	   ammoContainer = scaledBitmap;
	       }
	       
	       this.tf = tf;
	         paint.setTypeface(tf);
	         paint.setColor(Color.WHITE);
	         paint.setAntiAlias(true);
	         paint.setTextSize(scaledSize);
	       
	       // running out of memory stops loading all remaining frames
	       loadFrames:
	       {
	       // Frame files are numbered from 1 and each loop stops before its count, so idleNum 10
	       // loads frames 1 to 9; the fire and spin loops below count the same way.
	       for (int i = 1; i < idleNum; i++)
	       {
	      try {
	     try {
	    stream = mgr.open("guns/" + weapon + "idle/" + weapon + "idle" + i + ".gif");
	     } catch (IOException ioe)
	     {
	    	 ioe.printStackTrace();
	     }
	    Bitmap frame = BitmapFactory.decodeStream(stream);

	    //those devices with a lower resolution
	    if (display.getWidth() < 800)
	    {
	        scaledBitmap = Bitmap.createScaledBitmap(frame, display.getWidth(), display.getHeight(), false);
	        if (scaledBitmap != frame)
	            frame.recycle();
	        this.idleFrames.add(scaledBitmap);
	    }
	    
	    else
	    {
	    	this.idleFrames.add(frame);
	    }
	       } catch (OutOfMemoryError ome)
	        {
	    	   Toast.makeText(ctx, "Ran out of memory trying to load the weapon animation", Toast.LENGTH_LONG).show();
	    	   break loadFrames;
	        }
	       }
	       for (int i = 1; i < fireNum; i++ )
	      {
	      try {
	     try {
	    stream = mgr.open("guns/" + weapon + "fire/" + weapon + "fire" + i + ".gif");
	     } catch (IOException ioe)
	     {
	    	 ioe.printStackTrace();
	     }
	    Bitmap frame = BitmapFactory.decodeStream(stream);
	    //those devices with a lower resolution
	    if (display.getWidth() < 800)
	    {
	        scaledBitmap = Bitmap.createScaledBitmap(frame, display.getWidth(), display.getHeight(), false);
	        if (scaledBitmap != frame)
	            frame.recycle();
	        this.fireFrames.add(scaledBitmap);
	    }
	    else
	    {
	    	this.fireFrames.add(frame);
	    }
	       } catch (OutOfMemoryError ome)
	        {
	    	   Toast.makeText(ctx, "Ran out of memory trying to load the weapon animation", Toast.LENGTH_LONG).show();
	    	   break loadFrames;
	        }
	       }
	       
	       for (int i = 1; i < spinNum; i++ )
	      {
	      try {
	     try {
	    stream = mgr.open("guns/" + weapon + "spinup/" + weapon + "spinup" + i + ".gif");
	     } catch (IOException ioe)
	     {
	    	 ioe.printStackTrace();
	     }
	    Bitmap frame = BitmapFactory.decodeStream(stream);
	         
	    //those devices with a lower resolution
	    if (display.getWidth() < 800)
	    {
	        scaledBitmap = Bitmap.createScaledBitmap(frame, display.getWidth(), display.getHeight(), false);
	        if (scaledBitmap != frame)
	            frame.recycle();
	        this.spinFrames.add(scaledBitmap);
	    }
	    else
	    	this.spinFrames.add(frame);
	       } catch (OutOfMemoryError ome)
	        {
	    	   Toast.makeText(ctx, "Ran out of memory trying to load the weapon animation", Toast.LENGTH_LONG).show();
	    	   break loadFrames;
	        }
	       }
	       }
	       
	       System.gc();
	       
	       // With a starting ammo of 20 or more the text moves 20 pixels left under 800 width and
	       // 40 otherwise; below 20 it does not move.
	       if (display.getWidth() < 800)
	       {
	    	   if (currentAmmo >= 20)
	    		   ammoOffset = 20;
	    	   else
	    		   ammoOffset = 0;
	       }
	       
	       else
	       {
	    	   if (currentAmmo >= 20)
	    		   ammoOffset = 40;
	    	   else
	    		   ammoOffset = 0;
	       }
	
	}
	
	/**
	 * Scales a random double in [0, 1) to [0, range) and truncates it, so the result is true with
	 * chance 1/range when range is 2 or more (1 in 20 for getRandom(20)) and never for a range of
	 * 1 or less.
	 */
	public Boolean getRandom(int range)
	{
	    int randomNum = (int)(Math.random() * range);

	    return randomNum == 1;

	}


	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		
		try
		{
		// If this allocation fails, the toast is shown and mBitmap keeps its earlier value; the
		// draw loop puts a 1x1 bitmap in place of a null one.
		mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
		}
		catch (OutOfMemoryError oome)
		{
			Toast.makeText(ctx, "Your device has ran out of memory.", Toast.LENGTH_LONG).show();
		}
	   
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	     // A Thread can only be started once, so a surface created again after surfaceDestroyed
	     // gets a new draw thread, and its sounds back.
	     if (thread.getState() != Thread.State.NEW)
	     {
	    	 thread = new DrawThread(getHolder());
	    	 audThread.revive();
	     }
	     thread.setRunning(true);
	     thread.start();
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) 
	{
		// The run flag is cleared before the join, so the loop ends after its current pass. The
		// join is retried on each interrupt until the draw thread has finished, so no pass still
		// holds the surface when this method returns.
		_run = false;
        boolean retry = true;
        thread.setRunning(false);
        // Sound is stopped first, so it does not keep playing while the join waits.
        audThread.kill();
        audThread.interrupt();
        
        while (retry)
        {
        	try {
        		thread.join();
        		retry = false;
        	} catch (InterruptedException e)
        	{
        		//nothing
        	}
        }
         
	}

	/**
	 * The frames stay while the surface is away, so that it can show them again when it comes
	 * back; they are released with the view, after surfaceDestroyed has ended the draw thread.
	 */
	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
        idleFrames.clear();
        idleFrames = null;
        
        fireFrames.clear();
        fireFrames = null;
        
        spinFrames.clear();
        spinFrames = null;
        
        System.gc();
	}
	
	/**
	 * The flags pick the branch of each pass: idle draws idle frames, spinUp runs the spin frames
	 * forward, spinDown alone runs them backward, and both false means firing.
	 */
	class DrawThread extends Thread {
	    
		int currentIdleFrame = 0;
        int currentFireFrame = 0;	
	    int currentSpinFrame = 0;
	    
	private SurfaceHolder mSurfaceHolder;

	 private Canvas canvas = null;
	 
	 Boolean idle = true;
	 Boolean spinUp = false;
	 Boolean spinDown = false;
	
	 public DrawThread(SurfaceHolder surfaceHolder) {
	         mSurfaceHolder = surfaceHolder;
	 }
	 
	 public void setRunning(boolean run)
	 {
		 _run = run;
	 }
	 
	 /**
	  * From idle this starts the spin-up. A call while not idle clears spinUp, which sends a
	  * spin-up in progress straight on to the fire frames.
	  */
	 public void shoot()
	 {
		if(currentSpinFrame != spinFrames.size() && idle) {
			idle = false;
			spinUp = true;
		} else {
			spinUp = false;
		}
	 }
	 
	 /**
	  * Starts the backward run at the last spin frame.
	  */
	 public void stopShooting()
	 {
		 audThread.stopLoop();
		 spinDown = true;
		 currentSpinFrame = spinFrames.size() -1;
	 }
	 
	/**
	 * Returns to idle with the spin and fire counters at zero; the idle counter keeps its place.
	 */
	public void resetEverything() {
		 audThread.stopLoop();
		 idle = true;
		 spinUp = false;
		 spinDown = false;
		 currentSpinFrame = 0;
		 currentFireFrame = 0;
	}
	 
	     @Override
	     public void run() {
	         // Each pass locks the canvas, draws at most one frame, posts the canvas and sleeps.
	         // An exception in a pass is caught, and the loop goes on while _run holds.
	         while (_run) {
	        	   try {
               if (idle)
               {
        	   try {
                   canvas = mSurfaceHolder.lockCanvas(null);
                   
                   if (mBitmap == null)
                   {
                	   mBitmap = Bitmap.createBitmap (1, 1, Bitmap.Config.ALPHA_8);
                   }
                   
              // The lists become null when the view is detached, so this check keeps the loop from
              // drawing after teardown.
              if (idleFrames != null && currentIdleFrame != idleFrames.size() )
              {
            	  if (canvas != null)
            	  {
            		  canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            		  // Frames are anchored bottom-right: x is the display width minus the frame
            		  // width. A frame stretched to a 480-pixel display is drawn at x 0.
            		  canvas.drawBitmap(idleFrames.get(currentIdleFrame), display.getWidth() - idleFrames.get(currentIdleFrame).getWidth(), display.getHeight() - idleFrames.get(currentIdleFrame).getHeight(), null);
            		  canvas.drawBitmap(ammoContainer, display.getWidth()- idleFrames.get(currentIdleFrame).getWidth(), display.getHeight() - ammoContainer.getHeight(), null);
            		  // The x works out to display width minus scaledSize minus ammoOffset. With a
            		  // width of 1080, scaledSize 40 and offset 40 it is 1000, and on a
            		  // 1920-pixel-high display y is 1920 minus 8, that is 1912.
            		  canvas.drawText(Integer.toString(currentAmmo), (idleFrames.get(currentIdleFrame).getWidth() - scaledSize + (display.getWidth() - idleFrames.get(currentIdleFrame).getWidth()) - ammoOffset), display.getHeight() - (scaledSize/5), paint);
            	  }
            	  currentIdleFrame++;
              } else {
            	  // Past the last frame the counter wraps to 0, and that pass posts the canvas
            	  // without drawing a frame.
            	  currentIdleFrame = 0;
            	 }
        	   } finally
                {
            	 if (canvas != null)
            	 {
                 mSurfaceHolder.unlockCanvasAndPost(canvas);
            	 }
                }
        	  try {
                Thread.sleep(sleepTime);
        	  } catch (InterruptedException ie)
        	  {
        		  ie.printStackTrace();
        	  }
               }
	          else
	          {
	            try {
	              canvas = mSurfaceHolder.lockCanvas(null);
	              
	              if (mBitmap == null)
	              {
	           	   mBitmap = Bitmap.createBitmap (1, 1, Bitmap.Config.ALPHA_8);
	              }
	              
	           if (spinUp)
	           {
	           if (spinFrames != null && currentSpinFrame != spinFrames.size() )
	           {
	        	   // The spin-up sound restarts from its beginning on the first spin frame.
	        	   if (currentSpinFrame == 0)
	        	   {
	        		   audThread.critSeekTo(0);
	        		   audThread.playCrit();
	        	   }
	        	   
	        	   if (canvas != null)
	        	   {
	        		   canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
	        		   canvas.drawBitmap(spinFrames.get(currentSpinFrame),  display.getWidth() - spinFrames.get(currentSpinFrame).getWidth(), display.getHeight() - spinFrames.get(currentSpinFrame).getHeight(), null);

	        		   canvas.drawBitmap(ammoContainer, display.getWidth() - spinFrames.get(currentSpinFrame).getWidth(), display.getHeight() - ammoContainer.getHeight(), null);

	        		   canvas.drawText(Integer.toString(currentAmmo), (spinFrames.get(currentSpinFrame).getWidth() - scaledSize + (display.getWidth() - spinFrames.get(currentSpinFrame).getWidth()) - ammoOffset), display.getHeight() - (scaledSize/5), paint);
	        	   }
	        	   currentSpinFrame++;
	           } 
	           try {
	             Thread.sleep(sleepTime);  
	           }
	           catch (InterruptedException ie)
	           {
	        	   ie.printStackTrace();
	           }
	           }
	            else if(spinUp || spinDown)
	           {
	        if (spinFrames != null && currentSpinFrame != 0)
	        {
	        	// The spin-down sound starts on the first backward frame, which is the last spin
	        	// frame.
	        	if (currentSpinFrame == spinFrames.size() - 1)
	        	{
	        		if (audThread.checkNotNull(0))
	        		{
	        			audThread.mp2SeekTo(0);
	        			audThread.playMp2();
	        		}
	        	}
	     if (canvas != null)
	     {
	    	 canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
	 	     canvas.drawBitmap(spinFrames.get(currentSpinFrame),  display.getWidth() - spinFrames.get(currentSpinFrame).getWidth(), display.getHeight() - spinFrames.get(currentSpinFrame).getHeight(), null);
  		     canvas.drawBitmap(ammoContainer, display.getWidth() - spinFrames.get(currentSpinFrame).getWidth(), display.getHeight() - ammoContainer.getHeight(), null);
  		     canvas.drawText(Integer.toString(currentAmmo), (spinFrames.get(currentSpinFrame).getWidth() - scaledSize + (display.getWidth() - spinFrames.get(currentSpinFrame).getWidth()) - ammoOffset), display.getHeight() - (scaledSize/5), paint);
	     }
       // Counting stops at 0, and frame 0 itself is not redrawn on the way back, because the check
       // below then returns to idle.
       currentSpinFrame--;
          }
           try {
             Thread.sleep(sleepTime);  
           }
           catch (InterruptedException e)
           {
        	   e.printStackTrace();
           }
	           }
	           else if (!spinUp && !spinDown)
	           {
	          if (fireFrames != null && currentFireFrame != fireFrames.size() )
	          {
	        	  // Frames 0, 3, 6 and so on each use one round, so 9 fire frames spend 3 rounds
	        	  // per cycle; the looping fire sound is started if it is not already playing.
	        	  if (currentFireFrame % 3 == 0)
	        	  {
	        		  if (!audThread.isPlaying())
	        			  audThread.loopAudio();
	        		  
	        		  currentAmmo--;
	        	  }
	        	  
	        	  // A shout plays on frame 1 of a cycle with a chance of 1 in 20.
	        	  if (currentFireFrame == 1)
	        	  {
	        		  if(getRandom(20))
	        		  {
	        			  audThread.playShout();
	        		  }
	        	  }
	        		  
	        	  
	        	  if (canvas != null)
	        	  {
	  	             canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
	  	             canvas.drawBitmap(fireFrames.get(currentFireFrame),  display.getWidth() - fireFrames.get(currentFireFrame).getWidth(), display.getHeight() - fireFrames.get(currentFireFrame).getHeight(), null);
	  	             canvas.drawBitmap(ammoContainer,  display.getWidth() - fireFrames.get(currentFireFrame).getWidth(), display.getHeight() - ammoContainer.getHeight(), null);
	  	             canvas.drawText(Integer.toString(currentAmmo), (fireFrames.get(currentFireFrame).getWidth() - scaledSize + (display.getWidth() - fireFrames.get(currentFireFrame).getWidth()) - ammoOffset), display.getHeight() - (scaledSize/5), paint);
	        	  }
	        	  currentFireFrame++;
	        	  
	        	  // The refill comes after the draw, so 0 is shown for one frame before the count
	        	  // returns to maxAmmo.
	        	  if (currentAmmo == 0)
	        	  {
	        		  currentAmmo = maxAmmo;
	        	  }
	        	  
	          } 
	          try {
	              // A fixed 10 ms, not sleepTime, so fire frames run at their own pace.
	              Thread.sleep(10);  
	            }
	            catch (InterruptedException e)
	            {
	         	   e.printStackTrace();
	            }
	           }

	          // The end of the spin-up moves on to firing. If stopShooting came during a spin-up,
	          // the last spin frame is drawn, this resets the spin counter to 0, and the spinDown
	          // check below returns the thread straight to idle.
	          if (currentSpinFrame == spinFrames.size())
	          {
	        	  idle = false;
	        	  spinUp = false;
	        	  currentFireFrame = 0;
	        	  currentSpinFrame = 0;
	          }
	          else if (currentFireFrame == fireFrames.size())
	          {
	        		  idle = false;
		        	  spinUp = false;
		        	  currentFireFrame = 0;

	          }
	          // The backward run has reached frame 0, so everything resets to idle and the fire
	          // loop sound is stopped again.
	          if (spinDown && currentSpinFrame == 0)
	          {
	        	  resetEverything();
	          }
	              } finally {
	                  if (canvas != null) {
	                  mSurfaceHolder.unlockCanvasAndPost(canvas);
	                  }
	          }
	          }
	          } catch (Exception e)
	        {}
	       }
	}
	}
}
