/*
 * Shows a menu of five styled text buttons and, on a tap, replaces it with a fullscreen landscape
 * screen that stacks a camera preview, a transparent HUD surface and a small snapshot icon. A
 * touch counts as a tap only when its lift point is within 35 pixels vertically of its press
 * point. Three buttons build a GunView whose clicks fire. Two build a SpyKnifeView whose own touch
 * listener tells a tap from a downward swipe. All five menu listeners share origY, both knife
 * listeners share swiped, and onKeyDown uses the AudioManager set in onCreate.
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
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class Spy extends Activity{

	/**
	 * Set in onCreate and used only by onKeyDown to move the music stream volume.
	 */
	private AudioManager audio;
	/**
	 * Raw screen Y recorded on ACTION_DOWN by whichever menu button was pressed, then compared on
	 * ACTION_UP to tell a tap from a scroll.
	 */
	int origY;
	/**
	 * Reset to false on each knife-HUD press and set true once a drag passes the swipe threshold;
	 * the lift reads it to choose between shoot and doStab.
	 */
	Boolean swiped = false;

	@Override public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this has to precede
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.spy);
		final Context ctx = getApplicationContext();
		audio = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
		// Starts the mobile ads SDK with the app id before the banner in the spy layout loads its
		// request.
		MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
				.build();
		mAdView.loadAd(adRequest);


		// Both players are created once and shared by every menu button, giving a click sound on
		// press and on release.
		final MediaPlayer clickDown = MediaPlayer.create(this, R.raw.clickdown);
		final MediaPlayer clickUp = MediaPlayer.create(this, R.raw.clickup);


		final TextView knifeButton = (TextView)findViewById(R.id.knife);
		final TextView revButton = (TextView)findViewById(R.id.rev);
		final TextView ambyButton = (TextView)findViewById(R.id.amby);
		final TextView yerButton = (TextView)findViewById(R.id.yer);
		final TextView diamondbackButton = (TextView)findViewById(R.id.diamondback);
		final TextView spyTip = (TextView)findViewById(R.id.spytip);
		// One typeface from assets styles the menu labels and is also passed into each GunView.
		final Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/tf2build.ttf");
		knifeButton.setTypeface(tf);
		revButton.setTypeface(tf);
		ambyButton.setTypeface(tf);
		yerButton.setTypeface(tf);
		diamondbackButton.setTypeface(tf);
		spyTip.setTypeface(tf);

		// Press stores the raw Y, and lift opens the HUD only if the finger moved less than 35
		// pixels vertically; for example, press at 400 and lift at 420 gives 20 and opens, while a
		// lift at 450 gives 50 and is treated as a scroll.
		revButton.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					clickDown.start();
					origY = (int)event.getRawY();
				}
				else if(event.getAction()==MotionEvent.ACTION_UP){
					clickUp.start();
					if(Math.abs((int)event.getRawY()-origY)<35){
						try{

							// The frame layout is inflated first so R.id.mainView can be found,
							// and that frame is then installed as the content view itself.
							setContentView(R.layout.framelayout);
							getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
									WindowManager.LayoutParams.FLAG_FULLSCREEN);
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);


							// The string key passed here matches the one given to the HUD built
							// below.
							final CustomCameraView cv = new CustomCameraView(ctx, "spyrev", false);


							int[] taunts = {R.raw.gentleman,R.raw.spylaugh,R.raw.peekaboo};
							final GunView hud = new GunView(ctx, null,taunts, 3, 7, 20, R.raw.revfire, R.raw.revreload,6,tf,"spyrev", 33, true);
							hud.setReloadFrame(12);
							FrameLayout rl = (FrameLayout)findViewById(R.id.mainView);
							setContentView(rl);

							// Drawing the surface on top with a transparent pixel format lets the
							// camera preview show through the HUD's clear areas.
							hud.setZOrderOnTop(true);
							SurfaceHolder hvholder = hud.getHolder();
							hvholder.setFormat(PixelFormat.TRANSPARENT);
							rl.addView(hud);
							rl.addView(cv);
							// The 55 by 55 pixel icon sits at the frame's default top-left
							// position and is added last, so it lies over the camera view.
							ImageView cam = new ImageView(ctx);
							cam.setImageResource(R.drawable.ic_launcher);
							cam.setLayoutParams(new FrameLayout.LayoutParams(55, 55));
							rl.addView(cam);
							cam.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									cv.snapshot();

								}
							});
							// A click on the HUD fires through its drawing thread, so hud.thread
							// must already exist when the user taps.
							hud.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									hud.thread.shoot();
								}
							});
						}catch(Exception e){}
					}
				}
				// Returning false passes each event on to the button's own touch handling.
				return false;
			}
		});

		// Same tap test and screen setup as the revolver button, with its own fire sound, key
		// string and GunView numbers.
		ambyButton.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					clickDown.start();
					origY = (int)event.getRawY();
				}
				else if(event.getAction()==MotionEvent.ACTION_UP){
					clickUp.start();
					if(Math.abs((int)event.getRawY()-origY)<35){
						try{

							setContentView(R.layout.framelayout);
							getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
									WindowManager.LayoutParams.FLAG_FULLSCREEN);
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

							final CustomCameraView cv = new CustomCameraView(ctx, "spyambassador", false);


							int[] taunts = {R.raw.gentleman,R.raw.spylaugh,R.raw.peekaboo};
							final GunView hud = new GunView(ctx, null, taunts, 3, 8, 15, R.raw.ambyfire, R.raw.revreload,6, tf, "spyambassador", 38, true);

							// Uses reload frame 11 where the revolver uses 12.
							hud.setReloadFrame(11);
							FrameLayout rl = (FrameLayout)findViewById(R.id.mainView);
							setContentView(rl);

							hud.setZOrderOnTop(true);
							SurfaceHolder hvholder = hud.getHolder();
							hvholder.setFormat(PixelFormat.TRANSPARENT);
							rl.addView(hud);
							rl.addView(cv);
							ImageView cam = new ImageView(ctx);
							cam.setImageResource(R.drawable.ic_launcher);
							cam.setLayoutParams(new FrameLayout.LayoutParams(55, 55));
							rl.addView(cam);
							cam.setOnClickListener(new OnClickListener() {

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
		// Same flow again, with the diamondback fire sound and its own key string; reload frame 11
		// matches the ambassador.
		diamondbackButton.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					clickDown.start();
					origY = (int)event.getRawY();
				}
				else if(event.getAction()==MotionEvent.ACTION_UP){
					clickUp.start();
					if(Math.abs((int)event.getRawY()-origY)<35){
						try{

							setContentView(R.layout.framelayout);
							getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
									WindowManager.LayoutParams.FLAG_FULLSCREEN);
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

							final CustomCameraView cv = new CustomCameraView(ctx, "spydiamond", false);


							int[] taunts = {R.raw.gentleman,R.raw.spylaugh,R.raw.peekaboo};
							final GunView hud = new GunView(ctx, null, taunts, 3, 7, 15, R.raw.diamondbackfire, R.raw.revreload, 6, tf, "spydiamond", 38, true);
							hud.setReloadFrame(11);
							FrameLayout rl = (FrameLayout)findViewById(R.id.mainView);
							setContentView(rl);

							hud.setZOrderOnTop(true);
							SurfaceHolder hvholder = hud.getHolder();
							hvholder.setFormat(PixelFormat.TRANSPARENT);
							rl.addView(hud);
							rl.addView(cv);
							ImageView cam = new ImageView(ctx);
							cam.setImageResource(R.drawable.ic_launcher);
							cam.setLayoutParams(new FrameLayout.LayoutParams(55, 55));
							rl.addView(cam);
							cam.setOnClickListener(new OnClickListener() {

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
						}catch(Exception e){}
					}
				}

				return false;
			}
		});
		// Same tap test, but builds a SpyKnifeView, and the HUD gets a touch listener rather than
		// a click listener so swipes can be seen.
		knifeButton.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					clickDown.start();
					origY = (int)event.getRawY();
				}
				else if(event.getAction()==MotionEvent.ACTION_UP){
					clickUp.start();
					if(Math.abs((int)event.getRawY()-origY)<35){
						try{
							setContentView(R.layout.framelayout);
							getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
									WindowManager.LayoutParams.FLAG_FULLSCREEN);
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
							final CustomCameraView cv = new CustomCameraView(ctx, "spy", true);

							int[] taunts = {R.raw.gentleman,R.raw.spylaugh,R.raw.peekaboo};
							final SpyKnifeView hud = new SpyKnifeView(ctx, null,taunts, 3,11, 12, 2, 15, R.raw.knifeswing, "spy", 30);
							// The critical-hit sound is set on the view's audio thread right after
							// construction.
							hud.audThread.setCritSound(R.raw.knifecrit);

							FrameLayout rl = (FrameLayout)findViewById(R.id.mainView);
							setContentView(rl);

							hud.setZOrderOnTop(true);
							SurfaceHolder hvholder = hud.getHolder();
							hvholder.setFormat(PixelFormat.TRANSPARENT);
							rl.addView(hud);
							rl.addView(cv);
							ImageView cam = new ImageView(ctx);
							cam.setImageResource(R.drawable.ic_launcher);
							cam.setLayoutParams(new FrameLayout.LayoutParams(55, 55));
							rl.addView(cam);
							cam.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									cv.snapshot();

								}
							});
							// Press resets swiped and anchors y1; a drag more than 200 pixels
							// below y1 calls prepStab, re-anchors y1 and sets swiped; lift shoots
							// if no swipe happened and stabs otherwise. For example, press at 100,
							// move to 250 (150, nothing), move to 320 (220, prepStab and y1
							// becomes 320). Upward drags give a negative difference and never
							// count.
							hud.setOnTouchListener(new OnTouchListener() {
								float y1 = 0;

								@Override
								public boolean onTouch(View v, MotionEvent event) {
									if(event.getAction()==MotionEvent.ACTION_DOWN)
									{
										swiped=false;
										// Uses view-relative getY, unlike the menu buttons, which
										// use raw screen Y.
										y1 = event.getY();
									}
									else if (event.getAction() ==MotionEvent.ACTION_UP)
									{
										if(!swiped)
										{
											hud.thread.shoot();
										}else if(swiped)
										{
											hud.thread.doStab();
										}
									}else if(event.getAction() == MotionEvent.ACTION_MOVE)
									{
										if(event.getY()-y1>200)
										{
											hud.thread.prepStab();
											y1 = event.getY();
											swiped=true;
										}
									}
									// Consuming every event keeps the move and lift events of the
									// gesture coming to this listener.
									return true;
								}
							});
						}catch(Exception e){}
					}
				}
				return false;
			}
		});
		// Same as the knife button, with the "spyyer" key and its own SpyKnifeView numbers.
		yerButton.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					clickDown.start();
					origY = (int)event.getRawY();
				}
				else if(event.getAction()==MotionEvent.ACTION_UP){
					clickUp.start();
					if(Math.abs((int)event.getRawY()-origY)<35){
						try{

							setContentView(R.layout.framelayout);
							getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
									WindowManager.LayoutParams.FLAG_FULLSCREEN);
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
							final CustomCameraView cv = new CustomCameraView(ctx, "spyyer", true);
							int[] taunts = {R.raw.gentleman,R.raw.spylaugh,R.raw.peekaboo};
							final SpyKnifeView hud = new SpyKnifeView(ctx, null, taunts, 3, 10, 11, 2, 13, R.raw.knifeswing, "spyyer", 30);
							// As with the knife, the critical-hit sound has to be set before the
							// user can swing.
							hud.audThread.setCritSound(R.raw.knifecrit);
							FrameLayout rl = (FrameLayout)findViewById(R.id.mainView);
							setContentView(rl);

							hud.setZOrderOnTop(true);
							SurfaceHolder hvholder = hud.getHolder();
							hvholder.setFormat(PixelFormat.TRANSPARENT);
							rl.addView(hud);
							rl.addView(cv);
							ImageView cam = new ImageView(ctx);
							cam.setImageResource(R.drawable.ic_launcher);
							cam.setLayoutParams(new FrameLayout.LayoutParams(55, 55));
							rl.addView(cam);
							cam.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									cv.snapshot();

								}
							});
							// Same tap-versus-swipe logic as the knife HUD, with its own y1 but
							// sharing the activity's swiped field.
							hud.setOnTouchListener(new OnTouchListener() {
								float y1 = 0;

								@Override
								public boolean onTouch(View v, MotionEvent event) {
									if(event.getAction()==MotionEvent.ACTION_DOWN)
									{
										swiped=false;
										y1 = event.getY();
									}
									else if (event.getAction() ==MotionEvent.ACTION_UP)
									{
										if(!swiped)
										{
											hud.thread.shoot();
										}else if(swiped)
										{
											hud.thread.doStab();
										}
									}else if(event.getAction() == MotionEvent.ACTION_MOVE)
									{
										if(event.getY()-y1>200)
										{
											hud.thread.prepStab();
											y1 = event.getY();
											swiped=true;
										}
									}
									return true;
								}
							});
						}catch(Exception e){}
					}

				}
				return false;
			}
		});
	}

	/**
	 * Volume keys always move the music stream and show the system volume UI. Back finishes the
	 * activity from either the menu or a HUD screen. Other keys return false without calling
	 * super.onKeyDown.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:                
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE,
					AudioManager.FLAG_SHOW_UI);
			handled = true;
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER,
					AudioManager.FLAG_SHOW_UI);
			handled = true;
			break;
		// finish closes the whole activity, so back from a HUD does not return to the menu; the
		// fall-through into default only breaks.
		case KeyEvent.KEYCODE_BACK:                
			finish();
			handled = true;
		default:
			break;
		}
		return handled;
	}
}
