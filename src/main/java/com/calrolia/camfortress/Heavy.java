/*
 * Shows a menu of four weapon buttons in a custom font above a banner ad, and turns a
 * near-stationary tap on one of them into a full-screen landscape screen inside the same activity.
 * That screen stacks a camera preview, a transparent drawing overlay and a small snapshot icon in
 * one FrameLayout. All four button listeners share origY: it is written on ACTION_DOWN and
 * compared on ACTION_UP, so a vertical drag does not select. The minigun overlay fires while a
 * finger is held down, and the other three fire once per click through hud.thread.shoot(). Volume
 * keys drive the media stream, and Back closes the activity.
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

public class Heavy extends Activity {
	private AudioManager audio;
	/**
	 * Raw screen Y of the most recent ACTION_DOWN on any of the four menu buttons. It is read back
	 * by whichever listener receives the matching ACTION_UP.
	 */
	int origY;
	@Override
	public void onCreate(Bundle savedInstanceState){
		// Window features must be requested before setContentView, or the framework throws, so
		// this call stays ahead of the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.heavy);
		final Context ctx = getApplicationContext();
		audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		// Both players are created once and reused by every listener, and start() is called on
		// each press and release.
		final MediaPlayer clickDown = MediaPlayer.create(this, R.raw.clickdown);
		final MediaPlayer clickUp = MediaPlayer.create(this, R.raw.clickup);
		TextView fistsButton = (TextView) findViewById(R.id.fists);
		TextView minigunButton = (TextView) findViewById(R.id.minigun);
		TextView shotgunButton = (TextView) findViewById(R.id.hshotgun);
		TextView kgbButton = (TextView) findViewById(R.id.kgb);
		// One Typeface is loaded from assets and shared by the buttons and the gun overlays, which
		// receive it as a constructor argument.
		final Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/tf2build.ttf");
		fistsButton.setTypeface(tf);
		minigunButton.setTypeface(tf);
		shotgunButton.setTypeface(tf);
		kgbButton.setTypeface(tf);
		minigunButton.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					clickDown.start();
					// getRawY is in screen coordinates, so the stored value does not shift if the
					// button itself moves.
					origY = (int) event.getRawY();
				}
				else if(event.getAction() == MotionEvent.ACTION_UP){
					clickUp.start();
					int finalY = (int) event.getRawY();
					// For example, a press at 400 and a release at 420 differ by 20, which is
					// under 35, so the weapon opens. A release at 450 differs by 50 and is ignored
					// as a scroll.
					if(Math.abs(finalY - origY) < 35){
						try{
							// The frame layout is inflated first so that R.id.mainView exists for
							// the lookup below. setContentView(rl) then reinstalls that frame as
							// the whole content.
							setContentView(R.layout.framelayout);
							// Full screen, so the status bar is hidden.
							getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
							final CustomCameraView cv = new CustomCameraView(ctx, "heavyminigun", false);
							final int[] TAUNTS = {R.raw.heavycomes, R.raw.sosmall};
							final HeavyGunView hud = new HeavyGunView(ctx, null, TAUNTS, 3, 11, 16, R.raw.minigunfire, R.raw.minigunspinup, R.raw.minigunspindown, 200, 
									tf, "heavyminigun", 33);
							// With long-clicking enabled, the view's own onTouchEvent takes
							// ACTION_DOWN. That is what keeps ACTION_UP arriving at the listener
							// below even though it returns false.
							hud.setLongClickable(true);
							FrameLayout rl = (FrameLayout) findViewById(R.id.mainView);
							setContentView(rl);
							// The overlay surface is placed above the window, and its TRANSPARENT
							// format lets undrawn pixels show the camera preview underneath.
							hud.setZOrderOnTop(true); 
							SurfaceHolder hvholder = hud.getHolder();
							hvholder.setFormat(PixelFormat.TRANSPARENT);
							rl.addView(hud);
							rl.addView(cv);
							ImageView cam = new ImageView(ctx);
							cam.setImageResource(R.drawable.ic_launcher);
							// The size is 55 by 55 raw pixels, not density-scaled. With no gravity
							// set, the icon sits at the frame's top-left corner, above the two
							// earlier children.
							FrameLayout.LayoutParams ivParams = new FrameLayout.LayoutParams(55, 55);
							cam.setLayoutParams(ivParams);
							rl.addView(cam);
							cam.setOnClickListener(new ImageView.OnClickListener(){
								public void onClick(View v){
									cv.snapshot();
								}
							});
							hud.setOnTouchListener(new View.OnTouchListener(){
								public boolean onTouch(View v, MotionEvent event){
									// Shooting starts on press and stops on release, so the
									// minigun keeps firing for as long as the finger stays down.
									if(event.getAction() == MotionEvent.ACTION_DOWN)hud.thread.shoot();
									else if(event.getAction() == MotionEvent.ACTION_UP)hud.thread.stopShooting();
									return false;
								}
							});
						}
						catch(Exception e){}
					}
				}
				return false;
			}
		});
		shotgunButton.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View view, MotionEvent event){
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					clickDown.start();
					origY = (int) event.getRawY();
				}
				else if(event.getAction() == MotionEvent.ACTION_UP){
					clickUp.start();
					int finalY = (int) event.getRawY();
					if(Math.abs(finalY - origY) < 35){
						try{
							setContentView(R.layout.framelayout);
							getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
							final CustomCameraView cv = new CustomCameraView(ctx, "heavyshotty", false);
							final int[] TAUNTS = {R.raw.heavycomes, R.raw.sosmall};
							// The numeric and sound arguments go unchanged to GunView's
							// constructor, so their meaning is defined there.
							final GunView hud = new GunView(ctx, null, TAUNTS, 3, 12, 16, R.raw.engieshotgun, R.raw.engieshotgunreload, 6, tf, "heavyshotty", 33);
							FrameLayout rl = (FrameLayout) findViewById(R.id.mainView);
							setContentView(rl);
							hud.setZOrderOnTop(true); 
							SurfaceHolder hvholder = hud.getHolder();
							hvholder.setFormat(PixelFormat.TRANSPARENT);
							rl.addView(hud);
							rl.addView(cv);
							ImageView cam = new ImageView(ctx);
							cam.setImageResource(R.drawable.ic_launcher);
							FrameLayout.LayoutParams ivParams = new FrameLayout.LayoutParams(55, 55);
							cam.setLayoutParams(ivParams);
							rl.addView(cam);
							cam.setOnClickListener(new ImageView.OnClickListener(){
								public void onClick(View v){
									cv.snapshot();
								}
							});
							// A click listener, unlike the minigun's touch pair, fires one shot
							// per completed tap.
							hud.setOnClickListener(new View.OnClickListener(){
								public void onClick(View v){
									hud.thread.shoot();
								}
							});
						}
						catch(Exception e){}
					}
				}
				return false;
			}
		});
		fistsButton.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View view, MotionEvent event){
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					clickDown.start();
					origY = (int) event.getRawY();
				}
				else if(event.getAction() == MotionEvent.ACTION_UP){
					clickUp.start();
					int finalY = (int) event.getRawY();
					if(Math.abs(finalY - origY) < 35){
						try{
							setContentView(R.layout.framelayout);
							getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
							final CustomCameraView cv = new CustomCameraView(ctx, "heavy", true);
							final int[] TAUNTS = {R.raw.heavycomes, R.raw.sosmall};
							// Both melee choices build a MeleeView with a single swing sound, and
							// only the numbers, the swing sound, the name and the last value
							// differ between them.
							final MeleeView hud = new MeleeView(ctx, null, TAUNTS, 17, 8, 20, R.raw.heavyswing, "heavy", 38);
							FrameLayout rl = (FrameLayout) findViewById(R.id.mainView);
							setContentView(rl);
							hud.setZOrderOnTop(true); 
							SurfaceHolder hvholder = hud.getHolder();
							hvholder.setFormat(PixelFormat.TRANSPARENT);
							rl.addView(hud);
							rl.addView(cv);
							ImageView cam = new ImageView(ctx);
							cam.setImageResource(R.drawable.ic_launcher);
							FrameLayout.LayoutParams ivParams = new FrameLayout.LayoutParams(55, 55);
							cam.setLayoutParams(ivParams);
							rl.addView(cam);
							cam.setOnClickListener(new ImageView.OnClickListener(){
								public void onClick(View v){
									cv.snapshot();
								}
							});
							// Each tap on the melee overlay gives one swing through the same
							// shoot() call the gun views use.
							hud.setOnClickListener(new View.OnClickListener(){
								public void onClick(View v){
									hud.thread.shoot();
								}
							});
						}
						catch(Exception e){}
					}
				}
				return false;
			}
		});
		kgbButton.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View view, MotionEvent event){
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					clickDown.start();
					origY = (int) event.getRawY();
				}
				else if(event.getAction() == MotionEvent.ACTION_UP){
					clickUp.start();
					int finalY = (int) event.getRawY();
					if(Math.abs(finalY - origY) < 35){
						try{
							setContentView(R.layout.framelayout);
							getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
							final CustomCameraView cv = new CustomCameraView(ctx, "heavykgb", true);
							final int[] TAUNTS = {R.raw.heavycomes, R.raw.sosmall};
							final MeleeView hud = new MeleeView(ctx, null, TAUNTS, 3, 8, 16, R.raw.kgbswing, "heavykgb", 45);
							FrameLayout rl = (FrameLayout) findViewById(R.id.mainView);
							setContentView(rl);
							hud.setZOrderOnTop(true); 
							SurfaceHolder hvholder = hud.getHolder();
							hvholder.setFormat(PixelFormat.TRANSPARENT);
							rl.addView(hud);
							rl.addView(cv);
							ImageView cam = new ImageView(ctx);
							cam.setImageResource(R.drawable.ic_launcher);
							FrameLayout.LayoutParams ivParams = new FrameLayout.LayoutParams(55, 55);
							cam.setLayoutParams(ivParams);
							rl.addView(cam);
							cam.setOnClickListener(new ImageView.OnClickListener(){
								public void onClick(View v){
									cv.snapshot();
								}
							});
							hud.setOnClickListener(new View.OnClickListener(){
								public void onClick(View v){
									hud.thread.shoot();
								}
							});
						}
						catch(Exception e){}
					}
				}
				return false;
			}
		});
	}
	/**
	 * Volume keys adjust STREAM_MUSIC, the default stream for MediaPlayer. The click sounds and
	 * weapon sounds therefore follow these keys, and FLAG_SHOW_UI shows the volume slider.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean retvar;
		switch(keyCode){
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			// Returning true consumes the key, so the system does not also apply its own volume
			// handling.
			retvar = true;
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			retvar = true;
			break;
		case KeyEvent.KEYCODE_BACK:
			retvar = true;
			// The weapon screen replaces the menu inside this same activity, so Back closes
			// everything at once instead of returning to the menu.
			finish();
			break;
		default:
			// Any other key is left unconsumed so the system's default handling still applies.
			retvar = false;
			break;
		}
		return retvar;
	}
}
