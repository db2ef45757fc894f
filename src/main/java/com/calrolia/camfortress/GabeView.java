/*
 * Draws a fixed overlay image in the bottom-right corner of a SurfaceView and, on request, an
 * image centered on a given point together with a sound. drawGabe stores the point and raises
 * drawNow. DrawThread, started in surfaceCreated, polls that flag while _run is true, draws the
 * image, plays audio through AudioThread and clears the flag. surfaceDestroyed lowers _run, shuts
 * the audio thread down and joins the draw thread, and a later surfaceCreated builds a fresh
 * DrawThread.
 */
package com.calrolia.camfortress;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.io.IOException;
import java.io.InputStream;

public class GabeView extends SurfaceView implements SurfaceHolder.Callback {
    private Bitmap gabe;
    private Bitmap gabeAmmo;
    /**
     * Shared stop flag: DrawThread.setRunning writes it, and the run loop re-reads it on each
     * pass; volatile makes the write from surfaceDestroyed visible to the draw thread.
     */
    private volatile Boolean _run;
    /**
     * One stream field is reused for both asset opens in the constructor.
     */
    private InputStream is = null;
    protected AudioThread audThread;
    /**
     * Set by drawGabe on the caller's thread and cleared by the draw thread after it posts the
     * first frame.
     */
    Boolean drawNow = false;
    protected DrawThread thread;
    private AssetManager mgr;
    int x, y;
    Display display;
    Context ctx;
    public GabeView(Context context, AttributeSet attrs, int sound) {
        super(context, attrs);
        mgr = context.getAssets();
        getHolder().addCallback(this);
        thread = new DrawThread(getHolder());
        audThread = new AudioThread(context,sound);
        ctx = context;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();
        try {
            is = mgr.open("gaben.gif");
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        gabe = BitmapFactory.decodeStream(is);
        try {
            is = mgr.open("gabenammo.png");
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        this.gabeAmmo = BitmapFactory.decodeStream(is);
        // On a display 320 pixels wide, the overlay is scaled to 320 by 240 whatever its source
        // size, so its left edge lands at x 0.
        if(display.getWidth() == 320) {
            gabeAmmo = Bitmap.createScaledBitmap(gabeAmmo,320,240,false);
        }
    }

    /**
     * Only records the point and raises the flag; the drawing happens on the next pass of the draw
     * thread's loop.
     */
    public void drawGabe(int xPos, int yPos) {
        x = xPos;
        y = yPos;
        drawNow = true;
    }
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A Thread can be started only once, so a surface created again after surfaceDestroyed
        // gets a new draw thread, and its sound back.
        if(thread.getState() != Thread.State.NEW) {
            thread = new DrawThread(getHolder());
            audThread.revive();
        }
        thread.setRunning(true);
        thread.start();
    }
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        _run = false;
        boolean retry = true;
        thread.setRunning(false);
        // The audio thread is released, killed and interrupted before the draw thread is joined.
        audThread.release(1);
        audThread.kill();
        audThread.interrupt();
        System.gc();
        // join is retried until it returns without InterruptedException, so this callback does not
        // return while the draw loop may still be using the surface.
        while(retry) {
            try {
                thread.join(); // wait until the draw thread's run loop has finished
                retry = false;
            } catch(InterruptedException e) {

            }
        }
    }
    class DrawThread extends Thread {
        private Canvas canvas = null;
        private SurfaceHolder mSurfaceHolder;
        public DrawThread(SurfaceHolder surfaceHolder) {
            this.mSurfaceHolder = surfaceHolder;
        }
        public void setRunning(boolean run) {
            _run = run;
        }
        public void run() {
            // The loop runs until _run is false; when drawNow is false, each pass repaints only
            // the overlay.
            while(_run) {
                try {
                    if(drawNow) {
                        canvas = mSurfaceHolder.lockCanvas();
                        if(canvas != null) {
                            // Centers the image on the stored point: a 100 by 100 image at 400,240
                            // is drawn from 350,190.
                            canvas.drawBitmap(gabe,x-(gabe.getWidth()/2),y-(gabe.getHeight()/2),null);
                            // The overlay is anchored in the bottom-right corner, at its own
                            // size: an 800 by 480 overlay on a display of exactly that size draws
                            // at 0,0.
                            canvas.drawBitmap(gabeAmmo, display.getWidth() - gabeAmmo.getWidth(), display.getHeight() - gabeAmmo.getHeight(), null);
                        }
                        mSurfaceHolder.unlockCanvasAndPost(canvas);
                        // The sound plays after the first frame is posted, then drawNow is cleared
                        // and the same frame is drawn once more.
                        audThread.playAudio();
                        drawNow = false;
                        canvas = mSurfaceHolder.lockCanvas();
                        if(canvas != null) {
                            canvas.drawBitmap(gabe,x-(gabe.getWidth()/2),y-(gabe.getHeight()/2),null);
                            canvas.drawBitmap(gabeAmmo, display.getWidth() - gabeAmmo.getWidth(), display.getHeight() - gabeAmmo.getHeight(), null);
                        }
                        mSurfaceHolder.unlockCanvasAndPost(canvas);
                    } else {
                        // Idle pass: only the corner overlay is drawn, so the centered image is
                        // left off these frames.
                        canvas = mSurfaceHolder.lockCanvas();
                        if(canvas != null) {
                            canvas.drawBitmap(gabeAmmo, display.getWidth() - gabeAmmo.getWidth(), display.getHeight() - gabeAmmo.getHeight(), null);
                        }
                        mSurfaceHolder.unlockCanvasAndPost(canvas);
                    }
                } catch(Exception e) {

                }
            }
        }
    }
}
