/*
 * Exercises starting and stopping a recording through each control: a tap with granted or declined
 * consent, a second tap, the notification button, headset key events, the notification label,
 * leaving the app, and the service being created again. assertStopped checks that the thread ended
 * and the notification switched to its stopped form. assertRegistered checks that the file went
 * into MediaStore exactly once. reset() clears the static recording state between tests.
 */
package com.elrovio.col;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.media.session.MediaSessionLegacyHelper;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void reset() {
        // The app keeps its recording state in statics, which outlive a test.
        if (MainActivity.mRecorder != null) {
            MainActivity.mRecorder.quit();
            MainActivity.mRecorder = null;
        }
        // Puts both static flags back to true so that the next test starts from the same state.
        Constant.recording = true;
        MainActivity.recording = true;
    }

    private void assertStopped(RecorderScreen recorder) throws InterruptedException {
        assertNull(MainActivity.mRecorder);
        // Waits at most five seconds for the thread to leave its loop, release and end.
        recorder.join(5000);
        assertFalse(recorder.isAlive());
        // After a stop the notification remains, but it reads Stop and hides btnPlay.
        View shown = Launch.notificationView();
        assertEquals("Stop", Launch.text(shown, R.id.textSongName));
        assertEquals(View.GONE, shown.findViewById(R.id.btnPlay).getVisibility());
    }

    private void assertRegistered(MainActivity main, String path) {
        List<ShadowContentResolver.InsertStatement> inserts =
                shadowOf(app.getContentResolver()).getInsertStatements();
        // Exactly one insert. Calling this again after a restart shows that a later onResume does
        // not register the file a second time.
        assertEquals(1, inserts.size());
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, inserts.get(0).getUri());
        ContentValues values = inserts.get(0).getContentValues();
        assertEquals(path, values.getAsString(MediaStore.Video.Media.DATA));
        assertEquals("Reابدء التسجيل", Launch.text(main, R.id.starttext));
    }

    @Test
    public void grantedConsentRecordsTheScreenIntoANewFile() throws Exception {
        MainActivity main = Launch.launcher().get();
        RecorderScreen recorder = Launch.startRecording(main);

        assertTrue(recorder.isAlive());
        // The path must sit in SScreenRecorder and be named Rec, then date and time parts, then AM
        // or PM, then a run of digits, with the .mp4 extension.
        assertTrue(main.file.getPath(), main.file.getPath().matches(Environment.getExternalStorageDirectory()
                + "/SScreenRecorder/Rec\\d{4}-\\d\\d-\\d\\d-\\d\\d-\\d\\d-\\d\\d-[AP]M-\\d+\\.mp4"));
        assertEquals("Stop Recorder", Launch.text(main, R.id.starttext));
        assertEquals(R.drawable.stopimage,
                shadowOf(((ImageView) main.findViewById(R.id.startimage)).getDrawable()).getCreatedFromResId());
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(" is running..."));
        // Starting a recording sends the task to the back so the screen behind it is captured.
        assertTrue(shadowOf(main).isTaskMovedToBack());
        Notification notification = Launch.notification();
        // The ongoing flag keeps the notification from being swiped away while recording.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        View shown = Launch.notificationView();
        assertEquals("Recording", Launch.text(shown, R.id.textSongName));
        assertEquals(View.VISIBLE, shown.findViewById(R.id.btnPlay).getVisibility());
    }

    @Test
    public void declinedConsentStartsNothing() throws Exception {
        MainActivity main = Launch.launcher().get();
        main.findViewById(R.id.startlayout).performClick();
        Intent consent = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(consent, Activity.RESULT_CANCELED, null);

        assertNull(MainActivity.mRecorder);
        // A declined consent yields no projection: MainActivity logs under tag "@@" and creates
        // neither a recorder nor a notification.
        assertEquals("media projection is null", ShadowLog.getLogsForTag("@@").get(0).msg);
        assertNull(Launch.notification());
    }

    @Test
    public void secondTapStopsAndRegistersTheFileOnce() throws Exception {
        ActivityController<MainActivity> controller = Launch.launcher();
        MainActivity main = controller.get();
        RecorderScreen recorder = Launch.startRecording(main);
        String path = main.file.getPath();
        main.findViewById(R.id.startlayout).performClick();

        assertStopped(recorder);
        assertRegistered(main, path);
        // A full lifecycle round after the stop runs onResume again, which must not add a second
        // insert.
        controller.pause().stop().restart().resume();
        assertRegistered(main, path);
    }

    @Test
    public void notificationButtonStopsAndResumeRegistersTheFileOnce() throws Exception {
        ActivityController<MainActivity> controller = Launch.launcher();
        RecorderScreen recorder = Launch.startRecording(controller.get());
        String path = controller.get().file.getPath();
        // The activity is stopped before the notification button is pressed, so the stop happens
        // while the screen is away.
        controller.pause().stop();
        Launch.notificationView().findViewById(R.id.btnPlay).performClick();

        assertStopped(recorder);
        // Nothing is registered while the activity is stopped; the insert happens on the next
        // resume, as the following lines show.
        assertTrue(shadowOf(app.getContentResolver()).getInsertStatements().isEmpty());
        controller.restart().resume();
        assertRegistered(controller.get(), path);
        controller.pause().stop().restart().resume();
        assertRegistered(controller.get(), path);
    }

    @Test
    public void headsetButtonStopsOnKeyDownOnly() throws Exception {
        MainActivity main = Launch.launcher().get();
        RecorderScreen recorder = Launch.startRecording(main);
        Intent mediaButton = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .setComponent(new ComponentName(app, NotificationBroadcast.class));
        // FLAG_NO_CREATE returns only a PendingIntent the app already created for this same
        // intent, so a non-null session proves the app registered it as its media button receiver.
        PendingIntent registered = PendingIntent.getBroadcast(app, 0, mediaButton, PendingIntent.FLAG_NO_CREATE);
        assertNotNull(MediaSessionLegacyHelper.getHelper(app).getSession(registered));

        // A key-up event is ignored, so the same recorder is still running.
        registered.send(app, 0, new Intent().putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK)));
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(recorder, MainActivity.mRecorder);

        // Only key-down stops the recording.
        registered.send(app, 0, new Intent().putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK)));
        shadowOf(Looper.getMainLooper()).idle();
        assertStopped(recorder);
    }

    @Test
    public void notificationLabelOpensTheApp() throws Exception {
        MainActivity main = Launch.launcher().get();
        Launch.startRecording(main);
        Launch.notificationView().findViewById(R.id.textSongName).performClick();

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // The default of -1 tells a missing extra apart from the Tab value 0 the label sends.
        assertEquals(0, opened.getIntExtra("Tab", -1));
    }

    @Test
    public void leavingTheAppEndsRecordingServiceAndNotification() throws Exception {
        ActivityController<MainActivity> controller = Launch.launcher();
        RecorderScreen recorder = Launch.startRecording(controller.get());
        // Destroying the activity must stop the recorder, unbind mConnection and cancel
        // notification 111.
        controller.pause().stop().destroy();

        recorder.join(5000);
        assertFalse(recorder.isAlive());
        assertNull(MainActivity.mRecorder);
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(controller.get().mConnection));
        assertNull(Launch.notification());
    }

    @Test
    public void serviceCreatedAgainCancelsTheStaleNotification() throws Exception {
        Launch.startRecording(Launch.launcher().get());
        assertNotNull(Launch.notification());
        // setupService runs onCreate again, as after the process is killed, and that cancels
        // notification 111.
        Robolectric.setupService(RecoredService.class);

        assertNull(Launch.notification());
    }
}
