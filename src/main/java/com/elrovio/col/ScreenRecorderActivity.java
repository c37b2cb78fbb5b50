/*
 * Lists the files in the SScreenRecorder folder under external storage and shows each name as a
 * row formatted from its dash-separated parts. Tapping a row opens RecorderActivity with that
 * file's path, its position and the whole name list. A long press asks for confirmation, then
 * deletes the file and refreshes the rows. The fileName list is shared: the adapter holds the same
 * reference, so removals and positions stay aligned with the rows and with the index used by the
 * player.
 */
package com.elrovio.col;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class ScreenRecorderActivity extends Activity{

	/**
	 * Filled once in onCreate, in listFiles order; the delete handler removes entries from it
	 * before the adapter is told to refresh.
	 */
	private ArrayList<String> fileName = new ArrayList<String>();
	String name = null;
	Bitmap crop_bitmap;
	ListView listView;
	String ptr;
	File[] mediaFiles;
	File[] subFiles;
	File imageDir;
	File imageDir1;
	Context mContext;
	ImageView back;
	String root;
	String[] filecheck;
	ImageAdapter adapter;
	MediaPlayer md;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	String file_name;


	@SuppressLint("ShowToast")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record_listview);
		AdView myAdView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice("INSERT_YOUR_TEST_DEVICE_ID_HERE").build();
		myAdView.loadAd(adRequest);

		ImageView back = findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}


		});
		// Same view as back; this listener replaces the earlier one, and both only call finish().
		ImageView backs = findViewById(R.id.back);

		listView = findViewById(R.id.gridView1);

		backs.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		root = Environment.getExternalStorageDirectory().toString();
		imageDir = new File(root+"/SScreenRecorder");
		if(imageDir.length()==0) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.firstly_create), 1000).show();
		}

		// When the folder does not exist, listFiles returns null. The length access then throws,
		// the catch prints the trace, and the list stays empty.
		mediaFiles = imageDir.listFiles();
		try {
			if (mediaFiles.length > 0) {
				for (File file : mediaFiles) {
					fileName.add(readFileName(file));
				}
				filecheck= imageDir.list();

			}else {
				Toast.makeText(getBaseContext(), getResources().getString(R.string.firstly_create), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		adapter = new ImageAdapter(ScreenRecorderActivity.this, fileName);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Position doubles as the player's index, so the list passed with it must be the
				// same one shown here.
				String	recordingName=fileName.get(position);

				String file_dir=root+"/SScreenRecorder/"+recordingName;
				Intent in=new Intent(ScreenRecorderActivity.this,RecorderActivity.class);
				in.putExtra("file_dir", file_dir);
				in.putExtra("value", 2);
				in.putExtra("pos", position);
				in.putExtra("list", fileName);
				startActivity(in);

			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
										   int position, long id) {
				// Returning true consumes the long press so the item click does not also fire.
				Show_Alert_box(view.getContext(), getResources().getString(R.string.deleted), position);
				return true;
			}
		});
	}

	public String readFileName(File file) {
		String name = file.getName();
		return name;
	}

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	public static Bitmap getVideoFrame(String videoPath) {
		// Builds a small thumbnail from the video file; ThumbnailUtils returns null when it cannot
		// decode the file.
		Bitmap bmThumbnail;
		bmThumbnail = ThumbnailUtils.createVideoThumbnail(videoPath,
				MediaStore.Video.Thumbnails.MINI_KIND);
		return bmThumbnail;
	}



	/**
	 * An inner class, so it uses the activity's getLayoutInflater and writes the activity's
	 * mContext field.
	 */
	public class ImageAdapter extends BaseAdapter {

		BitmapFactory.Options options;
		LayoutInflater inflater;
		ArrayList<String> fileNames;

		Bitmap bitmap;

		public ImageAdapter(ScreenRecorderActivity activity,
							ArrayList<String> fileNames) {
			this.fileNames = fileNames;
			mContext = activity;
			options = new BitmapFactory.Options();

			options.inSampleSize = 5;
		}

		@Override
		public int getCount() {

			return fileNames.size();
		}

		@Override
		public Object getItem(int position) {

			// Returns the boxed position rather than the name.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(final int position, View convertView,
							ViewGroup parent) {

			// Inflates a new row on every call, ignoring convertView.
			View row = getLayoutInflater().inflate(R.layout.inflate,parent, false);
			ImageView imageView = row
					.findViewById(R.id.slide);
			TextView textview = row
					.findViewById(R.id.textslide);

			imageView.setImageResource(R.drawable.pvideo);
			try

			{

				// Takes the text after the last "/" (the whole name when there is none), drops
				// ".mp4" and splits on "-". For example, "a-b-c-d-e-f-g.mp4" shows "a-b-c" on one
				// line and "d:e g" on the next, skipping part f.
				String mystring=fileNames.get(position)
						.substring(
								fileNames.get(position)
										.lastIndexOf("/") + 1);
				mystring = mystring.replace(".mp4", "").trim();

				String[] separated = mystring.split("-");

				textview.setText(separated[0]+"-"+separated[1]+"-"+separated[2]+"\n"+separated[3]+":"+separated[4]+" "+separated[6]);

			} catch (Exception e) {
				// Reached when a name has fewer than seven dash parts; the raw name is shown,
				// extension included.
				String mystring=fileNames.get(position)
						.substring(
								fileNames.get(position)
										.lastIndexOf("/") + 1);
				textview.setText(""+ mystring);

			}

			return row;
		}
	}
	

    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void Show_Alert_box(Context context, String string, final int position)
    {
        final AlertDialog alertDialog=new AlertDialog.Builder(context,AlertDialog.THEME_HOLO_LIGHT).create();
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,getResources().getString(R.string.ok),new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id)
            {
                try
                {
                    // position was captured when the dialog was built, so it indexes fileName as
                    // it was at the time of the long press.
                    String	recordingName=fileName.get(position);

                    String file_dir=root+"/SScreenRecorder/"+recordingName;
                    File recordingFile = new File(file_dir);

                    // The entry leaves the list only when the file existed and was deleted.
                    if (recordingFile.exists()) {
                        if (recordingFile.delete())
                            fileName.remove(position);
                    }

                    else {
                        Toast.makeText(getApplicationContext(), "not exist", Toast.LENGTH_SHORT).show();
                    }
                }
                catch(Exception e)
                {

                }
                // Runs even when the file was missing or the delete failed, so the rows are
                // redrawn from the current list.
                adapter.notifyDataSetChanged();
                listView.invalidateViews();
            }
        });

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,getResources().getString(R.string.cancel),new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id)
            {
                alertDialog.dismiss();
            }
        });

        alertDialog.setMessage(string);
        alertDialog.show();

    }

    public static void deleteFolder(File folder) {

        // Depth-first: a subfolder's contents are deleted before the subfolder itself, because
        // File.delete removes only empty directories. A null from listFiles skips straight to
        // deleting the path itself.
        File[] files = folder.listFiles();
        if(files!=null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteFolder(f);
                } else {

                    f.delete();
                }
            }
        }
        folder.delete();
    }

}
