/*
 * Shows a scrollable menu of weapon buttons and, when one is tapped, turns the same activity into
 * a fullscreen landscape weapon screen. A press counts as a tap only when the finger moves less
 * than 35 pixels vertically between down and up; all buttons share the origY field and the two
 * click players for this check. On a tap, the menu layout is replaced by a frame layout holding a
 * transparent weapon surface (GunView, MeleeView or SpyKnifeView) drawn over a CustomCameraView,
 * plus a small icon that takes a snapshot. Back closes the activity, and the volume keys adjust
 * the music stream.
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
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

/**
 * Weapon menu activity; each button's touch listener builds its own weapon screen in place, so
 * there is no separate activity per weapon.
 */
public class Scout extends Activity {
	/**
	 * Set in onCreate and used only by onKeyDown to move the music-stream volume.
	 */
	private AudioManager audio;
	/**
	 * Raw screen Y recorded on ACTION_DOWN by whichever button was pressed last. Every button
	 * listener reads and writes this one field, and each one compares it on ACTION_UP.
	 */
	int origY;
	/**
	 * Written only by the sandman HUD touch listener: reset on each press, set once a downward
	 * swipe readies a stab. It starts as false, so unboxing it in the checks never meets null.
	 */
	Boolean swiped = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content view is set, so this has to come
		// ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.scout);
		final Context ctx = getApplicationContext();

		// Kept in a field because onKeyDown needs it long after onCreate returns.
		audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// The ads SDK is initialised before the banner below requests an ad.
		MobileAds.initialize(getApplicationContext(),
				"ca-app-pub-0000000000000000~0000000000");

		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		// These two players are shared by every button listener: clickDown plays on press and
		// clickUp on release.
		final MediaPlayer clickDown = MediaPlayer.create(this, R.raw.clickdown);
		final MediaPlayer clickUp = MediaPlayer.create(this, R.raw.clickup);

		final TextView batButton = (TextView) findViewById(R.id.bat);
		final TextView scattergunButton = (TextView) findViewById(R.id.scattergun);
		final TextView spistolButton = (TextView) findViewById(R.id.spistol);
		final TextView fishButton = (TextView) findViewById(R.id.fish);
		final TextView shortstopButton = (TextView) findViewById(R.id.shortstop);
		final TextView sandmanButton = (TextView) findViewById(R.id.sandman);
		final TextView fanButton = (TextView) findViewById(R.id.forceanature);
		TextView tipButton = (TextView) findViewById(R.id.scouttip);

		// The font is loaded once from assets and reused for every menu label and passed to each
		// GunView as well.
		Typeface tf = Typeface.createFromAsset(getAssets(),
				"fonts/tf2build.ttf");

		batButton.setTypeface(tf);
		scattergunButton.setTypeface(tf);
		spistolButton.setTypeface(tf);
		fishButton.setTypeface(tf);
		shortstopButton.setTypeface(tf);
		sandmanButton.setTypeface(tf);
		fanButton.setTypeface(tf);
		tipButton.setTypeface(tf);

		// Scattergun: a gun screen using the shorter GunView constructor, without the trailing
		// boolean that the other guns pass.
		scattergunButton.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					clickDown.start();

					// getRawY is in screen coordinates, so the 35-pixel test still measures finger
					// travel even if the menu scrolls under the finger.
					origY = (int) event.getRawY();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					clickUp.start();

