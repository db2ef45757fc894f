/*
 * Runs the medic's weapon menu: four text buttons each pick a weapon and swap the screen for a
 * fullscreen landscape view. In that view a HUD surface is drawn over a camera view, with a small
 * icon for taking snapshots. A button acts on release only, and only if the finger stayed within
 * 35 pixels vertically of where it pressed. The syringe gun and overdose use a HUD that fires
 * while the finger is held down. The crossbow and bonesaw fire once per tap. The volume keys
 * change the media stream, and back closes the activity.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class Medic extends Activity {
	private AudioManager audio;
	private AdView adView;
	/**
	 * Raw screen Y of the latest ACTION_DOWN on any of the four buttons. All four listeners share
	 * this one field, so each release is compared with the most recent press on whichever button
	 * was pressed.
	 */
	int origY;
	@Override
    public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.medic);
        // The application context is final so the anonymous listeners below can capture it when
        // they build the camera and HUD views.
        final Context ctx = getApplicationContext();
        audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Ads are set up once per creation, and the banner from the menu layout then loads a fresh
        // request.
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
        AdView mAdView = (AdView) this.findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    mAdView.loadAd(adRequest);
        // Both click players are created once and shared by all four buttons: one plays on press
        // and the other on release.
        final MediaPlayer clickDown = MediaPlayer.create(this, R.raw.clickdown);
        final MediaPlayer clickUp = MediaPlayer.create(this, R.raw.clickup);
        TextView bonesawButton = (TextView) findViewById(R.id.bonesaw);
        TextView syringeButton = (TextView) findViewById(R.id.syringe);
        TextView xbowButton = (TextView) findViewById(R.id.xbow);
        TextView overdoseButton = (TextView) findViewById(R.id.overdose);
		// The typeface is final because it is also passed to the gun HUD constructors inside the
		// listeners, not just applied to the menu labels.
		final Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/tf2build.ttf");
		bonesawButton.setTypeface(tf);
		syringeButton.setTypeface(tf);
		xbowButton.setTypeface(tf);
		overdoseButton.setTypeface(tf);
        syringeButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					clickDown.start();
                	// Raw screen coordinates keep the comparison on release independent of where
                	// the button itself sits.
                	origY= (int) event.getRawY();
                }
                else if (event.getAction() == MotionEvent.ACTION_UP) {
                	clickUp.start();

                	// Ignore the release if the finger moved too far since pressing
                	if(Math.abs((int)event.getRawY()-origY)<35){
                			try{
	                			// The frame layout must be inflated first so that findViewById
	                			// below can find mainView. Only then does that FrameLayout become
	                			// the content view.
	                			setContentView(R.layout.framelayout);
	                	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
	                	        		WindowManager.LayoutParams.FLAG_FULLSCREEN); 
	                	        //Set us to landscape
	                	        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	                			// The string key given here is also passed to the HUD. The bonesaw
	                			// case passes true as the last argument instead of false.
	                			final CustomCameraView cv = new CustomCameraView(ctx, "medicgun", false);
	                			int[] taunts = {R.raw.mediclaugh, R.raw.oktoberfest};
	                			final MedicGunView hud = new MedicGunView(ctx, null, taunts,
	                					3, 7, 20, R.raw.medicsyringegunshoot, R.raw.medicsyringereload, 40,
	                					tf, "medicgun", 1);
	                			hud.setLongClickable(true);
	                			hud.setReloadFrame(15);
	                			final FrameLayout rl = (FrameLayout) findViewById(R.id.mainView);
	                			setContentView(rl);
	                			// Putting the HUD's surface on top with a transparent format lets
	                			// it draw over the camera view, while the pixels it leaves undrawn
	                			// show the camera through.
	                			hud.setZOrderOnTop(true);
	                			SurfaceHolder hvholder = hud.getHolder();
	                			hvholder.setFormat(PixelFormat.TRANSPARENT);
	                			// The HUD is added before the camera view, yet it still appears
	                			// above it because of setZOrderOnTop. The icon, added last, sits
	                			// at the FrameLayout's default top-left corner.
	                			rl.addView(hud);
	                			rl.addView(cv);
	                			final ImageView cam = new ImageView(ctx);
	                			cam.setImageResource(R.drawable.ic_launcher);
	                			cam.setLayoutParams(new FrameLayout.LayoutParams(55, 55));
	                			rl.addView(cam);
	                	        cam.setOnClickListener(new View.OnClickListener() {

	                				@Override
	                				public void onClick(View v) {
	                					// Tapping the 55 by 55 icon asks the camera view for a
	                					// snapshot.
	                					cv.snapshot();
	                				}
	                	        	
	                	        });
	                	        // Press starts firing and release stops it, so the gun fires for
	                	        // as long as the finger stays on the HUD. Returning false lets the
	                	        // HUD's own touch handling, including the long press enabled
	                	        // above, still run.
	                	        hud.setOnTouchListener(new View.OnTouchListener() {
	                				@Override
	                				public boolean onTouch(View v, MotionEvent event) {
	                	                if (event.getAction() == MotionEvent.ACTION_DOWN) {
	                		                    // Shoot!
	                		                	hud.thread.shoot();
	                	                    }
	                	                else if (event.getAction() == MotionEvent.ACTION_UP) {
	                	                	hud.thread.stopShooting();
	                	                }
	                					return false;
	                				}
	                	        	
	                	        });
                			}
                			catch(Exception e) {
                				
                			}
                    }
                }
            // Returning false passes every event on to the button's own touch handling.
            return false; 
			} 
        });
        // This listener matches the syringe one except for the "medicoverdose" key, the overdose
        // fire sound, the constructor numbers and a reload frame of 9 instead of 15.
        overdoseButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					clickDown.start();
                	origY= (int) event.getRawY();
                }
                else if (event.getAction() == MotionEvent.ACTION_UP) {
                	clickUp.start();

                	// Ignore the release if the finger moved too far since pressing
                	if(Math.abs((int)event.getRawY()-origY)<35){
                			try{
	                			setContentView(R.layout.framelayout);
	                	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
	                	        		WindowManager.LayoutParams.FLAG_FULLSCREEN); 
	                	        //Set us to landscape
	                	        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	                			final CustomCameraView cv = new CustomCameraView(ctx, "medicoverdose", false);
	                			int[] taunts = {R.raw.mediclaugh, R.raw.oktoberfest};
	                			final MedicGunView hud = new MedicGunView(ctx, null, taunts,
	                					3, 8, 16, R.raw.overdosefire, R.raw.medicsyringereload, 40,
	                					tf, "medicoverdose", 1);
	                			hud.setLongClickable(true);
	                			// The reload frame is set per weapon: 9 here, 15 for the syringe
	                			// gun and 11 for the crossbow.
	                			hud.setReloadFrame(9);
	                			final FrameLayout rl = (FrameLayout) findViewById(R.id.mainView);
	                			setContentView(rl);
	                			hud.setZOrderOnTop(true);
	                			SurfaceHolder hvholder = hud.getHolder();
	                			hvholder.setFormat(PixelFormat.TRANSPARENT);
	                			rl.addView(hud);
	                			rl.addView(cv);
	                			final ImageView cam = new ImageView(ctx);
	                			cam.setImageResource(R.drawable.ic_launcher);
	                			cam.setLayoutParams(new FrameLayout.LayoutParams(55, 55));
	                			rl.addView(cam);
	                	        cam.setOnClickListener(new View.OnClickListener() {

	                				@Override
	                				public void onClick(View v) {
	                					cv.snapshot();
	                				}
	                	        	
	                	        });
	                	        // Same hold-to-fire wiring as the syringe gun: shoot on press,
	                	        // stopShooting on release.
	                	        hud.setOnTouchListener(new View.OnTouchListener() {
	                				@Override
	                				public boolean onTouch(View v, MotionEvent event) {
	                	                if (event.getAction() == MotionEvent.ACTION_DOWN) {
	                		                    // Shoot!
	                		                	hud.thread.shoot();
	                	                    }
	                	                else if (event.getAction() == MotionEvent.ACTION_UP) {
	                	                	hud.thread.stopShooting();
	                	                }
	                					return false;
	                				}
	                	        	
	                	        });
                			}
                			catch(Exception e) {
                				
                			}
                    }
                }
            return false; 
			} 
        });
        // The crossbow uses the plain GunView rather than MedicGunView. It is not made
        // long-clickable, and it fires through a click listener instead of press and release.
        xbowButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					clickDown.start();
                	origY= (int) event.getRawY();
                }
                else if (event.getAction() == MotionEvent.ACTION_UP) {
                	clickUp.start();

                	// Ignore the release if the finger moved too far since pressing
                	if(Math.abs((int)event.getRawY()-origY)<35){
                			try{
	                			setContentView(R.layout.framelayout);
	                	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
	                	        		WindowManager.LayoutParams.FLAG_FULLSCREEN); 
	                	        //Set us to landscape
	                	        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	                			final CustomCameraView cv = new CustomCameraView(ctx, "medicxbow", false);
	                			int[] taunts = {R.raw.mediclaugh, R.raw.oktoberfest};
	                			final GunView hud = new GunView(ctx, null, taunts,
	                					3, 7, 18, R.raw.medicxbowfire, R.raw.medicsyringereload, 1,
	                					tf, "medicxbow", 38);
	                			// The crossbow's reload frame is 11.
	                			hud.setReloadFrame(11);
	                			final FrameLayout rl = (FrameLayout) findViewById(R.id.mainView);
	                			setContentView(rl);
	                			hud.setZOrderOnTop(true);
	                			SurfaceHolder hvholder = hud.getHolder();
	                			hvholder.setFormat(PixelFormat.TRANSPARENT);
	                			rl.addView(hud);
	                			rl.addView(cv);
	                			final ImageView cam = new ImageView(ctx);
	                			cam.setImageResource(R.drawable.ic_launcher);
	                			cam.setLayoutParams(new FrameLayout.LayoutParams(55, 55));
	                			rl.addView(cam);
	                	        cam.setOnClickListener(new View.OnClickListener() {

	                				@Override
	                				public void onClick(View v) {
	                					cv.snapshot();
	                				}
	                	        	
	                	        });
	                	        // Each completed tap on the HUD fires one shot. No stopShooting
	                	        // call is made, since there is no held fire here.
	                	        hud.setOnClickListener(new View.OnClickListener() {

	                				@Override
	                				public void onClick(View v) {
	                					hud.thread.shoot();
	                				}
	                	        	
	                	        });
                			}
                			catch(Exception e) {
                				
                			}
                    }
                }
            return false; 
			} 
        });
        // The bonesaw uses MeleeView with a single swing sound. It sets no reload frame and passes
        // true as the camera view's last argument.
        bonesawButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					clickDown.start();
                	origY= (int) event.getRawY();
                }
                else if (event.getAction() == MotionEvent.ACTION_UP) {
                	clickUp.start();

                	// Ignore the release if the finger moved too far since pressing
                	if(Math.abs((int)event.getRawY()-origY)<35){
                			try{
	                			setContentView(R.layout.framelayout);
	                	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
	                	        		WindowManager.LayoutParams.FLAG_FULLSCREEN); 
	                	        //Set us to landscape
	                	        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	                			// The plain "medic" key is used for both the camera view and the
	                			// melee HUD.
	                			final CustomCameraView cv = new CustomCameraView(ctx, "medic", true);
	                			int[] taunts = {R.raw.mediclaugh, R.raw.oktoberfest};
	                			final MeleeView hud = new MeleeView(ctx, null, taunts,
	                					3, 17, 15, R.raw.scoutswing, "medic", 33);
	                			final FrameLayout rl = (FrameLayout) findViewById(R.id.mainView);
	                			setContentView(rl);
	                			hud.setZOrderOnTop(true);
	                			SurfaceHolder hvholder = hud.getHolder();
	                			hvholder.setFormat(PixelFormat.TRANSPARENT);
	                			rl.addView(hud);
	                			rl.addView(cv);
	                			final ImageView cam = new ImageView(ctx);
	                			cam.setImageResource(R.drawable.ic_launcher);
	                			cam.setLayoutParams(new FrameLayout.LayoutParams(55, 55));
	                			rl.addView(cam);
	                	        cam.setOnClickListener(new View.OnClickListener() {

	                				@Override
	                				public void onClick(View v) {
	                					cv.snapshot();
	                				}
	                	        	
	                	        });
	                	        // Like the crossbow, a click on the HUD triggers one attack per
	                	        // tap.
	                	        hud.setOnClickListener(new View.OnClickListener() {

	                				@Override
	                				public void onClick(View v) {
	                					hud.thread.shoot();
	                				}
	                	        });
                			}
                			catch(Exception e) {
                				
                			}
                    }
                }
            return false; 
			} 
        });
    }
	/**
	 * The volume keys and back are consumed by returning true. Any other key returns false and is
	 * reported as not handled here.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
     switch (keyCode) {
     // The keys adjust STREAM_MUSIC, the stream MediaPlayer.create plays on by default, so they
     // change the level of the game's sounds. FLAG_PLAY_SOUND plays a tone at each step.
     case KeyEvent.KEYCODE_VOLUME_UP:
         audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                 AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
         return true;
     case KeyEvent.KEYCODE_VOLUME_DOWN:
         audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                 AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND);
         return true;
     case KeyEvent.KEYCODE_BACK:
    	// Back finishes the activity directly.
    	finish();
    	return true;
     default:
             return false;
     }
	}
}
