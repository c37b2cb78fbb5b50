/*
 * Runs the screen recorder's main screen, a start/stop toggle backed by static state that the
 * notification receiver also changes. onCreate loads ads, binds and starts RecoredService,
 * registers media-button handling and gets the projection manager on Lollipop and later. A click
 * on the start layout does one of two things. It asks for capture permission, whose answer reaches
 * onActivityResult to create the output file and start RecorderScreen. Or it quits the running
 * recorder and adds the file to MediaStore. When recording is stopped from the notification
 * instead, onResume does that MediaStore step, keyed on mRecorder being null, both flags false and
 * file still set.
 */
package com.elrovio.col;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.RemoteControlClient;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("NewApi")
public class MainActivity extends Activity implements View.OnClickListener {

	ImageView startimage;
	TextView starttext;
	/**
	 * Set only on Lollipop and later in onCreate; onActivityResult uses it without a version
	 * check, but is only reached through the capture request made under that check.
	 */
	public static MediaProjectionManager mMediaProjectionManager;
	/**
	 * Static so Constant and NotificationBroadcast can reach the recorder without an activity
	 * reference; null means nothing is recording, which onClick uses to choose between stopping
	 * and starting.
	 */
	public static RecorderScreen mRecorder;
	private static final int REQUEST_CODE = 1;
	ServiceConnection mConnection;
	/**
	 * The notification button's action, which NotificationBroadcast handles.
	 */
	public static final String NOTIFY_PLAY = "com.screenrecorder.play";
	public static final String NOTIFY_PAUSE = "com.screenrecorder.pause";
	RemoteViews remoteViews;
	NotificationManager mgr;
	Notification notification;
	int NOTIFICATION_ID = 1111;
	LinearLayout start, recoreded;
	int width, height;
	/**
	 * Mirrors Constant.recording; Constant.stopRecording clears both, and onResume needs both
	 * false before it registers a file.
	 */
	public static boolean recording = true;
	/**
	 * Output of the current or last recording; set in onActivityResult and cleared once the file
	 * is added to MediaStore, so non-null means not yet registered.
	 */
	File file;
	NotificationPanel nPanel;
	public static String record;

	private static boolean currentVersionSupportLockScreenControls = false;
	private ComponentName remoteComponentName;
	private RemoteControlClient remoteControlClient;
	ImageView review;
	/**
	 * Static and replaced on every onCreate; the review click shows it only once it has loaded.
	 */
	static InterstitialAd interstitial;
	String ratingUrl ="https://play.google.com/store/apps/details?id=com.example.videoapp";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		 AdView mAdView = findViewById(R.id.adView);
	        AdRequest adRequest = new AdRequest.Builder()
	                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
	                .addTestDevice("INSERT_YOUR_TEST_DEVICE_ID_HERE")
	                .build();
	        
	        mAdView.loadAd(adRequest);
	        interstitial = new InterstitialAd(this);
			interstitial.setAdUnitId(getResources().getString(R.string.add_idntra));
			AdRequest interstitialRequest = new AdRequest.Builder().build();
			
			interstitial.loadAd(interstitialRequest);
		
