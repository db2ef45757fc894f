/*
 * Lets the user pick one of three weapons and then turns this same activity into a camera screen
 * carrying that weapon's overlay. Each button's touch listener plays a press sound on down and a
 * release sound on up. A release counts as a selection only when the finger moved less than 35
 * pixels vertically. A selection replaces the menu layout, goes fullscreen and landscape, and
 * stacks a heads-up SurfaceView, a CustomCameraView and a snapshot icon in one FrameLayout. The
 * field origY holds the raw Y of the latest down on any button, and whichever listener receives
 * the up compares against it.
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

public class Demoman extends Activity {
    int origY;
    /**
     * Set in onCreate and read only by onKeyDown, so the volume keys can change the music stream
     * while this activity has focus.
     */
    private AudioManager audio;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Requesting the no-title feature must happen before any content is set, which is why it
        // comes ahead of super.onCreate and setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.demoman);
        // Application context used inside the listeners to build the camera, HUD and icon views;
        // it is final so the anonymous classes can capture it.
        final Context ctx = getApplicationContext();
        audio = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        // Initializes the mobile ads SDK with the app identifier before the banner from the
        // demoman layout is asked to load.
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // Two prepared players shared by all three listeners; each press and each release restarts
        // these same instances rather than creating new ones.
        final MediaPlayer clickDown = MediaPlayer.create(this,R.raw.clickdown);
        final MediaPlayer clickUp = MediaPlayer.create(this,R.raw.clickup);
        TextView bottleButton = (TextView) this.findViewById(R.id.bottle);
        TextView lochButton = (TextView) this.findViewById(R.id.loch);
        TextView panButton = (TextView) this.findViewById(R.id.demopan);
        // Loaded once from assets, then reused for the three labels and passed on into the
        // GunView.
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/tf2build.ttf");
        bottleButton.setTypeface(tf);lochButton.setTypeface(tf);panButton.setTypeface(tf);
        lochButton.setOnTouchListener(new TextView.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                // ACTION_MOVE and any other action fall through both branches and only reach the
                // return false.
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    clickDown.start();
                    origY = (int)e.getRawY();
                } else if (e.getAction() == MotionEvent.ACTION_UP) {
                    clickUp.start();
                    int finalY = (int)e.getRawY();
                    // Tap versus drag test: a down at raw Y 500 and an up at 520 give 20, which is
                    // under 35, so the weapon screen opens; an up at 560 gives 60, and only the
                    // release sound plays.
                    if(Math.abs(finalY - origY) < 35) {
                        // Inflating framelayout first is what makes R.id.mainView findable below;
                        // the FrameLayout found there is then set as the content root on its own.
                        setContentView(R.layout.framelayout);
                        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        // The loch screen uses a GunView overlay and passes false as the camera
                        // view's third argument, while the two melee screens pass true.
                        CustomCameraView cv = new CustomCameraView(ctx,"demoloch",false);
                        int[] taunts = {R.raw.kabloo,R.raw.imdrunk};
                        // The taunt array holds two raw sound resources; the numbers, fire and
                        // reload sounds, typeface and name go to GunView as given, and
                        // setReloadFrame(11) is called before the view is shown.
                        final GunView hud = new GunView(ctx,null,taunts,3,12,14,R.raw.demolochfire,R.raw.demolochreload,2,tf,"demoloch",28);
                        hud.setReloadFrame(11);
                        FrameLayout rl = (FrameLayout) findViewById(R.id.mainView);
                        setContentView(rl);
                        // Placing the SurfaceView above the window and giving its holder a
                        // transparent pixel format lets unpainted overlay pixels show the views
                        // beneath.
                        hud.setZOrderOnTop(true);
                        final SurfaceHolder hvholder = hud.getHolder();
                        hvholder.setFormat(PixelFormat.TRANSPARENT);
                        // FrameLayout stacks children in add order: hud, then the camera view,
                        // then the 55 by 55 pixel icon in the top-left corner.
                        rl.addView(hud);
                        rl.addView(cv);
                        ImageView camPic = new ImageView(ctx);
                        camPic.setImageResource(R.drawable.ic_launcher);
                        camPic.setLayoutParams(new FrameLayout.LayoutParams(55,55));
                        rl.addView(camPic);
                        // Tapping the icon calls snapshot on the camera view built for this
                        // selection.
                        camPic.setOnClickListener(new ImageView.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                cv.snapshot();
                            }
                        });
                        // A click anywhere on the overlay calls shoot on the HUD's thread field.
                        hud.setOnClickListener(new GunView.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hud.thread.shoot();
                            }
                        });
                    }
                }
                // Returning false leaves the event unconsumed, so the TextView's own touch
                // handling still runs after this listener.
                return false;
            }
        });
        bottleButton.setOnTouchListener(new TextView.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    clickDown.start();
                    origY = (int)e.getRawY();
                } else if (e.getAction() == MotionEvent.ACTION_UP) {
                    clickUp.start();
                    int finalY = (int)e.getRawY();
                    if(Math.abs(finalY - origY) < 35) {
                        setContentView(R.layout.framelayout);
                        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        // cv is final here because the icon's click listener below reads it.
                        final CustomCameraView cv = new CustomCameraView(ctx,"demo",true);
                        int[] taunts = {R.raw.scrumpy,R.raw.imdrunk};
                        // This melee screen uses a MeleeView in place of a GunView, with a single
                        // swing sound and no reload frame call; its taunts differ from the loch
                        // screen only in the first sound.
                        final MeleeView hud = new MeleeView(ctx,null,taunts,9,15,16,R.raw.demoswing,"demo",33);
                        FrameLayout rl = (FrameLayout) findViewById(R.id.mainView);
                        setContentView(rl);
                        hud.setZOrderOnTop(true);
                        final SurfaceHolder hvholder = hud.getHolder();
                        hvholder.setFormat(PixelFormat.TRANSPARENT);
                        rl.addView(hud);
                        rl.addView(cv);
                        ImageView camPic = new ImageView(ctx);
                        camPic.setImageResource(R.drawable.ic_launcher);
                        camPic.setLayoutParams(new FrameLayout.LayoutParams(55,55));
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
                    }
                }
                return false;
            }
        });
        panButton.setOnTouchListener(new TextView.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    clickDown.start();
                    origY = (int)e.getRawY();
                } else if (e.getAction() == MotionEvent.ACTION_UP) {
                    clickUp.start();
                    int finalY = (int)e.getRawY();
                    if(Math.abs(finalY - origY) < 35) {
                        setContentView(R.layout.framelayout);
                        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        // Same sequence as the bottle screen, using the pan's name, taunts and
                        // swing sound.
                        final CustomCameraView cv = new CustomCameraView(ctx,"demopan",true);
                        int[] taunts = {R.raw.stoutshako,R.raw.demopan};
                        final MeleeView hud = new MeleeView(ctx,null,taunts,3,14,16,R.raw.pan,"demopan",33);
                        FrameLayout rl = (FrameLayout) findViewById(R.id.mainView);
                        setContentView(rl);
                        hud.setZOrderOnTop(true);
                        final SurfaceHolder hvholder = hud.getHolder();
                        hvholder.setFormat(PixelFormat.TRANSPARENT);
                        rl.addView(hud);
                        rl.addView(cv);
                        ImageView camPic = new ImageView(ctx);
                        camPic.setImageResource(R.drawable.ic_launcher);
                        camPic.setLayoutParams(new FrameLayout.LayoutParams(55,55));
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
                    }
                }
                return false;
            }
        });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Starts as consumed, and only the default branch clears it, so unhandled keys go back to
        // the system.
        boolean rtn = true;
        switch(keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Adjusts STREAM_MUSIC, the stream MediaPlayer uses by default, by one step and
                // shows the system volume panel.
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_RAISE,AudioManager.FLAG_SHOW_UI);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_LOWER,AudioManager.FLAG_SHOW_UI);
                break;
            case KeyEvent.KEYCODE_BACK:
                // Back closes the whole activity, including any weapon screen built inside it,
                // rather than returning to the menu layout.
                this.finish();
                break;
            default:
                rtn = false;
        }
        return rtn;
    }
}
