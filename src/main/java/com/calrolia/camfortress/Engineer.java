/*
 * Offers five weapons in a menu and, on a tap, rebuilds this activity as a landscape fullscreen
 * camera screen with the chosen weapon's overlay on top. Three buttons build a GunView and two
 * build a MeleeView. Every selection stacks the overlay, a CustomCameraView and a 55 by 55
 * snapshot icon in the FrameLayout found as R.id.mainView. Every listener shares the click players
 * and the origY field, records the raw Y on touch down, and opens its screen on release only when
 * the finger moved less than 35 pixels vertically. Each screen setup sits in a try block whose
 * catch does nothing, and onKeyDown maps the volume keys to the music stream and the back key to
 * finish.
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

public class Engineer extends Activity {
    /**
     * Raw Y of the last touch down on any of the five buttons; whichever listener sees the release
     * measures against this single value.
     */
    int origY;
    /**
     * Filled in onCreate; onKeyDown relies on it being set before any key event arrives.
     */
    private AudioManager audio;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This must precede setContentView, which is why it runs ahead of the superclass call and
        // the layout.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.engineer);
        // Kept final so the anonymous listeners can build views with it after onCreate has
        // returned.
        final Context ctx = getApplicationContext();
        audio = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        // The ads SDK is initialized before the banner in the engineer layout loads its request.
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // Created once and prepared from raw resources; all five listeners restart these same two
        // players.
        final MediaPlayer clickDown = MediaPlayer.create(this,R.raw.clickdown);
        final MediaPlayer clickUp = MediaPlayer.create(this,R.raw.clickup);
        TextView wrenchButton = (TextView) this.findViewById(R.id.wrench);
        TextView shotGunButton = (TextView) this.findViewById(R.id.engineershotgun);
        TextView gunslingerButton = (TextView) this.findViewById(R.id.gunslinger);
        TextView frontierButton = (TextView) this.findViewById(R.id.engineerfrontier);
        TextView lugermorphButton = (TextView) this.findViewById(R.id.lugermorph);
        // One typeface instance styles the five labels and is also passed into each GunView built
        // below.
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/tf2build.ttf");
        wrenchButton.setTypeface(tf);shotGunButton.setTypeface(tf);gunslingerButton.setTypeface(tf);frontierButton.setTypeface(tf);
        lugermorphButton.setTypeface(tf);
        shotGunButton.setOnTouchListener(new TextView.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                // Only ACTION_DOWN and ACTION_UP are acted on; moves fall through to return false.
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    clickDown.start();
                    origY = (int)e.getRawY();
                } else if (e.getAction() == MotionEvent.ACTION_UP) {
                    clickUp.start();
                    int finalY = (int)e.getRawY();
                    // Example: a down at raw Y 300 and an up at 330 give 30, which opens the
                    // shotgun screen; an up at 340 gives 40, and only the release sound plays.
                    if(Math.abs(finalY - origY) < 35) {
                        // An exception anywhere in this block skips the remaining steps and is
                        // dropped by the empty catch, so the listener still returns false.
                        try {
                            // Inflating framelayout makes mainView available to findViewById; the
                            // found FrameLayout is then installed as the content root on its own.
                            setContentView(R.layout.framelayout);
                            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            // Gun screens pass false as the camera view's third argument, while
                            // the wrench and gunslinger screens pass true.
                            CustomCameraView cv = new CustomCameraView(ctx, "engieshotgun", false);
                            int[] taunts = {R.raw.takeitlikeaman, R.raw.texasstyle};
                            // The taunt pair, fire and reload sounds, numbers, typeface and name
                            // go to GunView as given; setReloadFrame is called on the result
                            // before it is shown.
                            final GunView hud = new GunView(ctx, null, taunts, 3, 16, 10, R.raw.engieshotgun, R.raw.engieshotgunreload, 6, tf, "engieshotgun", 33);
                            hud.setReloadFrame(7);
                            FrameLayout rl = (FrameLayout) findViewById(R.id.mainView);
                            setContentView(rl);
                            // With the overlay's surface above the window and a transparent holder
                            // format, unpainted overlay pixels let the layers beneath show
                            // through.
                            hud.setZOrderOnTop(true);
                            final SurfaceHolder hvholder = hud.getHolder();
                            hvholder.setFormat(PixelFormat.TRANSPARENT);
                            // Add order sets the stacking inside the FrameLayout: the overlay
                            // first, then the camera view, then the snapshot icon pinned top-left.
                            rl.addView(hud);
                            rl.addView(cv);
                            ImageView camPic = new ImageView(ctx);
                            camPic.setImageResource(R.drawable.ic_launcher);
                            camPic.setLayoutParams(new FrameLayout.LayoutParams(55, 55));
                            rl.addView(camPic);
                            // The icon triggers snapshot on this screen's camera view.
                            camPic.setOnClickListener(new ImageView.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    cv.snapshot();
                                }
                            });
                            // Clicking the overlay calls shoot on the HUD's thread field.
                            hud.setOnClickListener(new GunView.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    hud.thread.shoot();
                                }
                            });
                        } catch(Exception ex) {}
                    }
                }
                // Returning false means the event is not consumed here, so the TextView's own
                // onTouchEvent also receives it.
                return false;
            }
        });
        frontierButton.setOnTouchListener(new TextView.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    clickDown.start();
                    origY = (int)e.getRawY();
                } else if (e.getAction() == MotionEvent.ACTION_UP) {
                    clickUp.start();
                    int finalY = (int)e.getRawY();
                    // Same 35 pixel tap threshold as the shotgun listener, measured against the
                    // shared origY.
                    if(Math.abs(finalY - origY) < 35) {
                        try {
                            setContentView(R.layout.framelayout);
                            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            CustomCameraView cv = new CustomCameraView(ctx, "engiefrontier", false);
                            int[] taunts = {R.raw.takeitlikeaman, R.raw.texasstyle};
                            // Reuses the shotgun's fire and reload sounds and its taunts; it
                            // differs in its name and in three of the numeric arguments.
                            final GunView hud = new GunView(ctx, null, taunts, 3, 13, 17, R.raw.engieshotgun, R.raw.engieshotgunreload, 3, tf, "engiefrontier", 33);
                            // Uses the same reload frame value, 7, as the shotgun screen.
                            hud.setReloadFrame(7);
                            FrameLayout rl = (FrameLayout) findViewById(R.id.mainView);
                            setContentView(rl);
                            hud.setZOrderOnTop(true);
                            final SurfaceHolder hvholder = hud.getHolder();
                            hvholder.setFormat(PixelFormat.TRANSPARENT);
                            rl.addView(hud);
                            rl.addView(cv);
                            ImageView camPic = new ImageView(ctx);
                            camPic.setImageResource(R.drawable.ic_launcher);
                            camPic.setLayoutParams(new FrameLayout.LayoutParams(55, 55));
                            rl.addView(camPic);
                            camPic.setOnClickListener(new ImageView.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    cv.snapshot();
                                }
                            });
                            hud.setOnClickListener(new GunView.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    hud.thread.shoot();
                                }
                            });
                        } catch(Exception ex) {}
                    }
                }
                return false;
            }
        });
        lugermorphButton.setOnTouchListener(new TextView.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    clickDown.start();
                    origY = (int)e.getRawY();
                } else if (e.getAction() == MotionEvent.ACTION_UP) {
                    clickUp.start();
                    int finalY = (int)e.getRawY();
                    // The tap test again, so a drag that starts on this button and scrolls the
                    // menu does not open the Lugermorph screen.
                    if(Math.abs(finalY - origY) < 35) {
                        try {
                            setContentView(R.layout.framelayout);
                            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            CustomCameraView cv = new CustomCameraView(ctx, "engieluger", false);
                            int[] taunts = {R.raw.takeitlikeaman, R.raw.texasstyle};
                            // This call uses the GunView overload that takes a trailing boolean,
                            // here true, with pistol fire and reload sounds.
                            final GunView hud = new GunView(ctx, null, taunts, 3, 6, 15, R.raw.pistolfire, R.raw.pistolreload, 12, tf, "engieluger", 30, true);
                            // Reload frame 8, unlike the 7 used by both shotgun-style screens.
                            hud.setReloadFrame(8);
                            FrameLayout rl = (FrameLayout) findViewById(R.id.mainView);
                            setContentView(rl);
                            hud.setZOrderOnTop(true);
                            final SurfaceHolder hvholder = hud.getHolder();
                            hvholder.setFormat(PixelFormat.TRANSPARENT);
                            rl.addView(hud);
                            rl.addView(cv);
                            ImageView camPic = new ImageView(ctx);
                            camPic.setImageResource(R.drawable.ic_launcher);
                            camPic.setLayoutParams(new FrameLayout.LayoutParams(55, 55));
                            rl.addView(camPic);
                            camPic.setOnClickListener(new ImageView.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    cv.snapshot();
                                }
                            });
                            hud.setOnClickListener(new GunView.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    hud.thread.shoot();
                                }
                            });
                        } catch(Exception ex) {}
                    }
                }
                return false;
            }
        });
        wrenchButton.setOnTouchListener(new TextView.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    clickDown.start();
                    origY = (int)e.getRawY();
                } else if (e.getAction() == MotionEvent.ACTION_UP) {
                    clickUp.start();
                    int finalY = (int)e.getRawY();
                    // A vertical travel of 34 pixels still opens the wrench screen, but 35 does
                    // not, because the comparison is strictly less than.
                    if(Math.abs(finalY - origY) < 35) {
                        try {
                            setContentView(R.layout.framelayout);
                            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            // final because the icon's click handler reads it.
                            final CustomCameraView cv = new CustomCameraView(ctx, "engie", true);
                            int[] taunts = {R.raw.nope, R.raw.pow};
                            // Melee overlay with one swing sound and no reload frame call; its
                            // taunt pair is shared with the gunslinger screen.
                            final MeleeView hud = new MeleeView(ctx, null, taunts, 19, 15, 15, R.raw.scoutswing, "engie", 38);
                            FrameLayout rl = (FrameLayout) findViewById(R.id.mainView);
                            setContentView(rl);
                            hud.setZOrderOnTop(true);
                            final SurfaceHolder hvholder = hud.getHolder();
                            hvholder.setFormat(PixelFormat.TRANSPARENT);
                            rl.addView(hud);
                            rl.addView(cv);
                            final ImageView camPic = new ImageView(ctx);
                            camPic.setImageResource(R.drawable.ic_launcher);
                            camPic.setLayoutParams(new FrameLayout.LayoutParams(55, 55));
                            rl.addView(camPic);
                            camPic.setOnClickListener(new ImageView.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    cv.snapshot();
                                }
                            });
                            hud.setOnClickListener(new MeleeView.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    hud.thread.shoot();
                                }
                            });
                        } catch(Exception ex) {}
                    }
                }
                return false;
            }
        });
        gunslingerButton.setOnTouchListener(new TextView.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    clickDown.start();
                    origY = (int)e.getRawY();
                } else if (e.getAction() == MotionEvent.ACTION_UP) {
                    clickUp.start();
                    int finalY = (int)e.getRawY();
                    // Same strict under-35 pixel test as the other four buttons.
                    if(Math.abs(finalY - origY) < 35) {
                        try {
                            setContentView(R.layout.framelayout);
                            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            final CustomCameraView cv = new CustomCameraView(ctx, "engiegunslinger", true);
                            int[] taunts = {R.raw.nope, R.raw.pow};
                            // Uses the MeleeView constructor that takes a boolean, passed false,
                            // between the three numeric arguments and the swing sound.
                            final MeleeView hud = new MeleeView(ctx, null, taunts, 16, 14, 0, false, R.raw.gunslingerswing, "engiegunslinger", 36);
                            FrameLayout rl = (FrameLayout) findViewById(R.id.mainView);
                            setContentView(rl);
                            hud.setZOrderOnTop(true);
                            final SurfaceHolder hvholder = hud.getHolder();
                            hvholder.setFormat(PixelFormat.TRANSPARENT);
                            rl.addView(hud);
                            rl.addView(cv);
                            ImageView camPic = new ImageView(ctx);
                            camPic.setImageResource(R.drawable.ic_launcher);
                            camPic.setLayoutParams(new FrameLayout.LayoutParams(55, 55));
                            rl.addView(camPic);
                            camPic.setOnClickListener(new ImageView.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    cv.snapshot();
                                }
                            });
                            hud.setOnClickListener(new MeleeView.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    hud.thread.shoot();
                                }
                            });
                        } catch(Exception ex) {}
                    }
                }
                return false;
            }
        });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Starts true so the three handled keys report the event as consumed; only the default
        // branch returns false and lets the system act.
        boolean rtn = true;
        switch(keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Raises the music stream by one step and shows the system volume UI; the
                // VOLUME_DOWN case below lowers it the same way.
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_RAISE,AudioManager.FLAG_SHOW_UI);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_LOWER,AudioManager.FLAG_SHOW_UI);
                break;
            case KeyEvent.KEYCODE_BACK:
                // Back ends the activity from either the menu or a weapon screen, since both are
                // content of this one activity.
                this.finish();
                break;
            default:
                rtn = false;
        }
        return rtn;
    }
}
