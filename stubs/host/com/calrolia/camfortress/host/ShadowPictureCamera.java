// Stand-in for the phone's camera: Robolectric's camera hands the JPEG callback an empty array.
// This one hands it a real JPEG of the camera's picture size, one plain frame, as a lens in front
// of a blank wall would give. Nothing else of the camera is changed.
package com.calrolia.camfortress.host;

import android.graphics.Bitmap;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

@Implements(Camera.class)
public class ShadowPictureCamera extends ShadowCamera {

	/** The colour of the blank wall in every picture. */
	public static final int WALL = 0xFFD8D2C4;

	@RealObject
	private Camera camera;

	@Override
	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
			Camera.PictureCallback jpeg) {
		// The JPEG callback goes as null so that Robolectric's empty array never reaches it.
		super.takePicture(shutter, raw, null);
		if (jpeg != null) {
			Camera.Size size = camera.getParameters().getPictureSize();
			Bitmap wall = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
			wall.eraseColor(WALL);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			wall.compress(Bitmap.CompressFormat.JPEG, 90, out);
			jpeg.onPictureTaken(out.toByteArray(), camera);
		}
	}
}
