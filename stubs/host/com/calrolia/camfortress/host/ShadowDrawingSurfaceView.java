// Stand-in for the host's surfaces: Robolectric's SurfaceView holder gives lockCanvas no canvas,
// where a phone's surface does. This one hands out a canvas over a bitmap of the display's size,
// so that the HUD views draw every frame as they would on a phone.
package com.calrolia.camfortress.host;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class ShadowDrawingSurfaceView extends ShadowSurfaceView {

	@RealObject
	private SurfaceView view;

	private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
		private Bitmap surface;

		@Override
		public Canvas lockCanvas() {
			return lockCanvas(null);
		}

		// The dirty rect is ignored: the canvas covers the whole bitmap, unlike a real surface,
		// which clips to it.
		@Override
		public Canvas lockCanvas(Rect dirty) {
			if (surface == null) {
				Display display = ((WindowManager) view.getContext()
						.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
				surface = Bitmap.createBitmap(display.getWidth(), display.getHeight(),
						Bitmap.Config.ARGB_8888);
			}
			return new Canvas(surface);
		}
	};

	@Override
	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}

	@Override
	public FakeSurfaceHolder getFakeSurfaceHolder() {
		return holder;
	}
}
