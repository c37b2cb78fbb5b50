/*
 * Checks the main screen that the launcher opens: its start, videos, review and ad views, the play
 * image on the start button, and that launching started RecoredService. It also checks that the
 * review button fires an ACTION_VIEW intent with the store page address.
 */
package com.elrovio.col;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void launcherOpensTheMainScreenAndStartsTheService() throws Exception {
        MainActivity main = Launch.launcher().get();

        assertTrue(main.findViewById(R.id.startlayout) instanceof LinearLayout);
        assertTrue(main.findViewById(R.id.videolayout) instanceof LinearLayout);
        assertNotNull(main.findViewById(R.id.review));
        assertTrue(main.findViewById(R.id.adView) instanceof AdView);
        ImageView startimage = main.findViewById(R.id.startimage);
        // getCreatedFromResId compares by drawable resource, which is the image the start button
        // shows before any recording.
        assertEquals(R.drawable.playimage, shadowOf(startimage.getDrawable()).getCreatedFromResId());
        // Binding alone is not enough here: the service must also have been started, so it
        // outlives unbinding.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RecoredService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void reviewOpensTheStorePage() throws Exception {
        MainActivity main = Launch.launcher().get();
        main.findViewById(R.id.review).performClick();

        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.videoapp", rate.getDataString());
    }
}
