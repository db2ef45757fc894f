package com.calrolia.camfortress;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

public class ImageGallery extends Activity {

    TextView tip;
    Typeface tf;
    /**
     * The cursor and its column index are static so the static ImageAdapter can read them; only
     * the query of _ID after a scan sets them.
     */
    static Cursor imageCursor;
    static int columnIndex; 
    GridView gridView;
    ImageAdapter imgAdapter;
    Intent in;
    Intent receiver;
    private AudioManager audio;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.grid);
        audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Have the folder and each of our JPEGs scanned into the system (apps may not announce a
        // mounted SD card since Android 4.4); once the scanner is done with the last path, the
        // receiver below fills the grid as after a whole scan
        File folder = new File(Environment.getExternalStorageDirectory() + "/Cam Fortress/");
        File[] shots = folder.listFiles();
        final String[] paths = new String[shots == null ? 1 : shots.length + 1];
        paths[0] = folder.getPath();
        for (int i = 1; i < paths.length; i++)
            paths[i] = shots[i - 1].getPath();
        final Handler handler = new Handler();
        MediaScannerConnection.scanFile(this, paths, null, new MediaScannerConnection.OnScanCompletedListener() {
            int left = paths.length;
            public void onScanCompleted(String path, Uri uri) {
                if (--left == 0)
                    handler.post(new Runnable() {
                        public void run() {
                            initializeReceiver.onReceive(ImageGallery.this, new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED));
                        }
                    });
            }
        });
            
        // Register an intent receiver - to receive this information
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        iFilter.addDataScheme("file");
            

        // Define the receiver and register it with our application

        receiver = registerReceiver(initializeReceiver, iFilter);
		tip = (TextView) findViewById(R.id.tip);
		tf = Typeface.createFromAsset(getAssets(), "fonts/tf2build.ttf");
		tip.setTypeface(tf);
		tip.setText("Updating screenshot gallery...");
    }
        
