/*
 * Shows two text buttons in a font loaded from the assets, each playing one click sound on press
 * and another on release. A release counts as a tap only when it lies within 35 pixels vertically
 * of the press, which is kept in origY. A tap on the first button swaps to a full-screen landscape
 * frame layout that stacks a GabeView over a CustomCameraView, and each touch-down on the GabeView
 * passes its coordinates to drawGabe. A tap on the second shows an alert dialog with one button
 * that dismisses it. Volume keys change the music stream and back finishes the activity.
 */
package com.calrolia.camfortress;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

public class Gaben extends Activity {

	private AudioManager audio;

	/**
	 * Raw screen Y of the latest press on either button, written on ACTION_DOWN and compared on
	 * ACTION_UP; both listeners share it.
	 */
	int origY;

	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content is set, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.gaben);

		Context ctx = getApplicationContext();

		audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// Both players are created once and reused on every touch of both buttons.
		final MediaPlayer clickDown = MediaPlayer.create(this,
				R.raw.clickdown);
		final MediaPlayer clickUp = MediaPlayer.create(this,
				R.raw.clickup);

		TextView gabegunButton = (TextView) findViewById(R.id.gabegun);
		TextView ep3Button = (TextView) findViewById(R.id.ep3);

		Typeface tf = Typeface.createFromAsset(getAssets(),
				"fonts/tf2build.ttf");

		gabegunButton.setTypeface(tf);
		ep3Button.setTypeface(tf);

		
		
		
		gabegunButton.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					clickDown.start();
					// Raw Y is relative to the screen, so the press and the release compare even
					// if the button moves between them.
					origY = (int) event.getRawY();

				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					clickUp.start();
					// Only treat it as a tap if the finger barely moved vertically
					if (Math.abs((int) event.getRawY() - origY) < 35) {
						try {
							// The frame layout is set first so that findViewById can reach
							// mainView in it.
							setContentView(R.layout.framelayout);
							final GabeView gabeView;
							getWindow().setFlags(
									WindowManager.LayoutParams.FLAG_FULLSCREEN,
									WindowManager.LayoutParams.FLAG_FULLSCREEN);
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
							CustomCameraView cv = new CustomCameraView(ctx,
									"gaben", false);

							gabeView = new GabeView(ctx, null, R.raw.gaben);
							gabeView.setLongClickable(true);

							FrameLayout rl = (FrameLayout) findViewById(R.id.mainView);

							Gaben.this.setContentView(rl);
							// Drawing on top with a transparent format lets cleared areas of the
							// view show the camera view beneath it.
							gabeView.setZOrderOnTop(true);
							gabeView.getHolder().setFormat(PixelFormat.TRANSPARENT);
							rl.addView(gabeView);

							rl.addView(cv);

							gabeView.setOnTouchListener(new OnTouchListener() {

								@Override
								public boolean onTouch(View v, MotionEvent event) {
									if (event.getAction() == MotionEvent.ACTION_DOWN) {
										int x = (int) event.getX();
										int y = (int) event.getY();
										gabeView.drawGabe(x, y);
									}
									// Returning false leaves the event unconsumed, so later events
									// and other handling still reach the view.
									return false;
								}

							});
						} catch (Exception e) {
						}

					}
				}

				return false;
			}
		});

		ep3Button.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					clickDown.start();
					origY = (int) event.getRawY();

				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					clickUp.start();
					// Same tap test as the first button: a press at Y 400 released at Y 420 opens
					// the dialog, one released at Y 440 does not.
					if (Math.abs((int) event.getRawY() - origY) < 35) {
						try {
							AlertDialog hl2error = new AlertDialog.Builder(
									Gaben.this).create();
							hl2error.setTitle("ERROR");
							hl2error.setMessage("hl2.exe has stopped working");
							hl2error.setIcon(R.drawable.ic_launcher);
							hl2error.setButton("Okay",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialogInterface,
												int i) {
											dialogInterface.dismiss();
										}
									});
							hl2error.show();
						} catch (Exception e) {
						}
					}
				}

				return false;
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// True tells the system the key was handled; every other key returns false and gets its
		// default handling.
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			// FLAG_SHOW_UI shows the system volume bar while the music stream is raised or
			// lowered.
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			break;
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		default:
			result = false;
			break;
		}
		return result;
	}

}