		review = findViewById(R.id.review);
		review.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The rating page is opened whether or not an ad was ready.
				if (interstitial.isLoaded()) {
					interstitial.show();
				}
				Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ratingUrl));
				startActivity(rateIntent);
			}
		});
		start = findViewById(R.id.startlayout);
		recoreded = findViewById(R.id.videolayout);
		startimage = findViewById(R.id.startimage);
		starttext = findViewById(R.id.starttext);
		// Below Lollipop remoteViews, mConnection and mMediaProjectionManager stay null; every
		// later use sits behind the same version check or behind the capture request made under
		// it.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			 remoteViews = new RemoteViews(getApplicationContext().getPackageName(), R.layout.notification);
			// Inside this branch the result is always true, since Lollipop is above Ice Cream
			// Sandwich, so the media-button client is always registered here.
			currentVersionSupportLockScreenControls = currentVersionSupportLockScreenControls();
			if (currentVersionSupportLockScreenControls)
				RegisterRemoteClient();
			// Once connected, the service is also started through the binder's service field, so
			// it is started as well as bound.
			mConnection = new ServiceConnection() {

				@Override
				public void onServiceDisconnected(ComponentName name) {
				}

				@Override
				public void onServiceConnected(ComponentName name,
						IBinder service) {
					((RecoredService.KillBinder) service).service.startService(new Intent(
							MainActivity.this, RecoredService.class));
				}
			};

			bindService(new Intent(MainActivity.this, RecoredService.class),
					mConnection, Context.BIND_AUTO_CREATE);
			mMediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
		}
		// These display dimensions are overwritten with a fixed size before a recording starts.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
		
		startimage.setImageResource(R.drawable.playimage);

		start.setOnClickListener(this);
		// The recordings list opens only on Lollipop and later; older versions get the same dialog
		// as the start button.
		recoreded.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
				startActivity(new Intent(MainActivity.this,ScreenRecorderActivity.class));
				}
				else
				{new AlertDialog.Builder(MainActivity.this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
			    .setTitle("Oops!")
			    .setMessage("The Current version of our app Screen recording functionality, supports only android version of Lollipop and above.To get the recording screen functionality on your device, you have to upgrade your current OS version to lollipop and above.Sorry for inconvenience, but you can use our more features.Thank you")
			    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {}
			     })
			      .setIcon(android.R.drawable.ic_dialog_alert)
			     .show();
				}
			}
		});
		
	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode is not checked because REQUEST_CODE is the only request this activity makes;
		// a declined prompt yields a null projection and only a log line.
		MediaProjection mediaProjection = mMediaProjectionManager.getMediaProjection(
                resultCode, data);
			
            if (mediaProjection == null) {
                Log.e("@@", "media projection is null");
            } else {
               
            	String root = Environment.getExternalStorageDirectory()
    					.toString();
    			// Recordings go to SScreenRecorder under the external storage root; mkdirs runs
    			// only when the folder is missing.
    			File newDir = new File(root + "/SScreenRecorder");
    			if (!newDir.exists()) {
    				newDir.mkdirs();
    			}

    			// Fixed 500 by 900 frame size, replacing the display metrics read in onCreate.
    			width = 500;
    			height = 900;
    			SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");
    			SimpleDateFormat time = new SimpleDateFormat("hh-mm-ss-a");
    			String currentDate = date.format(new Date());
    			String currenttime = time.format(new Date());
    			// The name joins date, 12-hour time with AM/PM marker and epoch milliseconds, as
    			// Rec<yyyy-MM-dd>-<hh-mm-ss-a>-<millis>.mp4; the milliseconds keep two starts
    			// within one second apart.
    			String videoName = "Rec" + currentDate + "-" + currenttime + "-"
    					+ System.currentTimeMillis() + ".mp4";
    			file = new File(newDir, videoName);
                // Kept in the static field so this toggle, Constant and onDestroy can quit it.
                mRecorder = new RecorderScreen(width, height, 6000000, 1, mediaProjection, file.getAbsolutePath());
                mRecorder.start();
                starttext.setText("Stop Recorder");
        		startimage.setImageResource(R.drawable.stopimage);
        		Toast.makeText(MainActivity.this,
    					"تسجيل شاشة الهاتف"+ " is running...",
    					Toast.LENGTH_SHORT).show();
                 // The activity's task goes behind other apps while the recording continues.
                 moveTaskToBack(true);
                 // Both flags true keeps onResume from registering the file mid-recording.
                 Constant.recording=true;
                 recording = true;
                 // The constructor posts notification 111 and resets the shared statics. This
                 // activity's remoteViews is then wired and re-posted under the same id, replacing
                 // it with the visible button and a Recording label.
                 nPanel = new NotificationPanel(MainActivity.this);
                 nPanel.setListeners(remoteViews);
                 remoteViews.setViewVisibility(R.id.btnPlay, View.VISIBLE);
                 remoteViews.setTextViewText(R.id.textSongName,"Recording");
                 NotificationPanel.nBuilder.contentView = remoteViews;
                 NotificationPanel.nManager.notify(111, NotificationPanel.nBuilder);
            }
            
		}

	
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) 
	{
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
		// A non-null recorder means this click stops it; otherwise it starts a new capture
		// request.
		if (mRecorder != null) {
			mRecorder.quit();
			mRecorder = null;
			Constant.recording=false;
            recording = false;
			// DATA holds the file path and DATE_TAKEN its last-modified time in milliseconds;
			// notifyChange then alerts observers of that file URI.
			ContentValues values = new ContentValues();
			values.put(MediaStore.Video.Media.DATA, file.getPath());
			values.put(MediaStore.Video.Media.DATE_TAKEN,
					file.lastModified());
			getApplication().getContentResolver().insert(
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
			getApplication().getContentResolver().notifyChange(
					Uri.parse("file://" + file.getPath()), null);
			// Clearing file stops onResume from inserting the same video again.
			file = null;
			starttext.setText("Reابدء التسجيل");
    		startimage.setImageResource(R.drawable.playimage);
    		  // Same id 111, so the notification switches to its stopped state: button hidden,
    		  // Stop label.
    		  remoteViews.setViewVisibility(R.id.btnPlay, View.GONE);
              remoteViews.setTextViewText(R.id.textSongName,"Stop");
              NotificationPanel.nBuilder.contentView = remoteViews;
              NotificationPanel.nManager.notify(111, NotificationPanel.nBuilder);
		} else {
	         // The system asks the user to allow capture; the answer arrives in onActivityResult.
	         Intent captureIntent = mMediaProjectionManager.createScreenCaptureIntent();
	                startActivityForResult(captureIntent, REQUEST_CODE);
		}}
		else
		{new AlertDialog.Builder(MainActivity.this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
	    .setTitle("Oops!")
	    .setMessage("The Current version of our app Screen recording functionality, supports only android version of Lollipop and above.To get the recording screen functionality on your device, you have to upgrade your current OS version to lollipop and above.Sorry for inconvenience, but you can use our more features.Thank you")
	    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {}
	     })
	      .setIcon(android.R.drawable.ic_dialog_alert)
	     .show();
		}
	}
	
	@SuppressLint("NewApi")
	private void RegisterRemoteClient(){
	    // Media-button broadcasts are routed to NotificationBroadcast, where headset hook or play
	    // stops recording. The PendingIntent is built only while remoteControlClient is null, and
	    // any exception during registration is dropped.
	    remoteComponentName = new ComponentName(getApplicationContext(), new NotificationBroadcast().ComponentName());
	    try {
	        if(remoteControlClient == null) {
	            Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
	            mediaButtonIntent.setComponent(remoteComponentName);
	            PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(this, 0,mediaButtonIntent, 0);
	            remoteControlClient = new RemoteControlClient(mediaPendingIntent);
	             }
	        remoteControlClient.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PLAY | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE);
	        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	        audioManager.registerMediaButtonEventReceiver(remoteComponentName);
	        audioManager.registerRemoteControlClient(remoteControlClient);
	    } catch (Exception ex) {
	    }
	}
	
	
	/**
	 * True from API 14 on; its only caller is inside the Lollipop branch.
	 */
	public static boolean currentVersionSupportLockScreenControls() {
	    int currentApiVersion = android.os.Build.VERSION.SDK_INT;
	    if (currentApiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
	        return true;
	    }
	    else{
	        return false;
	    }
	}
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		
		// On Lollipop and later, quits any running recorder, unbinds the service and cancels the
		// panel's notifications; nPanel exists only if this instance started a recording.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
	
		if (mRecorder != null) {
			mRecorder.quit();
			mRecorder = null;
		}

		if (mConnection != null)
			unbindService(mConnection);
		if (nPanel != null)
			nPanel.notificationCancel();
		
	}
	}


	@Override
	protected void onResume() {
		super.onResume();
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			// This covers a recording stopped from the notification while the activity was in the
			// background. Both flags start true, so nothing fires before the first recording ends, and
			// file is cleared once registered, so each recording is inserted only once.
			if (mRecorder == null && !Constant.recording && !recording && file != null) {
        		ContentValues values = new ContentValues();
    			values.put(MediaStore.Video.Media.DATA, file.getPath());
    			values.put(MediaStore.Video.Media.DATE_TAKEN,
    					file.lastModified());
    			getApplication().getContentResolver().insert(
    					MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    			getApplication().getContentResolver().notifyChange(
    					Uri.parse("file://" + file.getPath()), null);
    			file = null;
    			starttext.setText("Reابدء التسجيل");
        		startimage.setImageResource(R.drawable.playimage);
        	}
	}}

}
