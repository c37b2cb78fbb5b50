/*
 * Drives the app under Robolectric the way the system would. launcher() resolves the launcher
 * intent, makes bindService hand over RecoredService's real binder, and runs the activity's full
 * setup. follow() then builds whichever activity another one started, and startRecording() plays
 * the consent dialog and waits for the recording file. notification() and notificationView() read
 * notification 111 back and inflate its RemoteViews so tests can click it.
 */
package com.elrovio.col;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import device.ScreenCaptureConsent;

/** Starts the app the way the system does, and plays the system's part where it must. */
final class Launch {
    private Launch() {
    }

    /** The manifest's launcher activity, with RecoredService's binder handed to its connection. */
    @SuppressWarnings("unchecked")
    static ActivityController<MainActivity> launcher() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        RecoredService service = Robolectric.setupService(RecoredService.class);
        // This is registered before setup(), where MainActivity binds, so its connection receives
        // this instance's KillBinder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, RecoredService.class), service.onBind(null));
        // The class comes from the manifest's launcher intent. The cast to MainActivity in the
        // return relies on that being the launcher.
        Class<? extends Activity> type =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        return (ActivityController<MainActivity>) Robolectric.buildActivity(type, launch).setup();
    }

    /** The activity that the given one started last, created as the system would. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the intent, so each call sees the next start. The assert
        // stops the test before the wrong activity is built.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps startlayout and grants the consent that MainActivity asks for. */
    static RecorderScreen startRecording(MainActivity main) throws Exception {
        main.findViewById(R.id.startlayout).performClick();
        // The consent request is read back so that receiveResult answers the same
        // startActivityForResult call.
        Intent consent = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(consent, Activity.RESULT_OK, ScreenCaptureConsent.granted());
        // The recorder creates the file on its own thread, so this polls up to 200 times 50 ms,
        // that is ten seconds.
        for (int i = 0; i < 200 && !main.file.exists(); i++) {
            Thread.sleep(50);
        }
        assertTrue(main.file.exists());
        return MainActivity.mRecorder;
    }

    static Notification notification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(111);
    }

    /** Notification 111's content view as the status bar shows it, sending the clicked PendingIntent. */
    static View notificationView() {
        Application app = RuntimeEnvironment.getApplication();
        // RemoteViews.apply inflates a real view tree. The handler stands in for the status bar:
        // it sends the clicked PendingIntent, then idles the main looper so the resulting
        // broadcast or activity start has happened before performClick returns.
        return notification().contentView.apply(app, new FrameLayout(app), (view, pendingIntent, response) -> {
            try {
                pendingIntent.send();
            } catch (PendingIntent.CanceledException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
            // Returning true reports the click as handled.
            return true;
        });
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
