/*
 * Robolectric tests for MainActivity, the home screen. start() builds a new activity each time,
 * while shared preferences and Utility fields keep their values between calls within a test. That
 * lets a test act on one instance and then check what a second start does. The tests cover the
 * disclaimer, the offline snackbar, the update and notice dialogs, each entry's target screen,
 * storage permission handling, the exit dialog, and how clicks run through each full-screen ad
 * network.
 */
package com.lanlevio.video.downloader.status.saver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lanlevio.video.downloader.status.saver.UtilsClass.Utility;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeTest extends AppTestSupport {

    /**
     * Each call runs the full lifecycle on a new MainActivity, so any startup dialogs are shown
     * again on every call.
     */
    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private String nextScreen() {
        return nextActivity().getComponent().getClassName();
    }

    @Test
    public void startShowsTheEntriesAndAnAcceptedDisclaimerIsNotShownAgain() {
        MainActivity home = start();
        // The application object must be the instance that AppController.getInstance() returns.
        assertSame(home.getApplication(), AppController.getInstance());
        for (TextView entry : new TextView[]{home.txtVideoSearching, home.txtVideoGallery, home.txtVideoStatus,
                home.txtImageStatus, home.txtHelp, home.txtRateUs, home.txtShareApp, home.txtMoreApp}) {
            assertTrue(entry.isShown());
        }
        assertEquals("WA Image Status", home.txtImageStatus.getText().toString());
        // Native slots: 2 is "NO"; 3 is "AppLovin", whose stand-in fails over to the StartApp Mrec.
        assertEquals(View.GONE, home.frmAds_2.getVisibility());
        assertEquals(View.VISIBLE, home.startAppMrec_3.getVisibility());

        // dialogWith returns null when no dialog holds that view id, which the later assertNull
        // relies on.
        Dialog disclaimer = dialogWith(R.id.btn_accept);
        disclaimer.findViewById(R.id.btn_accept).performClick();
        assertFalse(disclaimer.isShowing());
        // Accepting writes the String "true" under "agreement" in the "DataDetails" preferences.
        // The second start reads this and skips the disclaimer.
        assertEquals("true", app.getSharedPreferences("DataDetails", 0).getString("agreement", null));
        start();
        assertNull(dialogWith(R.id.btn_accept));
    }

    @Test
    public void noThanksStoresNothingSoTheDisclaimerReturns() {
        start();
        Dialog disclaimer = dialogWith(R.id.btn_no_thanks);
        disclaimer.findViewById(R.id.btn_no_thanks).performClick();
        assertFalse(disclaimer.isShowing());
        // "No thanks" closes the dialog without writing the key, so the next start shows the
        // disclaimer again.
        assertNull(app.getSharedPreferences("DataDetails", 0).getString("agreement", null));
        start();
        assertNotNull(dialogWith(R.id.btn_accept));
    }

    @Test
    public void offlineShowsTheSnackbarWhoseRetryLoadsTheBannerOnceOnline() {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // The current network info is kept so the connection can be restored before the retry.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity home = start();
        TextView message = home.coordinatorLayout.findViewById(R.id.snackbar_text);
        assertEquals(app.getString(R.string.no_internet_connection), message.getText().toString());
        // While offline, the banner area stays hidden.
        assertEquals(View.GONE, home.lytAdView3.getVisibility());

        // The connection is restored before the retry is tapped, so the retry sees a network. The
        // looper idle then lets the banner loading run.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        TextView retry = home.coordinatorLayout.findViewById(R.id.snackbar_action);
        assertEquals("RETRY", retry.getText().toString());
        retry.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The Unity banner stand-in fails, so the StartApp banner slot takes over.
        assertEquals(View.VISIBLE, home.lytAdView3.getVisibility());
        assertEquals(View.GONE, home.lytAdView1.getVisibility());
    }

    @Test
    public void aNewerAppVersionShowsTheUpdateDialogWhoseOkOpensTheStore() {
        // Version "4" produces no update dialog while "5" does.
        Utility.app_version = "4";
        start();
        assertNull(dialogWith(R.id.txt_ok));

        Utility.app_version = "5";
        start();
        Dialog update = dialogWith(R.id.txt_ok);
        String text = ((TextView) update.findViewById(R.id.txt_desc)).getText().toString();
        assertTrue(text, text.startsWith("Please Update this App"));
        // The update dialog hides its cancel button, so OK is the only way out, and OK opens the
        // Play Store page for this package.
        assertFalse(update.findViewById(R.id.txt_cancel).isShown());
        update.findViewById(R.id.txt_ok).performClick();
        Intent store = nextActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), store.getDataString());
    }

    @Test
    public void theNoticeDialogOpensItsLinkAndCancelCloses() {
        // The notice is shown with its HTML tags removed: "New <b>sites</b> added" becomes "New
        // sites added".
        Utility.notice_message = "New <b>sites</b> added";
        Utility.click_url = "https://example.org/news";
        start();
        Dialog notice = dialogWith(R.id.txt_ok);
        assertEquals("New sites added", ((TextView) notice.findViewById(R.id.txt_desc)).getText().toString());
        notice.findViewById(R.id.txt_ok).performClick();
        assertEquals("https://example.org/news", nextActivity().getDataString());
        // OK opens click_url but leaves the notice open. Only cancel closes it.
        assertTrue(notice.isShowing());
        assertTrue(notice.findViewById(R.id.txt_cancel).isShown());
        notice.findViewById(R.id.txt_cancel).performClick();
        assertFalse(notice.isShowing());
    }

    @Test
    public void entriesOpenTheirScreensWithTheStoragePermission() {
        MainActivity home = start();
        // With the permission granted, each entry starts its screen directly. nextScreen() takes
        // the next started activity in turn.
        home.txtVideoSearching.performClick();
        assertEquals(SearchingActivity.class.getName(), nextScreen());
        home.txtVideoGallery.performClick();
        assertEquals(GalleryActivity.class.getName(), nextScreen());
        home.txtVideoStatus.performClick();
        assertEquals(WAVideoActivity.class.getName(), nextScreen());
        home.txtImageStatus.performClick();
        assertEquals(WAImageActivity.class.getName(), nextScreen());
        home.txtHelp.performClick();
        assertEquals(HelpsActivity.class.getName(), nextScreen());
    }

    @Test
    public void withoutThePermissionAnEntryToastsThenOpensOnceGranted() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity home = start();
        // Intents started during startup are cleared, so the null check below concerns only the
        // tap.
        shadowOf(app).clearNextStartedActivities();
        home.txtImageStatus.performClick();
        assertEquals(app.getString(R.string.info_permission_denied), toast());
        assertNull(nextActivity());

        // The grant is delivered with request code 123, and the activity answers by opening the
        // screen of the entry that was tapped.
        home.onRequestPermissionsResult(123, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(WAImageActivity.class.getName(), nextScreen());
    }

    @Test
    public void rateMoreAppsAndShareSendTheirIntents() {
        MainActivity home = start();
        home.txtRateUs.performClick();
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), nextActivity().getDataString());
        home.txtMoreApp.performClick();
        Intent more = nextActivity();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        // More apps opens the developer page on the Play Store as a view intent.
        assertEquals("https://play.google.com/store/apps/developer?id=Sample+Apps", more.getDataString());
        home.txtShareApp.performClick();
        Intent chooser = nextActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Sharing wraps a send intent in a chooser, and its text begins with share_desc.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(app.getString(R.string.share_desc)));
    }

    @Test
    public void backShowsTheExitDialogWhoseExitFinishes() {
        MainActivity home = start();
        // response is set so the test can show that leaving through the exit dialog sets it back
        // to null.
        Utility.response = "{}";
        home.onBackPressed();
        // Back does not finish the activity by itself. It opens the exit dialog, whose share and
        // rate buttons start intents without closing the screen.
        assertFalse(home.isFinishing());
        Dialog exit = dialogWith(R.id.img_exit);
        // The rate dialog's ad area: ad_type_native "StartApp" means the Mrec.
        assertEquals(View.VISIBLE, exit.findViewById(R.id.startAppMrec).getVisibility());
        exit.findViewById(R.id.img_share).performClick();
        assertEquals(Intent.ACTION_CHOOSER, nextActivity().getAction());
        exit.findViewById(R.id.img_rate).performClick();
        assertEquals(Intent.ACTION_VIEW, nextActivity().getAction());
        exit.findViewById(R.id.img_exit).performClick();
        assertTrue(home.isFinishing());
        assertNull(Utility.response);
    }

    @Test
    public void aPacedClickStillEndsInTheActionWithEveryFullScreenNetwork() {
        // Both and Both_2 appear twice each, so each is run a second time with the state its first
        // run left. Each pass sets the counter one below first_view.
        Utility.is_full_ads_click_time = true;
        MainActivity home = start();
        for (String network : new String[]{"AppLovin", "UnityAds", "Both", "Both_2", "Both", "Both_2", "StartApp"}) {
            Utility.ad_type_full = network;
            Utility.cnt_click = Utility.first_view - 1;
            home.txtHelp.performClick();
            // The tap starts nothing right away. HelpsActivity opens only after the main looper is
            // idled, whatever the network.
            assertNull(network, nextActivity());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(network, HelpsActivity.class.getName(), nextScreen());
        }
    }
}
