// Stand-in for the Android system's media scanner, which Robolectric does not have: on
// ACTION_MEDIA_MOUNTED with a file: URI it records every image file under that folder in the
// media provider, drops the rows of files that are gone, then broadcasts
// ACTION_MEDIA_SCANNER_FINISHED with the same URI.
package com.calrolia.camfortress.host;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;

public class MediaScanner extends BroadcastReceiver {

	static final String[] IMAGE_ENDINGS = { ".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp" };

	@Override
	public void onReceive(Context context, Intent intent) {
		ContentResolver media = context.getContentResolver();
		record(media, new File(intent.getData().getPath()));
		try (Cursor rows = media.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { "_data" }, null, null, null)) {
			while (rows.moveToNext())
				if (!new File(rows.getString(0)).exists())
					media.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data = ?",
							new String[] { rows.getString(0) });
		}
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, intent.getData()));
	}

	private static void record(ContentResolver media, File file) {
		File[] inside = file.listFiles();
		if (inside != null) {
			for (File f : inside)
				record(media, f);
			return;
		}
		for (String ending : IMAGE_ENDINGS)
			if (file.getName().toLowerCase().endsWith(ending)) {
				try (Cursor known = media.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						new String[] { "_id" }, "_data = ?", new String[] { file.getPath() }, null)) {
					if (known.getCount() == 0) {
						ContentValues row = new ContentValues();
						row.put("_data", file.getPath());
						media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
					}
				}
			}
	}
}
