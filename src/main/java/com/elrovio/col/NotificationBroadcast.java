/*
 * Handles the notification's NOTIFY_PLAY broadcast and media-button presses, both of which stop
 * recording through Constant.stopRecording and re-post notification 111 in its stopped state. Each
 * call builds a fresh RemoteViews and a new NotificationPanel, whose constructor refreshes the
 * static notification and manager used for the re-post.
 */
package com.elrovio.col;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RemoteViews;

public class NotificationBroadcast extends BroadcastReceiver{

	RemoteViews remoteViews;
	android.os.Handler handler;
	Context context1;
@Override
public void onReceive(Context context, Intent intent)
{
	context1 =context;
	handler = new android.os.Handler();
	remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification);
if(intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON))
{
 
    KeyEvent keyEvent = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
 // Only key-down counts, so one press acts once rather than on both press and release.
 if (keyEvent.getAction() != KeyEvent.ACTION_DOWN)
     return;
 switch (keyEvent.getKeyCode()) {
     case KeyEvent.KEYCODE_HEADSETHOOK:
     case KeyEvent.KEYCODE_MEDIA_PLAY:
         Constant.stopRecording();
         // The panel gives the fresh view its click intents; its constructor also sets the
         // statics used below.
         new NotificationPanel(context).setListeners(remoteViews);
         remoteViews.setViewVisibility(R.id.btnPlay, View.GONE);
         remoteViews.setTextViewText(R.id.textSongName,"Stop");
         NotificationPanel.nBuilder.contentView = remoteViews;
         NotificationPanel.nManager.notify(111, NotificationPanel.nBuilder);
         break;
 }
}
// A separate if, not else: a media-button intent never matches NOTIFY_PLAY, so at most one block
// runs.
if(intent.getAction().equals(MainActivity.NOTIFY_PLAY))
   {
		 Constant.stopRecording();
		 new NotificationPanel(context).setListeners(remoteViews);
		 remoteViews.setViewVisibility(R.id.btnPlay, View.GONE);
         remoteViews.setTextViewText(R.id.textSongName,"Stop");
         NotificationPanel.nBuilder.contentView = remoteViews;
         NotificationPanel.nManager.notify(111, NotificationPanel.nBuilder);
	   }
	
	}
 
/**
 * Gives MainActivity this receiver's class name for the media-button ComponentName.
 */
public String ComponentName() {
	  return this.getClass().getName();
	 }
}
