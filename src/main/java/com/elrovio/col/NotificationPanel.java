/*
 * Builds and posts the app's ongoing notification under id 111. The constructor replaces the
 * static nManager and nBuilder, which MainActivity and NotificationBroadcast reuse to re-post
 * changed views, so a panel must be constructed before those statics are touched. setListeners
 * wires the play button to the NOTIFY_PLAY broadcast and the label to reopen MainActivity.
 * postNotification picks the label and button visibility from Constant.recording.
 */
package com.elrovio.col;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.RemoteViews;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class NotificationPanel {

	private RemoteViews remoteView;

	// notification manager
	public static NotificationManager nManager;
	public static Notification nBuilder;
	boolean runcheck = false ;
	private Context parent;
	Intent notificationIntent ;
	Handler handler ;
	Runnable note;
	@SuppressLint("NewApi")
	public NotificationPanel(Context parent) {

		this.parent = parent;
		nBuilder = new Notification.Builder(parent).setSmallIcon(R.drawable.icon)
				.setAutoCancel(true).setContentTitle("تسجيل شاشة الهاتف").build();

		nManager = (NotificationManager) parent
				.getSystemService(Context.NOTIFICATION_SERVICE);

		remoteView = new RemoteViews(parent.getPackageName(),R.layout.notification);

		setListeners(remoteView);
		nBuilder.contentView = remoteView;
		
	
		
		postNotification();
		
	}
	
	/**
	 * set listeners for remoteView
	 * 
	 * @param view
	 */
	public void setListeners(RemoteViews view) {
		
		// intent for button
		Intent switchIntent = new Intent(MainActivity.NOTIFY_PLAY);
		
		// Request code 100 with no flags returns the existing matching PendingIntent when one is
		// already registered, so repeated calls share it.
		PendingIntent pendingSwitchIntent = PendingIntent.getBroadcast(parent,
				100, switchIntent, 0);

		view.setOnClickPendingIntent(R.id.btnPlay, pendingSwitchIntent);

		 notificationIntent = new Intent(parent,
				MainActivity.class);
		notificationIntent.putExtra("Tab", 0);
		// SINGLE_TOP reuses MainActivity when it is already on top instead of stacking another;
		// FLAG_UPDATE_CURRENT refreshes the Tab extra.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(parent, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		view.setOnClickPendingIntent(R.id.textSongName, pendingIntent);
	
	}

	/**
	 * cancelAll removes every notification of the app, not only 111.
	 */
	public void notificationCancel() {
		nManager.cancel(111);
		nManager.cancelAll();

	}

	private void postNotification() {
		if (Constant.recording) {
			remoteView.setViewVisibility(R.id.btnPlay, View.VISIBLE);
			remoteView.setTextViewText(R.id.textSongName,"recording");
		} else {
			remoteView.setViewVisibility(R.id.btnPlay, View.GONE);
			remoteView.setTextViewText(R.id.textSongName,"Stop");
		}

		// The ongoing flag is added after build, so it also applies to later re-posts that reuse
		// nBuilder.
		nBuilder.flags |= Notification.FLAG_ONGOING_EVENT;
		nManager.notify(111, nBuilder);
	}
	
	
}
