/*
 * Builds a menu of six soldier weapons as styled text labels and, when one is tapped, replaces
 * that menu with a full-screen landscape camera screen for the chosen weapon. onCreate loads the
 * menu layout, a banner ad, two click sounds and a font, then attaches one touch listener per
 * label. Every listener follows the same path with its own weapon key and parameters, and all of
 * them share the origY field, which is written on finger down and read on finger up. The camera
 * screen stacks a transparent HUD surface, a camera view and a snapshot button in one frame.
 * onKeyDown handles the volume and back keys for both screens.
 */
package com.calrolia.camfortress;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

/**
 * A single activity instance owns both the menu and, after a tap, the weapon screen; no other
 * activity is started for the weapon.
 */
public class Soldier extends Activity {

	// Original y coordinate
	
	int origY;
	
	// Determines volume
	
	private AudioManager audio;
	
	/**
	 * Everything here runs once, and the weapon screen is built later inside the touch listeners.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// request no title bar
		
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		
		// requestWindowFeature has to run before any content is set, which is why it comes ahead
		// of super.onCreate and setContentView.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.soldier);
		
		// Get Context 
		
		final Context ctx = this.getApplicationContext();
		
		// Initialize audio
		
		audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		
		// Initialize Google Ads
		
		MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
		// The banner view lives in the menu layout, so it is only on screen until a weapon screen
		// replaces that layout.
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		
		//Initialize media players
		
		final MediaPlayer clickDown  = MediaPlayer.create(this,R.raw.clickdown);
		// Both players are created once and shared by all six listeners, so every tap replays the
		// same two player objects through start().
		final MediaPlayer clickUp = MediaPlayer.create(this,R.raw.clickup);
		
		// Initialize Text Views
		
		TextView MelTV = (TextView) findViewById(R.id.shovel);
		TextView RocketTV = (TextView) findViewById(R.id.rocket);
		TextView SShotty = (TextView) findViewById(R.id.sshotty);
		TextView sOriginalTV = (TextView) findViewById(R.id.original);
		TextView SdisciplinaryTV = (TextView) findViewById(R.id.disciplinary);
		TextView SblackboxTV = (TextView) findViewById(R.id.blackbox);
		
		// Set Typeface as tf2build
		
		final Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/tf2build.ttf");
		// The same Typeface instance styles every label and is later handed to each GunView.
		MelTV.setTypeface(tf);
		RocketTV.setTypeface(tf);
		SShotty.setTypeface(tf);
		sOriginalTV.setTypeface(tf);
		SdisciplinaryTV.setTypeface(tf);
		SblackboxTV.setTypeface(tf);
		
		// Set Listener for RocketTV
		
		RocketTV.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_DOWN and ACTION_UP are handled; moves and cancels fall through the
				// switch with no effect.
				switch (event.getAction())
				{
			    case MotionEvent.ACTION_DOWN:
			    	// play click down
			    	clickDown.start();
			    	// Raw Y is measured on the screen, not within the label, so the value stays
			    	// comparable if the label shifts under the finger before the up event.
			    	origY = (int)event.getRawY();
			    	break;
			    case MotionEvent.ACTION_UP:
			    	// play click up
			    	clickUp.start();
			    	// The gesture counts as a tap only when the finger lifts within 35 pixels
			    	// vertically of where it went down. For example, down at 400 and up at 420
			    	// gives 20 and opens the weapon, while up at 450 gives 50 and is ignored as a
			    	// drag.
			    	if (Math.abs((int)(event.getRawY()) - origY) < 35)
			    	{
			    		// Any exception thrown while building the weapon screen is caught and
			    		// dropped, so the steps that already ran (new layout, fullscreen,
			    		// landscape) stay in effect.
			    		try
			    		{
			    			//display correct layout
			    			setContentView(R.layout.framelayout);
			    			// fullscreen without top action bar;
			      			getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
				      		// Fullscreen and landscape are requested only on this path, so the
				      		// menu keeps the activity's normal window settings until a weapon is
				      		// chosen.
				      		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						      		
					    	// Initialize custom camera view and hud view
			      								      			
					    	CustomCameraView cv = new CustomCameraView(ctx,"soldierrocket",false);
					    	
					    	// The HUD receives the taunt sounds as an array of raw resource IDs,
					    	// and each gun here supplies the same two.
					    	int tauntArray[] = { R.raw.maggots, R.raw.soldierattack};
				      		// The weapon key passed here matches the one given to CustomCameraView
				      		// above, which ties the camera and HUD to the same weapon. GunView
				      		// interprets the numeric arguments.
				      		GunView hudview = new GunView(ctx,null,tauntArray,3,19,19,R.raw.rocketboom,R.raw.rocketreload,4, tf,"soldierrocket",33);
				      		// setReloadFrame is called after construction. The rocket launcher and
				      		// the black box pass 12, and the original and the shotgun pass 9.
				      		hudview.setReloadFrame(12);
			      		    // mainView is looked up in the layout that the setContentView call
			      		    // above just inflated, so this lookup must follow that call.
			      		    FrameLayout rl = (FrameLayout) findViewById(R.id.mainView);
			      		    // Making the frame itself the content view drops the rest of the
			      		    // inflated layout and leaves only the views added below.
			      		    setContentView(rl);
			      		    // setZOrderOnTop is called before addView attaches the HUD, as the
			      		    // platform requires. Together with the transparent pixel format, it
			      		    // lets the camera view show wherever the HUD draws nothing.
			      		    hudview.setZOrderOnTop(true);
			      		    SurfaceHolder holder = hudview.getHolder();
			      			holder.setFormat(PixelFormat.TRANSPARENT);
			      			rl.addView(hudview);
			      			rl.addView(cv);
			      			
			      			// Add camera button 
			      			
			      			ImageView snapButton = new ImageView(ctx);
			      			snapButton.setImageResource(R.drawable.ic_launcher);
			      			// The button is a fixed 55 by 55 pixels with no gravity set, so the
			      			// FrameLayout places it at its top-left corner.
			      			snapButton.setLayoutParams(new FrameLayout.LayoutParams(55,55));
			      			rl.addView(snapButton);
			      			
			      			snapButton.setOnClickListener(new View.OnClickListener() 
			      			{
								@Override
								public void onClick(View v) {
									// The handler captures this screen's cv, so the button takes
									// snapshots from the camera view built in the same tap.
									cv.snapshot();								
								}
							}	
			      			);
			      			 hudview.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v)
								{
									// A click anywhere on the HUD calls shoot on the HUD's thread
									// field, which has to be non-null by the time the user can
									// click.
									hudview.thread.shoot();
								}
			      		    });

				      		  }catch (Exception e){}
			      			 }
			    	break;
			    	}
				// Returning false leaves the event unconsumed, so the label's own touch handling
				// still runs after this listener.
				return false;
			}	
		});
		
		// SblackboxTV listener
		
		SblackboxTV.setOnTouchListener(new View.OnTouchListener() {
			// This is the same tap-versus-drag flow as the rocket label, here using the
			// soldierblackbox key.
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction())
				{
			    case MotionEvent.ACTION_DOWN:
			    	// play click down
			    	clickDown.start();
			    	origY = (int)event.getRawY();
			    	break;
			    case MotionEvent.ACTION_UP:
			    	// play click up
			    	clickUp.start();
			    	if (Math.abs((int)(event.getRawY()) - origY) < 35)
			    	{
			    		try
			    		{
			    			//display correct layout
			    			setContentView(R.layout.framelayout);
			    			// fullscreen without top action bar;
			      			getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
				      		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						      		
					    	// Initialize custom camera view and hud view
			      								      			
					    	CustomCameraView cv = new CustomCameraView(ctx,"soldierblackbox",false);
					    	
					    	int tauntArray[] = { R.raw.maggots, R.raw.soldierattack};
				      		// Compared with the rocket launcher, this passes 18 for both of the
				      		// middle numbers, its own fire sound, 3 instead of 4, and 40 instead
				      		// of 33 as the last argument.
				      		GunView hudview = new GunView(ctx,null,tauntArray,3,18,18,R.raw.blackboxfire,R.raw.rocketreload,3, tf,"soldierblackbox",40);
				      		hudview.setReloadFrame(12);
			      		    FrameLayout rl = (FrameLayout) findViewById(R.id.mainView);
			      		    setContentView(rl);
			      		    hudview.setZOrderOnTop(true);
			      		    SurfaceHolder holder = hudview.getHolder();
			      			holder.setFormat(PixelFormat.TRANSPARENT);
			      			rl.addView(hudview);
			      			rl.addView(cv);
			      			
			      			// Add camera button 
			      			
			      			ImageView snapButton = new ImageView(ctx);
			      			snapButton.setImageResource(R.drawable.ic_launcher);
			      			snapButton.setLayoutParams(new FrameLayout.LayoutParams(55,55));
			      			rl.addView(snapButton);
			      			
			      			snapButton.setOnClickListener(new View.OnClickListener() 
			      			{
								@Override
								public void onClick(View v) 
								{
									cv.snapshot();								
								}
							}	
			      			);
			      			 hudview.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v)
								{
									hudview.thread.shoot();
								}
			      		    });

				      		  }catch (Exception e){}
			      			 }
			    	break;
			    	}
				return false;
			}	
		});
		
		// sOriginalTV listener
		
		sOriginalTV.setOnTouchListener(new View.OnTouchListener() {
			// This is the same tap flow again, here for the soldieroriginal key.
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction())
				{
			    case MotionEvent.ACTION_DOWN:
			    	// play click down
			    	clickDown.start();
			    	origY = (int)event.getRawY();
			    	break;
			    case MotionEvent.ACTION_UP:
			    	// play click up
			    	clickUp.start();
			    	if (Math.abs((int)(event.getRawY()) - origY) < 35)
			    	{
			    		try
			    		{
			    			//display correct layout
			    			setContentView(R.layout.framelayout);
			    			// fullscreen without top action bar;
			      			getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
				      		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						      		
					    	// Initialize custom camera view and hud view
			      								      			
					    	CustomCameraView cv = new CustomCameraView(ctx,"soldieroriginal",false);
					    	
					    	int tauntArray[] = { R.raw.maggots, R.raw.soldierattack};
				      		// The two middle numbers differ here (19 and 17), while it keeps the
				      		// rocket reload sound.
				      		GunView hudview = new GunView(ctx,null,tauntArray,3,19,17,R.raw.originalboom,R.raw.rocketreload,4, tf,"soldieroriginal",33);
				      		// The reload frame is 9 here, not 12 as for the two earlier rocket
				      		// weapons.
				      		hudview.setReloadFrame(9);
			      		    FrameLayout rl = (FrameLayout) findViewById(R.id.mainView);
			      		    setContentView(rl);
			      		    hudview.setZOrderOnTop(true);
			      		    SurfaceHolder holder = hudview.getHolder();
			      			holder.setFormat(PixelFormat.TRANSPARENT);
			      			rl.addView(hudview);
			      			rl.addView(cv);
			      			
			      			// Add camera button 
			      			
			      			ImageView snapButton = new ImageView(ctx);
			      			snapButton.setImageResource(R.drawable.ic_launcher);
			      			snapButton.setLayoutParams(new FrameLayout.LayoutParams(55,55));
			      			rl.addView(snapButton);
			      			
			      			snapButton.setOnClickListener(new View.OnClickListener() 
			      			{
								@Override
								public void onClick(View v) {
									cv.snapshot();								
								}
							}	
			      			);
			      			 hudview.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v)
								{
									hudview.thread.shoot();
								}
			      		    });

				      		  }catch (Exception e){}
			      			 }
			    	break;
			    	}
				return false;
			}	
		});
		
		// SShotty listener
		
		SShotty.setOnTouchListener(new View.OnTouchListener() {
			// This is the same tap flow for the shotgun label, using the soldiershotty key.
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction())
				{
			    case MotionEvent.ACTION_DOWN:
			    	// play click down
			    	clickDown.start();
			    	origY = (int)event.getRawY();
			    	break;
			    case MotionEvent.ACTION_UP:
			    	// play click up
			    	clickUp.start();
			    	if (Math.abs((int)(event.getRawY()) - origY) < 35)
			    	{
			    		try
			    		{
			    			//display correct layout
			    			setContentView(R.layout.framelayout);
			    			// fullscreen without top action bar;
			      			getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
				      		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						      		
					    	// Initialize custom camera view and hud view
			      								      			
					    	CustomCameraView cv = new CustomCameraView(ctx,"soldiershotty",false);
					    	
					    	int tauntArray[] = { R.raw.maggots, R.raw.soldierattack};
				      		// The shotgun uses its own fire and reload sound resources and passes
				      		// 6 where the rocket weapons pass 4 or 3.
				      		GunView hudview = new GunView(ctx,null,tauntArray,3,12,14,R.raw.engieshotgun,R.raw.engieshotgunreload,6, tf,"soldiershotty",33);
				      		hudview.setReloadFrame(9);
			      		    FrameLayout rl = (FrameLayout) findViewById(R.id.mainView);
			      		    setContentView(rl);
			      		    hudview.setZOrderOnTop(true);
			      		    SurfaceHolder holder = hudview.getHolder();
			      			holder.setFormat(PixelFormat.TRANSPARENT);
			      			rl.addView(hudview);
			      			rl.addView(cv);
			      			
			      			// Add camera button 
			      			
			      			ImageView snapButton = new ImageView(ctx);
			      			snapButton.setImageResource(R.drawable.ic_launcher);
			      			snapButton.setLayoutParams(new FrameLayout.LayoutParams(55,55));
			      			rl.addView(snapButton);
			      			
			      			snapButton.setOnClickListener(new View.OnClickListener() 
			      			{
								@Override
								public void onClick(View v) {
									cv.snapshot();								
								}
							}	
			      			);
			      			 hudview.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v)
								{
									hudview.thread.shoot();
								}
			      		    });

				      		  }catch (Exception e){}
			      			 }
			    	break;
			    	}
				return false;
			}	
		});	
		// MelTV listener
		
		MelTV.setOnTouchListener(new View.OnTouchListener() {
			// The melee label follows the same tap flow but builds a MeleeView, and it passes true
			// rather than false to CustomCameraView.
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction())
				{
			    case MotionEvent.ACTION_DOWN:
			    	// play click down
			    	clickDown.start();
			    	origY = (int)event.getRawY();
			    	break;
			    case MotionEvent.ACTION_UP:
			    	// play click up
			    	clickUp.start();
			    	if (Math.abs((int)(event.getRawY()) - origY) < 35)
			    	{
			    		try
			    		{
			    			//display correct layout
			    			setContentView(R.layout.framelayout);
			    			// fullscreen without top action bar;
			      			getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
				      		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						      		
					    	// Initialize custom camera view and hud view
			      								      			
					    	CustomCameraView cv = new CustomCameraView(ctx,"soldier",true);
					    	
					    	// The melee weapons keep the first taunt and swap the second for their
					    	// own sound.
					    	int tauntArray[] = { R.raw.maggots, R.raw.mommabox};
					    	// MeleeView takes a single swing sound, with no reload sound and no
					    	// Typeface, and it receives no setReloadFrame call afterwards.
					    	MeleeView hudview = new MeleeView(ctx,null,tauntArray,9,9,7 ,R.raw.soldierswing ,"soldier",38);
			      		    FrameLayout rl = (FrameLayout) findViewById(R.id.mainView);
			      		    setContentView(rl);
			      		    hudview.setZOrderOnTop(true);
			      		    SurfaceHolder holder = hudview.getHolder();
			      			holder.setFormat(PixelFormat.TRANSPARENT);
			      			rl.addView(hudview);
			      			rl.addView(cv);
			      			
			      			// Add camera button 
			      			
			      			ImageView snapButton = new ImageView(ctx);
			      			snapButton.setImageResource(R.drawable.ic_launcher);
			      			snapButton.setLayoutParams(new FrameLayout.LayoutParams(55,55));
			      			rl.addView(snapButton);
			      			
			      			snapButton.setOnClickListener(new View.OnClickListener() 
			      			{
								@Override
								public void onClick(View v) {
									cv.snapshot();								
								}
							}	
			      			);
			      			 hudview.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v)
								{
									// MeleeView also exposes a thread field, and each HUD click
									// calls its shoot method, just as for the guns.
									hudview.thread.shoot();
								}
			      		    });

				      		  }catch (Exception e){}
			      			 }
			    	break;
			    	}
				return false;
			}	
		});
		
		// SdisciplinaryTV Listener
		
		SdisciplinaryTV.setOnTouchListener(new View.OnTouchListener() {
			// This second melee listener repeats the flow for the soldierdisciplinary key.
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction())
				{
			    case MotionEvent.ACTION_DOWN:
			    	// play click down
			    	clickDown.start();
			    	origY = (int)event.getRawY();
			    	break;
			    case MotionEvent.ACTION_UP:
			    	// play click up
			    	clickUp.start();
			    	if (Math.abs((int)(event.getRawY()) - origY) < 35)
			    	{
			    		try
			    		{
			    			//display correct layout
			    			setContentView(R.layout.framelayout);
			    			// fullscreen without top action bar;
			      			getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
				      		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						      		
					    	// Initialize custom camera view and hud view
			      								      			
					    	CustomCameraView cv = new CustomCameraView(ctx,"soldierdisciplinary",true);
					    	
					    	int tauntArray[] = { R.raw.maggots, R.raw.cupcake};
					    	// The numeric arguments differ from the other melee weapon (3, 11, 12
					    	// instead of 9, 9, 7), and the swing sound is the whip resource.
					    	MeleeView hudview = new MeleeView(ctx,null,tauntArray,3,11,12,R.raw.whip,"soldierdisciplinary",38);
			      		    FrameLayout rl = (FrameLayout) findViewById(R.id.mainView);
			      		    setContentView(rl);
			      		    hudview.setZOrderOnTop(true);
			      		    SurfaceHolder holder = hudview.getHolder();
			      			holder.setFormat(PixelFormat.TRANSPARENT);
			      			rl.addView(hudview);
			      			rl.addView(cv);
			      			
			      			// Add camera button 
			      			
			      			ImageView snapButton = new ImageView(ctx);
			      			snapButton.setImageResource(R.drawable.ic_launcher);
			      			snapButton.setLayoutParams(new FrameLayout.LayoutParams(55,55));
			      			rl.addView(snapButton);		      			
			      			
			      			snapButton.setOnClickListener(new View.OnClickListener() 
			      			{
								@Override
								public void onClick(View v) {
									cv.snapshot();								
								}
							}	
			      			);
			      			
			      			 hudview.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v)
							{
								hudview.thread.shoot();
							}
		      		    });
			      		  }catch (Exception e){}
			      			 }
			    	break;
			    	}
				// As in every listener, the event is left unconsumed whatever action was handled.
				return false;
			}	
					
		});

	}
	
	// Volume up to increase Media Volume, Volume down to decrease
	
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			
	        // Only the volume and back keys are consumed, and every case returns, so none of them
	        // falls through to the next.
	        switch (keyCode) {
	            case KeyEvent.KEYCODE_VOLUME_UP:
	            		// The media stream is adjusted explicitly, so the keys change the volume
	            		// of the app's sounds even when nothing is playing. FLAG_SHOW_UI brings up
	            		// the system volume panel.
	            		audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
	                return true;
	            case KeyEvent.KEYCODE_VOLUME_DOWN:
	            		audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
	                return true;                
	             // Close this screen on back button
	            	case KeyEvent.KEYCODE_BACK:
	            		// Back finishes the whole activity from either screen. Because the menu
	            		// and the weapon view live in this one activity, back on the weapon screen
	            		// does not return to the menu.
	            		finish();
	                	return true;              
	            default:
	                // Other keys return false without calling super, so they are reported as not
	                // handled here.
	                return false;
	        }

	    }

}
