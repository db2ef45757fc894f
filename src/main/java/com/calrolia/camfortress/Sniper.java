/*
 * Runs a weapon-picker screen that turns into a camera-backed play view. onCreate loads the menu
 * layout, starts the mobile ads SDK, loads a banner, styles the labels with a font from assets and
 * gives five labels touch listeners. A near-vertical-free tap on a label swaps the content for a
 * frame holding a weapon overlay, a camera view and a snapshot icon, then wires the overlay's
 * touches to its thread. The shared field origY carries the press position from a label's DOWN
 * event to its UP event, and swiped carries swipe state between the overlay's MOVE and UP events.
 * onKeyDown handles the volume and back keys for the whole activity.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

/**
 * Activity for one class's weapons; the five listeners differ only in the resource ids, names and
 * numbers they pass to the overlay and camera views.
 */
public class Sniper extends Activity {
    /**
     * Looked up once in onCreate and used by onKeyDown to change the media stream volume.
     */
    private AudioManager audio;
    /**
     * Raw screen Y of the last DOWN on any weapon label, shared by all five labels; one gesture at
     * a time reads its own DOWN value on UP.
     */
    int origY;
    /**
     * Set on each overlay DOWN, flipped to true once a downward drag triggers the special, and
     * read on UP to choose between shooting and ending the special.
     */
    Boolean swiped = false;
	/**
	 * Straight-line distance between two points, e.g. (0,0) to (3,4) gives 5.
	 */
	public float distance(float x1, float y1,float x2, float y2) {
		return (float) Math.sqrt((x2-x1)*(x2-x1) + (y2-y1)*(y2-y1));
	}
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Requesting a window feature has to come before any content is set, so this stays ahead
        // of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sniper);
        // Held final so the anonymous listeners below can build views and camera objects with it
        // after onCreate returns.
        final Context ctx = getApplicationContext();
        audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // Each player is created once and replayed with start() on every press and release, rather
        // than being created per touch.
        final MediaPlayer clickDown = MediaPlayer.create(this, R.raw.clickdown);
        final MediaPlayer clickUp = MediaPlayer.create(this, R.raw.clickup);
        final TextView kukriButton = (TextView) findViewById(R.id.kukri);
        final TextView sniperrifleButton = (TextView) findViewById(R.id.sniperrifle);
        final TextView smgButton = (TextView) findViewById(R.id.smg);
        final TextView sydneysleeperButton = (TextView) findViewById(R.id.sydneysleeper);
        final TextView shivButton = (TextView) findViewById(R.id.shiv);
        final TextView sniperTipButton = (TextView) findViewById(R.id.snipertip);
        // Loaded once and shared by the six labels and by the gun overlays, which receive it as a
        // constructor argument.
        final Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/tf2build.ttf");
        kukriButton.setTypeface(tf);
        sniperrifleButton.setTypeface(tf);
        smgButton.setTypeface(tf);
        sydneysleeperButton.setTypeface(tf);
        sniperTipButton.setTypeface(tf);
        shivButton.setTypeface(tf);

