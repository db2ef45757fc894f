// Stand-in for the Android system's media scanner, which Robolectric does not have: each path
// that MediaScannerConnection.scanFile is given is scanned as on a phone: an image file is
// recorded in the media provider, a path whose file is gone loses its row, and anything else is
// passed over; then the listener hears of that path.
package com.calrolia.camfortress.host;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

@Implements(MediaScannerConnection.class)
public class ShadowMediaScanner {

	static final String[] IMAGE_ENDINGS = { ".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp" };

	@Implementation
	protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
			MediaScannerConnection.OnScanCompletedListener callback) {
		ContentResolver media = context.getContentResolver();
		for (String path : paths) {
			Uri uri = null;
			if (new File(path).exists())
				uri = record(media, new File(path));
			else
				media.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data = ?",
						new String[] { path });
			// Called at once on the caller's thread; Android calls the listener later, from the
			// scanner's own thread.
			if (callback != null)
				callback.onScanCompleted(path, uri);
		}
	}

	/** Records the file if it is an image, and returns its row. */
	private static Uri record(ContentResolver media, File file) {
		for (String ending : IMAGE_ENDINGS)
			if (file.getName().toLowerCase().endsWith(ending)) {
				try (Cursor known = media.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						new String[] { "_id" }, "_data = ?", new String[] { file.getPath() }, null)) {
					if (known.moveToFirst())
						return ContentUris.withAppendedId(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI, known.getLong(0));
				}
				ContentValues row = new ContentValues();
				row.put("_data", file.getPath());
				return media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
			}
		return null;
	}
}
