// Stand-in for the Android system's media provider (authority "media"), which Robolectric does
// not have: it keeps the images table (_id, _data) in SQLite, runs queries with their projection,
// selection and arguments as given, and opens an image's file so that the host's
// MediaStore.Images.Thumbnails.getThumbnail can load its thumbnail.
package com.calrolia.camfortress.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

public class MediaProvider extends ContentProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		// The URI is ignored, so an item URI still queries every row, where Android's provider
		// limits it to that _id.
		return db.query("images", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert("images", null, values));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete("images", selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update("images", values, selection, selectionArgs);
	}

	/** Every row is an image, of whatever kind its file is. */
	@Override
	public String getType(Uri uri) {
		return "image/*";
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		try (Cursor row = db.query("images", new String[] { "_data" }, "_id = ?",
				new String[] { Long.toString(ContentUris.parseId(uri)) }, null, null, null)) {
			if (!row.moveToFirst())
				throw new FileNotFoundException(uri.toString());
			return ParcelFileDescriptor.open(new File(row.getString(0)),
					ParcelFileDescriptor.MODE_READ_ONLY);
		}
	}
}