					// Tap test, for example: down at raw Y 400 and up at 430 gives 30, which is
					// below 35, so the weapon screen opens. Up at 440 gives 40, which is treated
					// as a scroll and does nothing beyond the click sound.
					if (Math.abs((int) event.getRawY() - origY) < 35) {
						// Re-setting the current content view
						try {
							// The frame layout must be inflated first so that findViewById can
							// find mainView further down. Fullscreen and landscape are then
							// applied to the weapon screen only.
							setContentView(R.layout.framelayout);
							getWindow().setFlags(
									WindowManager.LayoutParams.FLAG_FULLSCREEN,
									WindowManager.LayoutParams.FLAG_FULLSCREEN);
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

							// Creating the camera and gun surfaceviews
							final CustomCameraView cv = new CustomCameraView(
									ctx, "scoutscattergun", false);

							// Two raw sound ids handed to the weapon view along with its other
							// per-weapon settings; the guns share this pair.
							int[] soundids = { R.raw.eatmydust, R.raw.wastethem };
							GunView hud = new GunView(ctx, null, soundids, 3,
									8, 12, R.raw.scattergunfire,
									R.raw.scattergunreload, 6, tf,
									"scoutscattergun", 33);
							// Per-weapon value passed after construction: 3 here, 20 for the
							// Force-a-Nature, 4 for the shortstop and 8 for the pistol.
							hud.setReloadFrame(3);

							// Adding the gun and camera views to the main view
							FrameLayout rl = (FrameLayout) findViewById(R.id.mainView);
							setContentView(rl);
							// Putting the HUD surface on top with a transparent pixel format keeps
							// it above the camera surface, even though the HUD is added first, and
							// lets the camera show through wherever the HUD draws nothing.
							hud.setZOrderOnTop(true);
							SurfaceHolder hvholder = hud.getHolder();
							hvholder.setFormat(PixelFormat.TRANSPARENT);
							rl.addView(hud);
							rl.addView(cv);

							// The 55 by 55 pixel icon is added last with no gravity, so it sits at
							// the top-left corner over both surfaces.
							ImageView cam = new ImageView(ctx);
							cam.setImageResource(R.drawable.ic_launcher);
							cam.setLayoutParams(new LayoutParams(55, 55));
							rl.addView(cam);

							cam.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									// Snapshots are taken through the camera view this screen
									// created, captured by the listener.
									cv.snapshot();
								}
							});

							hud.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									// A tap anywhere on the HUD surface fires through the view's
									// drawing thread.
									hud.thread.shoot();
								}
							});
						} catch (Exception e) {

						}

					}

				}
				// Returning false leaves the event unconsumed, so the view's own touch handling
				// still runs after this listener.
				return false;
			}
		});
		// Force-a-Nature: the same gun-screen steps as the scattergun, with its own sounds,
		// numbers, a trailing true and reload frame 20.
		fanButton.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					clickDown.start();

					origY = (int) event.getRawY();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					clickUp.start();

					if (Math.abs((int) event.getRawY() - origY) < 35) {
						// Re-setting the current content view
						try {
							setContentView(R.layout.framelayout);
							getWindow().setFlags(
									WindowManager.LayoutParams.FLAG_FULLSCREEN,
									WindowManager.LayoutParams.FLAG_FULLSCREEN);
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

							// Creating the camera and gun surfaceviews
							final CustomCameraView cv = new CustomCameraView(
									ctx, "scoutfan", false);

							int[] soundids = { R.raw.eatmydust, R.raw.wastethem };
							GunView hud = new GunView(ctx, null, soundids, 3,
									6, 22, R.raw.scoutfanfire,
									R.raw.scoutfanreload, 2, tf, "scoutfan", 28, true);
							hud.setReloadFrame(20);

							// Adding the gun and camera views to the main view
							FrameLayout rl = (FrameLayout) findViewById(R.id.mainView);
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
						} catch (Exception e) {

						}

					}

				}
				return false;
			}
		});
		// Shortstop: the same gun-screen steps, with its own fire and reload sounds and reload
		// frame 4.
		shortstopButton.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					clickDown.start();

					origY = (int) event.getRawY();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					clickUp.start();

					if (Math.abs((int) event.getRawY() - origY) < 35) {
						// Re-setting the current content view
						try {
							setContentView(R.layout.framelayout);
							getWindow().setFlags(
									WindowManager.LayoutParams.FLAG_FULLSCREEN,
									WindowManager.LayoutParams.FLAG_FULLSCREEN);
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

							// Creating the camera and gun surfaceviews
							final CustomCameraView cv = new CustomCameraView(
									ctx, "scoutshortstop", false);

							int[] soundids = { R.raw.eatmydust, R.raw.wastethem };
							GunView hud = new GunView(ctx, null, soundids, 3,
									7, 16, R.raw.shortstopfire,
									R.raw.shortstopreload, 4, tf,
									"scoutshortstop", 33, true);
							hud.setReloadFrame(4);

							// Adding the gun and camera views to the main view
							FrameLayout rl = (FrameLayout) findViewById(R.id.mainView);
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
						} catch (Exception e) {

						}

					}

				}
				return false;
			}
		});
		// Pistol: the same gun-screen steps, with reload frame 8.
		spistolButton.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					clickDown.start();

					origY = (int) event.getRawY();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					clickUp.start();

					if (Math.abs((int) event.getRawY() - origY) < 35) {
						// Re-setting the current content view
						try {
							setContentView(R.layout.framelayout);
							getWindow().setFlags(
									WindowManager.LayoutParams.FLAG_FULLSCREEN,
									WindowManager.LayoutParams.FLAG_FULLSCREEN);
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

							// Creating the camera and gun surfaceviews
							final CustomCameraView cv = new CustomCameraView(
									ctx, "scoutpistol", false);

							int[] soundids = { R.raw.eatmydust, R.raw.wastethem };
							GunView hud = new GunView(ctx, null, soundids, 3,
									4, 15, R.raw.pistolfire, R.raw.pistolreload,
									12, tf, "scoutpistol", 30, true);
							hud.setReloadFrame(8);

							// Adding the gun and camera views to the main view
							FrameLayout rl = (FrameLayout) findViewById(R.id.mainView);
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
						} catch (Exception e) {

						}

					}

				}
				return false;
			}
		});
		// Bat: a melee screen. The camera view's third argument is true for all three melee
		// weapons and false for the four guns, and melee views get no setReloadFrame call.
		batButton.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					clickDown.start();

					origY = (int) event.getRawY();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					clickUp.start();

					if (Math.abs((int) event.getRawY() - origY) < 35) {
						// Re-setting the current content view
						try {
							setContentView(R.layout.framelayout);
							getWindow().setFlags(
									WindowManager.LayoutParams.FLAG_FULLSCREEN,
									WindowManager.LayoutParams.FLAG_FULLSCREEN);
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

							// Creating the camera and gun surfaceviews
							final CustomCameraView cv = new CustomCameraView(
									ctx, "scout", true);

							// Melee weapons share this pair of hit sounds instead of the guns'
							// pair.
							int[] soundids = { R.raw.boink, R.raw.bonk };
							MeleeView hud = new MeleeView(ctx, null, soundids,
									11, 11, 10, R.raw.scoutswing, "scout", 25);

							// Adding the gun and camera views to the main view
							FrameLayout rl = (FrameLayout) findViewById(R.id.mainView);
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
						} catch (Exception e) {

						}

					}

				}
				return false;
			}
		});
		// Fish: the same melee-screen steps as the bat, differing only in its numbers, swing sound
		// and weapon name.
		fishButton.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					clickDown.start();

					origY = (int) event.getRawY();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					clickUp.start();

					if (Math.abs((int) event.getRawY() - origY) < 35) {
						// Re-setting the current content view
						try {
							setContentView(R.layout.framelayout);
							getWindow().setFlags(
									WindowManager.LayoutParams.FLAG_FULLSCREEN,
									WindowManager.LayoutParams.FLAG_FULLSCREEN);
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

							// Creating the camera and gun surfaceviews
							final CustomCameraView cv = new CustomCameraView(
									ctx, "scoutfish", true);

							int[] soundids = { R.raw.boink, R.raw.bonk };
							MeleeView hud = new MeleeView(ctx, null, soundids,
									14, 12, 10, R.raw.fishswing, "scoutfish", 25);

							// Adding the gun and camera views to the main view
							FrameLayout rl = (FrameLayout) findViewById(R.id.mainView);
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
						} catch (Exception e) {

						}

					}

				}
				return false;
			}
		});
		// Sandman: built on SpyKnifeView and driven by a raw touch listener instead of a click
		// listener, so it can tell a swipe from a tap.
		sandmanButton.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					clickDown.start();

					origY = (int) event.getRawY();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					clickUp.start();

					if (Math.abs((int) event.getRawY() - origY) < 35) {
						// Re-setting the current content view
						try {
							setContentView(R.layout.framelayout);
							getWindow().setFlags(
									WindowManager.LayoutParams.FLAG_FULLSCREEN,
									WindowManager.LayoutParams.FLAG_FULLSCREEN);
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

							// Creating the camera and gun surfaceviews
							final CustomCameraView cv = new CustomCameraView(
									ctx, "scoutsandman", true);

							int[] soundids = { R.raw.boink, R.raw.bonk };
							final SpyKnifeView hud = new SpyKnifeView(ctx, null,
									soundids, 3, 9, 10, 3, 10,
									R.raw.knifeswing, "scoutsandman", 25);
							// The sandman hit sound is set on the view's audio thread after
							// construction, as the constructor does not take it.
							hud.audThread.setCritSound(R.raw.sandmanhit);

							// Adding the gun and camera views to the main view
							FrameLayout rl = (FrameLayout) findViewById(R.id.mainView);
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

							cam.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									cv.snapshot();
								}
							});

							// A downward swipe of more than 200px readies a stab, released as a stab
							hud.setOnTouchListener(new OnTouchListener() {

								// Reference Y for the swipe, in the view's own coordinates. It is
								// reset on each press and moved to the current Y whenever prepStab
								// fires. For example, down at 100 and a move to 350 (a gap of 250)
								// readies a stab and sets this to 350. A move to 500 (a gap of
								// 150) does nothing, while 560 (a gap of 210) readies another.
								float y1 = 0;

								@Override
								public boolean onTouch(View v, MotionEvent event) {
									if (event.getAction() == MotionEvent.ACTION_DOWN) {
										// Clearing the shared flag on every press keeps one
										// sandman gesture's swipe from turning the next plain tap
										// into a stab.
										swiped = false;
										y1 = event.getY();
									} else if (event.getAction() == MotionEvent.ACTION_UP) {
										// A release with no qualifying swipe fires a normal swing;
										// after a swipe the same release performs the stab.
										if (!swiped) {
											hud.thread.shoot();
										} else if (swiped) {
											hud.thread.doStab();
										}
									} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
										// Only downward travel counts, since moving up makes this
										// difference negative and never passes 200.
										if (event.getY() - y1 > 200) {
											hud.thread.prepStab();
											y1 = event.getY();
											swiped = true;
										}
									}
									// Every event is consumed, so the view keeps receiving the
									// move and up events of the gesture that began with this down.
									return true;
								}
							});
						} catch (Exception e) {

						}

					}

				}
				return false;
			}
		});

	}

	/**
	 * The weapon screens replace this activity's content instead of starting a new one, so Back
	 * ends the whole activity from the menu or from any weapon screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			handled = true;
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			// Adjusting the music stream with the system volume bar shown matches the stream
			// MediaPlayer uses by default, so these keys change the weapon and click sounds.
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			handled = true;
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			handled = true;
			break;
		}

		// Keys other than Back and the two volume keys return false without calling the
		// superclass, so they are left unconsumed here.
		return handled;
	}

}
