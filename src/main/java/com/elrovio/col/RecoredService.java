package com.elrovio.col;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Keeps the app's process started while it records. MainActivity binds it, then starts it through
 * the binder's service, so it outlives unbindService.
 */
public class RecoredService extends Service {

	public class KillBinder extends Binder {
		public final Service service;

		public KillBinder(Service service) {
			this.service = service;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Created again after the app's process was killed, the recording is gone but its ongoing
		// notification 111 still stands.
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(111);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new KillBinder(this);
	}
}
