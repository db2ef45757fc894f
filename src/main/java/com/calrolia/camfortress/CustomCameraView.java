/*
 * Shows the camera preview and saves a photo with the weapon's idle frame drawn over it. The
 * surface callbacks own the camera: surfaceCreated opens it and binds the preview, surfaceChanged
 * starts the preview, and surfaceDestroyed stops and releases it, so snapshot() needs a live
 * surface. snapshot() returns at once; the file is written later, inside the picture callback.
 */
package com.calrolia.camfortress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Camera preview behind each HUD. snapshot() takes a picture, draws the weapon's first idle frame
 * over it and saves it in the folder that ImageGallery shows.
 */
public class CustomCameraView extends SurfaceView implements SurfaceHolder.Callback {

	private Camera camera;
	private String weapon;
	private boolean melee;
	Context ctx;

	public CustomCameraView(Context context, String weapon, boolean melee) {
		super(context);
		ctx = context;
		this.weapon = weapon;
		this.melee = melee;
		getHolder().addCallback(this);
		// Needed for the camera preview before Android 3.0
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		camera = Camera.open();
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		camera.startPreview();
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		camera.stopPreview();
		camera.release();
		camera = null;
	}

	public void snapshot() {
		camera.takePicture(null, null, new Camera.PictureCallback() {
			public void onPictureTaken(byte[] data, Camera cam) {
				try {
					// Decoded bitmaps are immutable; the mutable copy is what lets a Canvas draw
					// the frame onto the photo.
					Bitmap photo = BitmapFactory.decodeByteArray(data, 0, data.length)
							.copy(Bitmap.Config.ARGB_8888, true);
					// With melee false and weapon "x", the frame is read from
					// guns/xidle/xidle1.gif in the assets.
					String folder = (melee ? "melee/" : "guns/") + weapon + "idle/";
					Bitmap frame = BitmapFactory.decodeStream(ctx.getAssets().open(
							folder + weapon + "idle1.gif"));
					// Stretched to the photo as the HUD views stretch frames to the screen
					new Canvas(photo).drawBitmap(Bitmap.createScaledBitmap(frame,
							photo.getWidth(), photo.getHeight(), false), 0, 0, null);
					File dir = new File(Environment.getExternalStorageDirectory() + "/Cam Fortress/");
					dir.mkdirs();
					// The millisecond time in the name gives each snapshot its own file; mkdirs
					// above does nothing when the folder already exists.
					File file = new File(dir, weapon + System.currentTimeMillis() + ".jpg");
					FileOutputStream out = new FileOutputStream(file);
					photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
					out.close();
					// takePicture stops the preview, so it is started again once the file is
					// written.
					cam.startPreview();
					Toast.makeText(ctx, "Screenshot saved", Toast.LENGTH_SHORT).show();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
