/*
 * Plays one screen recording in a VideoView and steps backward and forward through the list of
 * recording names passed in the launching intent. The intent supplies the first clip's path, its
 * position in the list and the list itself. The prepared listener sets the seek bar range and
 * starts a half-second polling runnable that keeps the bar and position label in step with
 * playback. Button clicks in onClick move index and rebuild the clip path under the external
 * storage root, while onResume redraws the button states from index and the playing state. The
 * share icon sends the current clip through a FileProvider content URI and shows the interstitial
 * ad if one has loaded.
 */
package com.elrovio.col;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Plays one recording from the list passed in the launching intent and steps through that list.
 * index is the position of the clip currently loaded.
 */
public class RecorderActivity extends Activity implements View.OnClickListener {
	Uri uri;
	TextView lblCurrentPosition, lblDuration;
	VideoView videoView;
	SeekBar seekBar;
	Button play, pre, next;

	int time;
	ImageView share;
	String path;
	String root;

	ArrayList<String> fileNames;

	File file;
	Intent intent;
	int index, lastIndex;
	Bitmap bitmap;
	/**
	 * Static, so a later onCreate replaces the ad object; the share handler reads it through the
	 * class name rather than the instance.
	 */
	static InterstitialAd interstitial;
	RelativeLayout viewlayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recored_player_);
		// Loading starts here so the ad may be ready by the time share is tapped; share shows it
		// only when isLoaded() reports true.
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(this.getResources()
				.getString(R.string.add_idntra));
		AdRequest interstitialRequest = new AdRequest.Builder().build();
		interstitial.loadAd(interstitialRequest);
		AdView myAdView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice("INSERT_YOUR_TEST_DEVICE_ID_HERE").build();
		myAdView.loadAd(adRequest);
		viewlayout = this.findViewById(R.id.viewlayout);
		intent = getIntent();
		path = intent.getStringExtra("file_dir");
		// Defaults to 0 when the "pos" extra is absent; it must be the position of the "file_dir"
		// clip within "list" for previous and next to step correctly.
		index = intent.getIntExtra("pos", 0);
		root = Environment.getExternalStorageDirectory().toString();

		fileNames = intent.getStringArrayListExtra("list");
		// The intent must carry the "list" extra because size() is called on it directly; a list
		// of 5 names gives lastIndex 4.
		lastIndex = fileNames.size() - 1;
		seekBar = findViewById(R.id.seekBar);
		lblCurrentPosition = findViewById(R.id.lblCurrentPosition);
		lblDuration = findViewById(R.id.lblDuration);

		play = findViewById(R.id.btnPlay);
		pre = findViewById(R.id.pre);
		next = findViewById(R.id.next);
		play.setOnClickListener(this);
		pre.setOnClickListener(this);
		next.setOnClickListener(this);

		videoView = findViewById(R.id.videoview);

		MediaController mediaController = new MediaController(this);
		mediaController.setAnchorView(videoView);

		// uri keeps the current clip's path as plain text; the share handler turns it back into a
		// File, and previous and next replace it.
		uri = Uri.parse(path);
		// No built-in controls are attached; the layout's buttons and seek bar drive playback
		// instead.
		videoView.setMediaController(null);
		videoView.setVideoPath(path);
		videoView.requestFocus();
		videoView.start();
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				videoView.pause();
				play.setBackgroundResource(R.drawable.play);
				// Shows the full duration as the current position once playback ends. For example,
				// 125000 ms gives 2 % 60 minutes and 125 % 60 seconds, which prints as "02:05".
				String videoTime = String
						.format("%02d:%02d",
								TimeUnit.MILLISECONDS.toMinutes(videoView
										.getDuration())
										% TimeUnit.HOURS.toMinutes(1),
								TimeUnit.MILLISECONDS.toSeconds(videoView
										.getDuration())
										% TimeUnit.MINUTES.toSeconds(1));
				lblCurrentPosition.setText(videoTime);
			}
		});

		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(
					android.media.MediaPlayer mediaPlayer) {

				// Progress is measured in milliseconds, the same unit as getCurrentPosition and
				// seekTo. A clip loaded by previous or next is prepared again and restarts the
				// polling loop here.
				seekBar.setMax(videoView.getDuration() - 1);
				seekBar.postDelayed(onEverySecond, 500);
				String videoTime = String
						.format("%02d:%02d",
								TimeUnit.MILLISECONDS.toMinutes(videoView
										.getDuration())
										% TimeUnit.HOURS.toMinutes(1),
								TimeUnit.MILLISECONDS.toSeconds(videoView
										.getDuration())
										% TimeUnit.MINUTES.toSeconds(1));
				lblDuration.setText(videoTime);

			}
		});
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progressValue,
					boolean fromUser) {
				// The polling runnable's setProgress also reaches this callback with fromUser
				// false, so only drags made by the user cause a seek.
				if (fromUser) {
					videoView.seekTo(progressValue);

				}

			}
		});

		share = findViewById(R.id.share);
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (RecorderActivity.interstitial.isLoaded()) {
					RecorderActivity.interstitial.show();
				}
				try {
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("video/*");
					// The file path is mapped to a content URI, and the read-grant flag lets the
					// receiving app open it; any exception is caught silently, so a failure leaves
					// the screen unchanged.
					Uri fileUri = FileProvider
							.getUriForFile(
									RecorderActivity.this.getApplicationContext(),
									"com.slashtechdev.smartscreenrecorder.myfileprovider",
									new File(uri.toString()));

					shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

					shareIntent.putExtra(android.content.Intent.EXTRA_STREAM,
							fileUri);
					startActivity(Intent.createChooser(shareIntent, "Share"));
				} catch (Exception e) {
				}

			}
		});

		ImageView back = findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}

		});

	}

	@SuppressLint("NewApi")
	public Bitmap getVideoFrame(String videoPath) {
		MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
		mediaMetadataRetriever.setDataSource(videoPath);

		Toast.makeText(getApplicationContext(),
				"time" + videoView.getCurrentPosition(), Toast.LENGTH_SHORT)
				.show();
		Bitmap bm = mediaMetadataRetriever.getFrameAtTime(
				videoView.getCurrentPosition() * 1000L,
				MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
		try {
			mediaMetadataRetriever.release();
		} catch (Exception e) {
		}
		return bm;
	}

	@Override
	protected void onResume() {

		super.onResume();

		// Dimmed drawables mark the ends of the list; with a single recording, index 0 equals
		// lastIndex and both arrows are dimmed.
		if (index == 0) {
			pre.setBackgroundResource(R.drawable.pren);
		} else {
			pre.setBackgroundResource(R.drawable.pre);
		}
		if (index == lastIndex) {
			next.setBackgroundResource(R.drawable.nextn);
		} else {
			next.setBackgroundResource(R.drawable.next);
		}
		if (videoView.isPlaying()) {
			play.setBackgroundResource(R.drawable.pause);
		} else {
			play.setBackgroundResource(R.drawable.play);
		}

	}

	// Updates the seek bar and position label every half second while playing
	private Runnable onEverySecond = new Runnable() {
		@SuppressLint({ "NewApi", "DefaultLocale" })
		@Override
		public void run() {
			if (seekBar != null) {
				seekBar.setProgress(videoView.getCurrentPosition());
				time = videoView.getCurrentPosition() * 1000;

				String videoTime = String.format(
						"%02d:%02d",
						TimeUnit.MILLISECONDS.toMinutes(videoView
								.getCurrentPosition())
								% TimeUnit.HOURS.toMinutes(1),
						TimeUnit.MILLISECONDS.toSeconds(videoView
								.getCurrentPosition())
								% TimeUnit.MINUTES.toSeconds(1));
				lblCurrentPosition.setText(videoTime);
			}

			// The loop reposts itself only while playing. After a pause the play button posts it
			// again.
			if (videoView.isPlaying()) {
				seekBar.postDelayed(onEverySecond, 500);
			}
		}

	};

	@Override
	public void onClick(View v) {
		// Dispatches for the three playback buttons registered in onCreate.
		switch (v.getId()) {
		case R.id.btnPlay:
			if (videoView.isPlaying()) {
				play.setBackgroundResource(R.drawable.play);
				videoView.pause();
			} else {
				play.setBackgroundResource(R.drawable.pause);
				videoView.start();
				// A run still pending from before the pause is dropped, so only one loop goes on.
				seekBar.removeCallbacks(onEverySecond);
				seekBar.postDelayed(onEverySecond, 500);
			}
			break;
		case R.id.pre:
			if (index > 0) {
				// Pre-decrement moves index before the lookup; from index 2 this loads
				// fileNames[1]. The path is rebuilt from root and the fixed folder, not from the
				// "file_dir" extra.
				String recordingName = fileNames.get(--index);

				String file_dir = root + "/SScreenRecorder/" + recordingName;

				uri = Uri.parse(file_dir);

				videoView.setVideoPath(file_dir);
				videoView.start();
				next.setBackgroundResource(R.drawable.next);
			} else {
				pre.setBackgroundResource(R.drawable.pren);
				next.setBackgroundResource(R.drawable.next);
			}

			break;

		case R.id.next:
			// At the last clip, only the arrow drawables change and nothing is loaded.
			if (index == lastIndex) {
				next.setBackgroundResource(R.drawable.nextn);
				pre.setBackgroundResource(R.drawable.pre);
			} else {

				// The bound check above keeps the incremented index at most lastIndex.
				String recordingName = fileNames.get(++index);

				String file_dir = root + "/SScreenRecorder/" + recordingName;

				uri = Uri.parse(file_dir);

				videoView.setVideoPath(file_dir);
				videoView.start();
				pre.setBackgroundResource(R.drawable.pre);
			}
			break;

		}
	}
}