/*
 * Define the Broadcast receiver for our application
 * Once the media scan finishes, it gets a cursor to our images
 * and fills the grid with them
 */
    BroadcastReceiver initializeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
                String[] img = { MediaStore.Images.Media._ID };
                // The LIKE pattern matches any image whose file path contains "Cam Fortress", so
                // files in other folders with that text in their path also appear in the grid.
                imageCursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, img, MediaStore.Images.Media.DATA + " like ? ", new String[] {"%Cam Fortress%"}, null);
                // The column is located by name rather than assumed to be 0; the throwing variant
                // fails at once if the projection changes and no longer holds _ID.
                columnIndex = imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                gridView = (GridView) findViewById(R.id.gridview);
                // The adapter reads imageCursor and columnIndex directly, so both must be set
                // before it is created and before setAdapter asks for getCount().
                imgAdapter = new ImageAdapter(getApplicationContext());
				imgAdapter.notifyDataSetChanged();
                gridView.setAdapter(imgAdapter);
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						// Get image location
						String[] img = {MediaStore.Images.Media.DATA };
		                // Get all columns of type images 
		                Cursor cursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, img, MediaStore.Images.Media.DATA + " like ? ", new String[] {"%Cam Fortress%"}, null);
		                // Get the column index of data of images 
		                int column = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		                // Method to move cursor to a specific position
		                cursor.moveToPosition(position);
		                // Get image location string from database
		                String imgLoc = cursor.getString(column);
						// launch image in full-screen view
						Intent intent = new Intent();
			    		intent.setAction(android.content.Intent.ACTION_VIEW);
			    		intent.setDataAndType(Uri.parse("file://"+imgLoc), "image/*");
						startActivity(intent);
					}
                });
                gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						showOptionsMenu(position);
						// Returning true consumes the long press so no click is also delivered for
						// the same gesture.
						return true;
					}
                	
                });
                // Set and configure tip text
        		tip = (TextView) findViewById(R.id.tip);
        		tf = Typeface.createFromAsset(getAssets(), "fonts/tf2build.ttf");
        		tip.setTypeface(tf);
				// With no matching images the cursor count is 0 and the grid stays empty; only the
				// tip text tells the user why.
				if(imageCursor.getCount()<=0) {
					tip.setText("You haven't taken any screenshots yet!");
				}
				else {
					tip.setText("Tap a thumbnail to view the screenshot.\nOr press and hold to share it!");
				}
            }
        }
    };
    
    /**
     * Shows Open, Share and Delete for the thumbnail at the given grid position. The dialog item
     * index is compared against the order of the items array, so reordering the array changes
     * which action runs.
     */
    public void showOptionsMenu(final int position) {
    	final CharSequence[] items = {
  			  "Open", "Share", "Delete"
  		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Choose an action");
		builder.setItems(items, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		        if(item==0) { // Open
		        	// Get image location
					String[] img = {MediaStore.Images.Media.DATA };
	                // Get all columns of type images 
	                Cursor cursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, img, MediaStore.Images.Media.DATA + " like ? ", new String[] {"%Cam Fortress%"}, null);
	                // Get the column index of data of images 
	                int column = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	                // Method to move cursor to a specific position
	                cursor.moveToPosition(position);
	                // Get image location string from database
	                String imgLoc = cursor.getString(column);
					// launch image in full-screen view
					Intent intent = new Intent();
		    		intent.setAction(android.content.Intent.ACTION_VIEW);
		    		intent.setDataAndType(Uri.parse("file://"+imgLoc), "image/*");
					startActivity(intent);
		        }
		        else if(item==1) { // Share
		        	// Get image location
					String[] img = {MediaStore.Images.Media.DATA };
	                // Get all columns of type images 
	                Cursor cursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, img, MediaStore.Images.Media.DATA + " like ? ", new String[] {"%Cam Fortress%"}, null);
	                // Get the column index of data of images 
	                int column = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	                // Method to move cursor to a specific position
	                cursor.moveToPosition(position);
	                // Get image location string from database
	                String imgLoc = cursor.getString(column);
		        	Intent share = new Intent(Intent.ACTION_SEND);
					share.setType("image/jpg");
					share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+imgLoc));
					startActivity(Intent.createChooser(share, "Share Image"));
		        }
		        else if(item==2) { // Delete
		        	// Get image location
					String[] img = {MediaStore.Images.Media.DATA };
	                // Get all columns of type images 
	                Cursor cursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, img, MediaStore.Images.Media.DATA + " like ? ", new String[] {"%Cam Fortress%"}, null);
	                // Get the column index of data of images 
	                int column = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	                // Method to move cursor to a specific position
	                cursor.moveToPosition(position);
	                // Get image location string from database
	                String imgLoc = cursor.getString(column);
		        	File f = new File(imgLoc);
					// The result of delete() is ignored; if the file stays, it still shows after
					// the reload.
					f.delete();
					// The media store forgets it too, as only the folder's files are scanned again
					getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + " = ?", new String[] {imgLoc});
    				// Relaunching with the same intent and finishing this instance rebuilds the
    				// gallery from a fresh query, so the deleted thumbnail is gone and positions
    				// line up with cursor rows again.
    				startActivity(getIntent());    
    				finish();
		        }
		    }
		});
		AlertDialog alert = builder.create();
		alert.show();
    }
    
    @Override
	protected void onStop() {
		try {
		     // receiver is non-null only while the registration from onCreate or onRestart is
		     // live, which keeps onPause and onStop from unregistering twice; any exception from
		     // unregistering is swallowed.
		     if (receiver != null) {
		    	 unregisterReceiver(initializeReceiver);
		    	 receiver = null;
		     }
		} 
		catch (Exception e) {
		}
		super.onStop();
	}
    

    @Override
	protected void onPause() {
		try {
		     if (receiver != null) {
		    	 unregisterReceiver(initializeReceiver);
		    	 receiver = null;
		     }
		} 
		catch (Exception e) {
		}
		super.onPause();
	}
    @Override
	protected void onRestart() {
    	// Registers again because onPause/onStop removed the receiver. A scan that finishes while
    	// the receiver is unregistered is not seen.
    	IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        iFilter.addDataScheme("file");
            

        // Define the receiver and register it with our application

        receiver = registerReceiver(initializeReceiver, iFilter);
		super.onRestart();
	}

    /**
     * Static, so it holds no reference to the activity; it reads the activity's static cursor,
     * which must already hold the _ID column at columnIndex.
     */
    public static class ImageAdapter extends BaseAdapter {
        private Context context;

        public ImageAdapter(Context localContext) {
            context = localContext;
        
        }

        public int getCount() {
            return imageCursor.getCount();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            // Position stands in as item and id, so ids change when rows are deleted.
            return position;
        }
      

        public View getView(int position, View convertView, ViewGroup parent) {

            ImageView imgView;
            // A recycled convertView is given the thumbnail of this position too.
            if (convertView == null) {
                imgView = new ImageView(context);
                // Each cell is fixed at 100x100 pixels, not density-scaled, and FIT_XY stretches
                // the thumbnail to fill it whatever its aspect ratio.
                imgView.setLayoutParams(new GridView.LayoutParams(100, 100));
                imgView.setScaleType(ImageView.ScaleType.FIT_XY);
            }
            else {
                imgView = (ImageView) convertView;
            }
            // Method to move cursor to a specific position
            imageCursor.moveToPosition(position);
            // Method to retrieve image id from cursor
            int id = imageCursor.getInt(columnIndex);
            // uri of retrieve id
           Uri mediaItemUri = Uri.withAppendedPath(
           MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Integer.toString(id));
            // String format of media items retrieved
            String imageStringUri = mediaItemUri.toString();
          //extracts ID number from the string Uri
          int imageId = Integer.parseInt(imageStringUri.substring(
          imageStringUri.lastIndexOf("/")+1, imageStringUri.length()));

            // Create thumbnails with small kind of pictures
            Bitmap thumbnail = MediaStore.Images.Thumbnails.getThumbnail(
            		 context.getContentResolver(), imageId, MediaStore.Images.Thumbnails.MINI_KIND, null);
            imgView.setImageBitmap(thumbnail);
            return imgView;
        }
    
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
     // Volume keys adjust the music stream directly, so volume changes work even when no sound is
     // playing; other keys return false and fall through to default handling.
     switch (keyCode) {
     case KeyEvent.KEYCODE_VOLUME_UP:
         audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                 AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
         return true;
     case KeyEvent.KEYCODE_VOLUME_DOWN:
         audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                 AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND);
         return true;
     case KeyEvent.KEYCODE_BACK:
    	// Back finishes this activity at once instead of using the default back handling.
    	finish();
    	return true;
     default:
             return false;
     }
	}

}
