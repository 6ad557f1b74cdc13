/*
 * Checks that HelpsActivity shows its title and help text, and that the Utility.help_native
 * setting decides whether its ad frame is visible.
 */
package com.lanlevio.video.downloader.status.saver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.lanlevio.video.downloader.status.saver.UtilsClass.Utility;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

public class HelpTest extends AppTestSupport {

    @Test
    public void helpShowsItsTextAndTheNativeSlotThatHelpNativeChooses() {
        // The activity is built with whatever help_native value the test setup leaves, which puts
        // an ad view in frmAds.
        HelpsActivity help = Robolectric.buildActivity(HelpsActivity.class).setup().get();
        assertEquals(app.getString(R.string.help), help.getSupportActionBar().getTitle().toString());
        ArrayList<View> text = new ArrayList<>();
        help.getWindow().getDecorView().findViewsWithText(text, app.getString(R.string.help_text), View.FIND_VIEWS_WITH_TEXT);
        assertTrue(text.get(0).isShown());
        // "AppLovin": the native stand-in fails, and the StartApp Mrec takes the slot.
        assertEquals(View.VISIBLE, help.frmAds.getVisibility());
        assertEquals(View.VISIBLE, help.startAppMrec.getVisibility());

        // The value is read when the activity is created, so a fresh activity is built after
        // changing it. With "NO" the frame is hidden.
        Utility.help_native = "NO";
        help = Robolectric.buildActivity(HelpsActivity.class).setup().get();
        assertEquals(View.GONE, help.frmAds.getVisibility());
    }
}