        // Rifle label: the DOWN event plays the press click and records where the finger landed;
        // the UP event plays the release click and opens the play view only if the finger barely
        // moved vertically.
        sniperrifleButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                	clickDown.start();
                	// Raw coordinates are used so that the value is measured against the screen,
                	// not the label, whose own position may move during a scroll.
                	origY = (int)event.getRawY();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                	clickUp.start();
                	// Treats the release as a tap when it ends less than 35 pixels above or below
                	// the press, e.g. press at 400 and release at 430 opens the view, release at
                	// 440 does not, so scrolling the list does not pick a weapon.
                	if (Math.abs((int)event.getRawY() - origY) < 35){

                		try{
                          // Replaces the menu with the frame layout, then goes full screen and
                          // asks for landscape before the layers are built.
                          setContentView(R.layout.framelayout);
                          getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                          setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                          final CustomCameraView cv = new CustomCameraView(ctx, "sniperrifle", false);
                          int[] taunts = {R.raw.holydooley,R.raw.sniperlaugh};
                          // Overlay for the rifle, given the taunt sounds, the font and the shot
                          // sound; the reload frame is then reset to 0.
                          final GunView hud = new GunView(ctx, null, taunts, 3, 21, 2, R.raw.snipershot, R.raw.silence, 25, tf,"sniperrifle",33,true,true,2);
                          hud.setReloadFrame(0);
                          // The frame from the layout just set becomes the content view and the
                          // parent of every layer added below.
                          final FrameLayout rl = (FrameLayout)findViewById(R.id.mainView);

                          setContentView(rl);
                          // Keeps the overlay's surface above the window, and the transparent
                          // pixel format lets the camera view show through it.
                          hud.setZOrderOnTop(true);
                          final SurfaceHolder hvholder = hud.getHolder();
                          hvholder.setFormat(PixelFormat.TRANSPARENT);
                          // Children are added overlay, camera, icon; the icon comes last so
                          // FrameLayout offers it touches first within its area.
                          rl.addView(hud);
                          rl.addView(cv);
                          ImageView cam = new ImageView(ctx);
                          cam.setImageResource(R.drawable.ic_launcher);
                          // 55 by 55 pixels at the frame's default top-left position; a click on
                          // it asks the camera view for a snapshot.
                          cam.setLayoutParams(new FrameLayout.LayoutParams(55,55));
                          rl.addView(cam);
                          cam.setOnClickListener(new OnClickListener(){
                              public void onClick(View view) {
                                  cv.snapshot();
                              }
                          });
                          // Tells a tap from a downward swipe on the overlay: a plain tap fires on
                          // UP, while a swipe triggers the special and the UP then ends it with
                          // argument 5 instead of shooting.
                          hud.setOnTouchListener(new View.OnTouchListener() {
                          	// Y at which the current swipe step started, in overlay coordinates;
                          	// one per listener, reset on each DOWN.
                          	float y1 = 0;
                              @Override
                              public boolean onTouch(View v, MotionEvent event) {
                              	if (event.getAction() == MotionEvent.ACTION_DOWN){
                                		swiped = false;
                              		y1 = event.getY();
                                	
                              	} else if(event.getAction() == MotionEvent.ACTION_UP){
                                  	if (swiped == false){
                                    		hud.thread.shoot();
                                  	} else if (swiped == true){
                                    		hud.thread.endSpecial(5);
                                  	}
                              	} else if (event.getAction() == MotionEvent.ACTION_MOVE){
                              		float y2 = event.getY();
                              		// Fires when the finger has dragged more than 200 pixels down
                              		// from y1, e.g. y1 at 100 triggers once Y passes 300.
                              		if (y2 - y1 > 200){
                                    		hud.thread.doSpecial();
                                    		// Moving the base to the current Y lets a long drag
                                    		// trigger again for each further 200 pixels, e.g. from
                                    		// 100 to 520 triggers twice.
                                    		y1 = event.getY();
                                    		swiped = true;
                              		}
                              	}
                                  // Claiming the DOWN event is what makes the later MOVE and UP
                                  // events of the gesture arrive here.
                                  return true;
                              }
                          });
                      }
                    catch (Exception e){}		
                	}
                }
                // Returning false leaves the label's own touch handling to run after this
                // listener.
                return false;
            }
        });
        // Same flow as the rifle label, but the camera view and overlay get their own name and the
        // overlay a different fire sound.
        sydneysleeperButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                	clickDown.start();
                	origY = (int)event.getRawY();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                	clickUp.start();
                	if (Math.abs((int)event.getRawY() - origY) < 35){
 
                		try{
                           setContentView(R.layout.framelayout);
                           getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                           setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                           final CustomCameraView cv = new CustomCameraView(ctx, "snipersydney", false);
                           int[] taunts = {R.raw.holydooley,R.raw.sniperlaugh};
                           final GunView hud = new GunView(ctx, null, taunts, 3, 21, 2, R.raw.snipersydneyfire, R.raw.silence, 25,tf,"snipersydney",33,true,true,2);
                           hud.setReloadFrame(0);
                           final FrameLayout rl = (FrameLayout)findViewById(R.id.mainView);

                           setContentView(rl);
                           hud.setZOrderOnTop(true);
                           final SurfaceHolder hvholder = hud.getHolder();
                           hvholder.setFormat(PixelFormat.TRANSPARENT);
                           rl.addView(hud);
                           rl.addView(cv);
                           ImageView cam = new ImageView(ctx);
                           cam.setImageResource(R.drawable.ic_launcher);
                           cam.setLayoutParams(new FrameLayout.LayoutParams(55,55));
                           rl.addView(cam);
                           cam.setOnClickListener(new OnClickListener(){
                               public void onClick(View view) {
                                   cv.snapshot();
                               }
                           });
                           hud.setOnTouchListener(new View.OnTouchListener() {
                           	float y1 = 0;
                               @Override
                               public boolean onTouch(View v, MotionEvent event) {
                               	if (event.getAction() == MotionEvent.ACTION_DOWN){
                                 		swiped = false;
                               		y1 = event.getY();
                                 	
                               	} else if(event.getAction() == MotionEvent.ACTION_UP){
                                   	if (swiped == false){
                                     		hud.thread.shoot();
                                   	} else if (swiped == true){
                                     		hud.thread.endSpecial(5);
                                   	}
                               	} else if (event.getAction() == MotionEvent.ACTION_MOVE){
                               		float y2 = event.getY();
                               		if (y2 - y1 > 200){
                                     		hud.thread.doSpecial();
                                     		y1 = event.getY();
                                     		swiped = true;
                               		}
                               	}
                                   return true;
                               }
                           });
                       }
                     catch (Exception e){}		
                	}
 
                }
                return false;
            }
        });
        // SMG label: same tap test and layer setup, but with a different overlay class whose fire
        // is held while the finger is down.
        smgButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                	clickDown.start();
                	origY = (int)event.getRawY();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                	clickUp.start();
                	if (Math.abs((int)event.getRawY() - origY) < 35){
                      
                		try{
                          setContentView(R.layout.framelayout);
                          getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                          setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                          final CustomCameraView cv = new CustomCameraView(ctx, "snipersmg", false);
                          int[] taunts = {R.raw.holydooley,R.raw.sniperlaugh};
                          // Built with a fire sound and a reload sound; it has no reload-frame
                          // call and no swipe special.
                          final MedicGunView hud = new MedicGunView(ctx, null, taunts, 3, 5, 23, R.raw.smgfire, R.raw.smgreload, 25, tf,"snipersmg",0);
                          // Because the listener below returns false, the standard View handling
                          // decides whether the rest of the gesture arrives, and a long-clickable
                          // view claims it.
                          hud.setLongClickable(true);
                          final FrameLayout rl = (FrameLayout)findViewById(R.id.mainView);

                          setContentView(rl);
                          hud.setZOrderOnTop(true);
                          final SurfaceHolder hvholder = hud.getHolder();
                          hvholder.setFormat(PixelFormat.TRANSPARENT);
                          rl.addView(hud);
                          rl.addView(cv);
                          ImageView cam = new ImageView(ctx);
                          cam.setImageResource(R.drawable.ic_launcher);
                          cam.setLayoutParams(new FrameLayout.LayoutParams(55,55));
                          rl.addView(cam);
                          cam.setOnClickListener(new OnClickListener(){
                              public void onClick(View view) {
                                  cv.snapshot();
                              }
                          });  
                          // Starts firing on DOWN and stops on UP, so fire lasts as long as the
                          // finger stays on the overlay.
                          hud.setOnTouchListener(new View.OnTouchListener() {
                              @Override
                              public boolean onTouch(View v, MotionEvent event) {
                              	if (event.getAction() == MotionEvent.ACTION_DOWN){
                                		hud.thread.shoot();
                              	} else if (event.getAction() == MotionEvent.ACTION_UP){
                                		hud.thread.stopShooting();
                              	}
                                  return false;
                              }
                          });
                      }
                    catch (Exception e){}
                	}
                }
                return false;
            }
        });
        // Kukri label: same tap test and layers, with a melee overlay and a different first taunt
        // sound.
        kukriButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                	clickDown.start();
                	origY = (int)event.getRawY();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                	clickUp.start();
                	if (Math.abs((int)event.getRawY() - origY) < 35){
                      
                		try{
                          setContentView(R.layout.framelayout);
                          getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                          setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                          // Melee choices pass true as the last camera argument where the guns
                          // pass false.
                          final CustomCameraView cv = new CustomCameraView(ctx, "sniper", true);
                          int[] taunts = {R.raw.chopchop,R.raw.sniperlaugh};
                          final MeleeView hud = new MeleeView(ctx, null, taunts, 3, 20, 16, R.raw.scoutswing,"sniper",33);
                          final FrameLayout rl = (FrameLayout)findViewById(R.id.mainView);
                          setContentView(rl);
                          hud.setZOrderOnTop(true);
                          final SurfaceHolder hvholder = hud.getHolder();
                          hvholder.setFormat(PixelFormat.TRANSPARENT);
                          rl.addView(hud);
                          rl.addView(cv);
                          ImageView cam = new ImageView(ctx);
                          cam.setImageResource(R.drawable.ic_launcher);
                          cam.setLayoutParams(new FrameLayout.LayoutParams(55,55));
                          rl.addView(cam);
                          cam.setOnClickListener(new OnClickListener(){
                              public void onClick(View view) {
                                  cv.snapshot();
                              }
                          });
                          // Melee attacks use a click listener, so one swing happens per completed
                          // tap on the overlay.
                          hud.setOnClickListener(new OnClickListener(){
                  			@Override
                  			public void onClick(View v) {
                      			hud.thread.shoot();
                  			}
                      		});
                      }
                      catch (Exception e){}
                	}
                }
                return false;
            }
        });

        // Shiv label: identical to the kukri flow except for the name and the two numbers passed
        // to the melee overlay.
        shivButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                	clickDown.start();
                	origY = (int)event.getRawY();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                	clickUp.start();
                	// Same 35-pixel vertical tolerance as the other labels, compared against the
                	// shared origY.
                	if (Math.abs((int)event.getRawY() - origY) < 35){
                      
                		try{
                          setContentView(R.layout.framelayout);
                          getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                          setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                          final CustomCameraView cv = new CustomCameraView(ctx, "snipershiv", true);
                          int[] taunts = {R.raw.chopchop,R.raw.sniperlaugh};
                          final MeleeView hud = new MeleeView(ctx, null, taunts, 3, 15, 14, R.raw.scoutswing,"snipershiv",33);
                          final FrameLayout rl = (FrameLayout)findViewById(R.id.mainView);
                          setContentView(rl);
                          hud.setZOrderOnTop(true);
                          final SurfaceHolder hvholder = hud.getHolder();
                          hvholder.setFormat(PixelFormat.TRANSPARENT);
                          rl.addView(hud);
                          rl.addView(cv);
                          ImageView cam = new ImageView(ctx);
                          cam.setImageResource(R.drawable.ic_launcher);
                          cam.setLayoutParams(new FrameLayout.LayoutParams(55,55));
                          rl.addView(cam);
                          cam.setOnClickListener(new OnClickListener(){
                              public void onClick(View view) {
                                  cv.snapshot();
                              }
                          });
                          hud.setOnClickListener(new OnClickListener(){
                  			@Override
                  			public void onClick(View v) {
                      			hud.thread.shoot();
                  			}
                      		});
                      }
                      catch (Exception e){
                          
                      }
                	}
                }
                return false;
            }
        });
    }
    /**
     * Key handling for the whole activity, both on the menu and in the play view.
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Starts as handled; only the default branch reports the key as unhandled.
    boolean result = true;
    switch(keyCode) {
    case KeyEvent.KEYCODE_VOLUME_DOWN:
            // Adjusting the music stream with FLAG_SHOW_UI shows the system volume bar, and
            // returning true keeps the key from being handled again.
            audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
    break;

    case KeyEvent.KEYCODE_VOLUME_UP:
            audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
    break;

    // Back closes the activity outright, from the menu or from the play view, instead of returning
    // to the weapon list.
    case KeyEvent.KEYCODE_BACK:
    	finish();
    break;
    default:
    // Any other key is reported as unhandled so it can be dealt with elsewhere.
    result = false;
    break;
    }
    return result;
    }
}
