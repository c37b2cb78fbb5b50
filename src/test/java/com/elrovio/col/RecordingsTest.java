/*
 * Tests the recordings list and the player against empty files placed in the SScreenRecorder
 * folder, which is deleted before each test. openList goes from the main screen's videos button to
 * ScreenRecorderActivity. play clicks a row and follows to RecorderActivity. answer long-presses
 * row 0 and clicks a button of the delete dialog. The tests read the adapter's fileNames to learn
 * the row order instead of assuming one.
 */
package com.elrovio.col;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordingsTest {
    /**
     * This name has the form the recorder writes, so its row shows a formatted label rather than
     * the raw name.
     */
    private static final String RECORDED = "Rec2026-12-18-09-41-07-PM-1766050867000.mp4";

    private File folder;

    @Before
    public void recordings() throws Exception {
        folder = new File(Environment.getExternalStorageDirectory(), "SScreenRecorder");
        ScreenRecorderActivity.deleteFolder(folder);
    }

    private void record(String... names) throws Exception {
        folder.mkdirs();
        for (String name : names) {
            // createNewFile returns true only for a new file, so each name in a call must be
            // distinct.
            assertTrue(new File(folder, name).createNewFile());
        }
    }

    private ScreenRecorderActivity openList() throws Exception {
        MainActivity main = Launch.launcher().get();
        main.findViewById(R.id.videolayout).performClick();
        return Launch.follow(main, ScreenRecorderActivity.class);
    }

    private View row(ScreenRecorderActivity list, int position) {
        ListView view = list.findViewById(R.id.gridView1);
        // A null convertView makes the adapter build a fresh row view for that position.
        return view.getAdapter().getView(position, null, view);
    }

    private RecorderActivity play(ScreenRecorderActivity list, int position) {
        ListView view = list.findViewById(R.id.gridView1);
        // The position is passed as the id as well.
        view.performItemClick(row(list, position), position, position);
        return Launch.follow(list, RecorderActivity.class);
    }

    /** Long-presses the first row and answers the question with the given button. */
    private void answer(ScreenRecorderActivity list, int button) {
        ListView view = list.findViewById(R.id.gridView1);
        // The long-click listener is called directly on row 0, which shows the delete question.
        view.getOnItemLongClickListener().onItemLongClick(view, row(list, 0), 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling runs whatever the dialog's click posted to the main looper before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ShadowVideoView video(RecorderActivity player) {
        return shadowOf((VideoView) player.findViewById(R.id.videoview));
    }

    private static int background(RecorderActivity player, int id) {
        return shadowOf(player.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void listShowsARowPerRecording() throws Exception {
        record(RECORDED, "clip.mp4");
        ScreenRecorderActivity list = openList();

        // The list's order is not asserted; indexOf finds the recording, and with two rows the
        // other one sits at 1 - recorded.
        List<String> names = list.adapter.fileNames;
        assertEquals(2, names.size());
        int recorded = names.indexOf(RECORDED);
        // The Rec-form name becomes its date part, a newline, and a 12-hour time with AM or PM; a
        // name in another form is shown unchanged.
        assertEquals("Rec2026-12-18\n09:41 PM", Launch.text(row(list, recorded), R.id.textslide));
        assertEquals("clip.mp4", Launch.text(row(list, 1 - recorded), R.id.textslide));
        list.findViewById(R.id.back).performClick();
        assertTrue(list.isFinishing());
    }

    @Test
    public void missingOrEmptyFolderAsksForARecording() throws Exception {
        String firstly = RuntimeEnvironment.getApplication().getString(R.string.firstly_create);
        // A missing folder gives no rows and the firstly_create toast.
        assertEquals(0, openList().adapter.getCount());
        assertEquals(firstly, ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // With no names, record() only creates the folder, so an empty folder must behave like a
        // missing one.
        record();
        assertEquals(0, openList().adapter.getCount());
        assertEquals(firstly, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteAsksThenRemovesFileAndRow() throws Exception {
        record(RECORDED, "clip.mp4");
        ScreenRecorderActivity list = openList();
        String first = list.adapter.fileNames.get(0);

        // The negative button only closes the dialog; the file stays.
        answer(list, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(new File(folder, first).exists());

        // The positive button deletes the file and removes its row from the adapter.
        answer(list, AlertDialog.BUTTON_POSITIVE);
        assertFalse(new File(folder, first).exists());
        assertEquals(1, list.adapter.getCount());

        String second = list.adapter.fileNames.get(0);
        // Once the file is already gone, a confirmed delete toasts "not exist" and keeps the row.
        new File(folder, second).delete();
        answer(list, AlertDialog.BUTTON_POSITIVE);
        assertEquals("not exist", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.adapter.getCount());
    }

    @Test
    public void rowPlaysItsRecording() throws Exception {
        record(RECORDED);
        RecorderActivity player = play(openList(), 0);
        ShadowVideoView video = video(player);
        assertEquals(new File(folder, RECORDED).getPath(), video.getVideoPath());
        // START means playback begins as soon as the player opens, without a tap.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // With a 90000 ms duration, the seek bar's max becomes duration minus one (89999) and the
        // label shows 90 s as 01:30.
        video.setDuration(90000);
        video.getOnPreparedListener().onPrepared(null);
        SeekBar seekBar = player.findViewById(R.id.seekBar);
        assertEquals(89999, seekBar.getMax());
        assertEquals("01:30", Launch.text(player, R.id.lblDuration));

        // btnPlay toggles between pause and start, swapping its background between the play and
        // pause drawables.
        player.findViewById(R.id.btnPlay).performClick();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        assertEquals(R.drawable.play, background(player, R.id.btnPlay));
        // 500 ms lets the player's periodic position update run once before the next tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        player.findViewById(R.id.btnPlay).performClick();
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals(R.drawable.pause, background(player, R.id.btnPlay));
        ((VideoView) player.findViewById(R.id.videoview)).seekTo(61000);
        // After the seek to 61000 ms, one update tick sets the label to 01:01 and the progress to
        // 61000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("01:01", Launch.text(player, R.id.lblCurrentPosition));
        assertEquals(61000, seekBar.getProgress());

        // Moving the seek bar by key seeks the video to the same position, so progress and
        // currentPosition match.
        seekBar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertTrue(seekBar.getProgress() > 0);
        assertEquals(seekBar.getProgress(), ((VideoView) player.findViewById(R.id.videoview)).getCurrentPosition());

        // On completion the position label jumps to the full duration, 01:30.
        video.getOnCompletionListener().onCompletion(null);
        assertEquals("01:30", Launch.text(player, R.id.lblCurrentPosition));
        player.findViewById(R.id.back).performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    public void preAndNextStepThroughTheListAndStopAtItsEnds() throws Exception {
        // Three files: index 0 is the first row, 2 the last.
        record(RECORDED, "a.mp4", "b.mp4");
        ScreenRecorderActivity list = openList();
        List<String> names = list.adapter.fileNames;
        RecorderActivity player = play(list, 0);
        // At index 0 the pre button shows its disabled pren drawable.
        assertEquals(R.drawable.pren, background(player, R.id.pre));

        // pre at index 0 stays on the first recording.
        player.findViewById(R.id.pre).performClick();
        assertEquals(new File(folder, names.get(0)).getPath(), video(player).getVideoPath());
        player.findViewById(R.id.next).performClick();
        assertEquals(new File(folder, names.get(1)).getPath(), video(player).getVideoPath());
        assertEquals(R.drawable.pre, background(player, R.id.pre));
        // From index 1, the first next reaches 2 and the second stays at 2, where next shows
        // nextn.
        player.findViewById(R.id.next).performClick();
        player.findViewById(R.id.next).performClick();
        assertEquals(new File(folder, names.get(2)).getPath(), video(player).getVideoPath());
        assertEquals(R.drawable.nextn, background(player, R.id.next));
        player.findViewById(R.id.pre).performClick();
        assertEquals(new File(folder, names.get(1)).getPath(), video(player).getVideoPath());
        assertEquals(R.drawable.next, background(player, R.id.next));
    }

    @Test
    public void shareSendsTheRecordingOnScreen() throws Exception {
        record(RECORDED, "clip.mp4");
        ScreenRecorderActivity list = openList();
        RecorderActivity player = play(list, 0);
        // After next, the player shows index 1, and share must send that file and not the one
        // first opened.
        player.findViewById(R.id.next).performClick();
        player.findViewById(R.id.share).performClick();

        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse("content://com.slashtechdev.smartscreenrecorder.myfileprovider/recordings/"
                + list.adapter.fileNames.get(1)), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The read grant lets the receiving app open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
