/*
 * Shows a menu of five weapon buttons and, on a tap, replaces it with a full-screen landscape
 * scene of a camera view with that weapon's animated HUD drawn over it. Each of the five listeners
 * follows the same steps. It plays click sounds and checks that the finger moved less than 35
 * pixels vertically. It then builds a CustomCameraView and a HUD view and stacks them with a
 * snapshot icon in the mainView frame. Last, it wires the HUD's input to the HUD's draw thread.
 * The flamethrower HUD calls shoot on press and stopShooting on release, while the other four call
 * shoot once per click.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class Pyro extends Activity {
	private AudioManager audio;
	/**
	 * Raw screen Y of the last ACTION_DOWN on any menu button. All five listeners share it and
	 * compare against it on ACTION_UP.
	 */
	int origY;
	@Override
	public void onCreate(Bundle savedInstanceState){
		// The platform throws if a window feature is requested after content is set, so this runs
		// ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pyro);
		final Context ctx = getApplicationContext();
		audio = (AudioManager) getSystemService( Context.AUDIO_SERVICE );
		// Initializes the ads SDK with the app id, then loads one banner into adView on the menu
		// screen.
		MobileAds.initialize(getApplicationContext(), "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		// Both players are created once and reused by all five buttons for the press and release
		// clicks.
		final MediaPlayer clickDown = MediaPlayer.create(this, R.raw.clickdown);
		final MediaPlayer clickUp = MediaPlayer.create(this, R.raw.clickup);
		TextView fireaxeButton = (TextView)findViewById(R.id.fireaxe);
		TextView ftButton = (TextView)findViewById(R.id.ft);
		TextView fgButton = (TextView)findViewById(R.id.fg);
		TextView axtinquisherButton = (TextView)findViewById(R.id.axtinquisher);
		TextView homewreckerButton = (TextView)findViewById(R.id.homewrecker);
		// One typeface loaded from the app's assets styles the five buttons and is also passed to
		// the gun HUDs.
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/tf2build.ttf");
		fireaxeButton.setTypeface(tf);
		ftButton.setTypeface(tf);
		fgButton.setTypeface(tf);
		axtinquisherButton.setTypeface(tf);
		homewreckerButton.setTypeface(tf);
		
		/** Flamethrower button */
		ftButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On ACTION_UP the weapon opens only if the finger ended close to where it went
				// down. A press at 400 released at 420 differs by 20 and opens the weapon;
				// released at 450 it differs by 50 and only plays the click.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					clickDown.start();
					origY = (int)event.getRawY();
				}
				else if(event.getAction() == MotionEvent.ACTION_UP){
					clickUp.start();
					if(Math.abs((int)event.getRawY()-origY) < 35){
						try{
							// The frame layout is inflated first so that findViewById can find
							// mainView, which then becomes the content view that holds the camera
							// view, the HUD and the icon.
							setContentView(R.layout.framelayout);
							// Full screen and a fixed landscape orientation are set only after a
							// weapon is chosen.
							getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
									WindowManager.LayoutParams.FLAG_FULLSCREEN);
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
							final CustomCameraView cv = new CustomCameraView(ctx, "pyroft", false);
							int[] taunts = new int[]{
									R.raw.pyrolaugh,
									R.raw.hubba
							};
							// Only this button uses HeavyGunView, because its input is
							// press-and-hold. setLongClickable makes the view's own touch handling
							// claim the press, which keeps MOVE and UP events coming to the
							// listener set below.
							final HeavyGunView hud = new HeavyGunView(ctx, null, taunts, 3, 12, 7, R.raw.pyroft, R.raw.pyroftstart, R.raw.pyroftend, 200, tf, "pyroft", 33);
							hud.setLongClickable(true);
							final FrameLayout rl = (FrameLayout)findViewById(R.id.mainView);
							setContentView(rl);
							// setZOrderOnTop puts the HUD's surface above the window, and the
							// TRANSPARENT format lets the pixels the HUD clears show what lies
							// beneath. The HUD therefore covers the camera view whatever the
							// addView order.
							hud.setZOrderOnTop(true);
							SurfaceHolder hvholder = hud.getHolder();
							hvholder.setFormat(PixelFormat.TRANSPARENT);
							rl.addView(hud);
							rl.addView(cv);
							// The 55 by 55 launcher icon is added last, sits in the frame's
							// top-left corner, and takes a snapshot from the camera view when
							// clicked.
							ImageView cam = new ImageView(ctx);
							cam.setImageResource(R.drawable.ic_launcher);
							cam.setLayoutParams(new LayoutParams(55, 55));
							rl.addView(cam);
							cam.setOnClickListener(new OnClickListener(){
								@Override
								public void onClick(View v) {
									cv.snapshot();
								}
								
							});
							
							hud.setOnTouchListener(new View.OnTouchListener() {
								
								@Override
								public boolean onTouch(View v, MotionEvent event) {
									// Shooting lasts from finger down to finger up. Returning
									// false leaves the event to the view's own handling, which the
									// long-clickable setting depends on.
									if(event.getAction() == MotionEvent.ACTION_DOWN){
										hud.thread.shoot();
									}
									else if(event.getAction() == MotionEvent.ACTION_UP){
										hud.thread.stopShooting();
									}
									return false;
								}
							});
						}catch(Exception e){
							
						}
					}
				}
				// Returning false leaves the event unconsumed, so the button's own touch handling
				// still runs.
				return false;
			}
		});
		
		/** Flame gun button */
		fgButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					clickDown.start();
					origY = (int)event.getRawY();
				}
				else if(event.getAction() == MotionEvent.ACTION_UP){
					clickUp.start();
					if(Math.abs((int)event.getRawY()-origY) < 35){
						try{
							setContentView(R.layout.framelayout);
							getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
									WindowManager.LayoutParams.FLAG_FULLSCREEN);
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
							final CustomCameraView cv = new CustomCameraView(ctx, "pyrofg", false);
							int[] taunts = new int[]{
									R.raw.pyrolaugh,
									R.raw.hubba
							};
							// Unlike the flamethrower, this GunView is driven by an
							// OnClickListener, one shoot per click.
							final GunView hud = new GunView(ctx, null, taunts, 3, 26, 2, R.raw.pyrofgfire, R.raw.silence, 16, tf, "pyrofg", 33);
							final FrameLayout rl = (FrameLayout)findViewById(R.id.mainView);
							setContentView(rl);
							hud.setZOrderOnTop(true);
							SurfaceHolder hvholder = hud.getHolder();
							hvholder.setFormat(PixelFormat.TRANSPARENT);
							rl.addView(hud);
							rl.addView(cv);
							ImageView cam = new ImageView(ctx);
							cam.setImageResource(R.drawable.ic_launcher);
							cam.setLayoutParams(new LayoutParams(55, 55));
							rl.addView(cam);
							cam.setOnClickListener(new OnClickListener(){
								@Override
								public void onClick(View v) {
									cv.snapshot();
								}
								
							});
							hud.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									hud.thread.shoot();
								}
							});
						}catch(Exception e){
							
						}
					}
				}
				return false;
			}
		});
		
		/** Fire axe button */
		fireaxeButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					clickDown.start();		
					origY = (int)event.getRawY();
				}
				else if(event.getAction() == MotionEvent.ACTION_UP){
					clickUp.start();
					if(Math.abs((int)event.getRawY()-origY) < 35){
						try{
							setContentView(R.layout.framelayout);
							getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
									WindowManager.LayoutParams.FLAG_FULLSCREEN);
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);	
							final CustomCameraView cv = new CustomCameraView(ctx, "pyro", true);
							int[] taunts = new int[]{
									R.raw.pyrolaugh, 
									R.raw.hubba
							};
							// The nine-argument constructor turns crits on. With these counts,
							// MeleeView loads 2 idle, 19 swing and 13 crit frames from paths such
							// as melee/pyroidle/pyroidle1.gif, and waits 33 ms per frame.
							final MeleeView hud = new MeleeView(ctx, null, taunts, 3, 20, 14, R.raw.scoutswing, "pyro", 33);
							final FrameLayout rl = (FrameLayout)findViewById(R.id.mainView);
							setContentView(rl);
							hud.setZOrderOnTop(true);
							SurfaceHolder hvholder = hud.getHolder();
							hvholder.setFormat(PixelFormat.TRANSPARENT);
							rl.addView(hud);
							rl.addView(cv);
							ImageView cam = new ImageView(ctx);
							cam.setImageResource(R.drawable.ic_launcher);
							cam.setLayoutParams(new LayoutParams(55, 55));
							rl.addView(cam);
							cam.setOnClickListener(new OnClickListener(){
								@Override
								public void onClick(View v) {
									cv.snapshot();
								}
								
							});
							// Each click starts one swing; clicks during a swing have no effect
							// until it ends.
							hud.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									hud.thread.shoot();
								}
							});
						}catch(Exception e){
							
						}
					}
				}
				return false;
			}
		});
		
		/** Axtinguisher button */
		axtinquisherButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					clickDown.start();
					origY = (int)event.getRawY();
				}
				else if(event.getAction() == MotionEvent.ACTION_UP){
					clickUp.start();
					if(Math.abs((int)event.getRawY()-origY) < 35){
						try{
							setContentView(R.layout.framelayout);
							getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
									WindowManager.LayoutParams.FLAG_FULLSCREEN);
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
							final CustomCameraView cv = new CustomCameraView(ctx, "pyroaxtinquisher", true);
							int[] taunts = new int[]{
									R.raw.pyrolaugh, 
									R.raw.hubba
							};
							// With these counts, MeleeView loads 2 idle, 13 swing and 14 crit
							// frames under the pyroaxtinquisher folders.
							final MeleeView hud = new MeleeView(ctx, null, taunts, 3, 14, 15, R.raw.scoutswing, "pyroaxtinquisher", 33);
							final FrameLayout rl = (FrameLayout)findViewById(R.id.mainView);
							setContentView(rl);
							hud.setZOrderOnTop(true);
							SurfaceHolder hvholder = hud.getHolder();
							hvholder.setFormat(PixelFormat.TRANSPARENT);
							rl.addView(hud);
							rl.addView(cv);
							ImageView cam = new ImageView(ctx);
							cam.setImageResource(R.drawable.ic_launcher);
							cam.setLayoutParams(new LayoutParams(55, 55));
							rl.addView(cam);
							cam.setOnClickListener(new OnClickListener(){
								@Override
								public void onClick(View v) {
									cv.snapshot();
								}
								
							});
							hud.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									hud.thread.shoot();
								}
							});
						}catch(Exception e){
							
						}
					}
				}
				return false;
			}
		});
		
		/** Homewrecker button */
		homewreckerButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					clickDown.start();
					origY = (int)event.getRawY();
				}
				else if(event.getAction() == MotionEvent.ACTION_UP){
					clickUp.start();
					if(Math.abs((int)event.getRawY()-origY) < 35){
						try{
							setContentView(R.layout.framelayout);
							getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
							final CustomCameraView cv = new CustomCameraView(ctx, "pyrohomewrecker", true);
							int[] taunts = new int[]{
									R.raw.pyrolaugh, 
									R.raw.hubba
							};
							// With these counts, MeleeView loads 2 idle, 14 swing and 16 crit
							// frames under the pyrohomewrecker folders.
							final MeleeView hud = new MeleeView(ctx, null, taunts, 3, 15, 17, R.raw.scoutswing, "pyrohomewrecker", 33);
							final FrameLayout rl = (FrameLayout)findViewById(R.id.mainView);
							setContentView(rl);
							hud.setZOrderOnTop(true);
							SurfaceHolder hvholder = hud.getHolder();
							hvholder.setFormat(PixelFormat.TRANSPARENT);
							rl.addView(hud);
							rl.addView(cv);
							ImageView cam = new ImageView(ctx);
							cam.setImageResource(R.drawable.ic_launcher);
							cam.setLayoutParams(new LayoutParams(55, 55));
							rl.addView(cam);
							cam.setOnClickListener(new OnClickListener(){
								@Override
								public void onClick(View v) {
									cv.snapshot();
								}
							});
							hud.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									hud.thread.shoot();
								}
							});
						}catch(Exception e){			
						}
					}
				}
				return false;
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the activity. The volume keys change the music stream, which MediaPlayer
		// uses by default, and show the system volume bar. Any other key returns false, so the
		// platform handles it.
		boolean handled = false;
		switch(keyCode){
			case KeyEvent.KEYCODE_BACK:
				finish();
				handled = true;
			 	break;                      
			case KeyEvent.KEYCODE_VOLUME_UP:
				audio.adjustStreamVolume( AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI );
				handled = true;
			break;                                    
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				audio.adjustStreamVolume( AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI );
				handled = true;
		    break;
		}                                   
		return handled;
	}
}
