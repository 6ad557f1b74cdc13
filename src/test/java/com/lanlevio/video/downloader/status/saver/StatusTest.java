/*
 * Exercises the video and image status screens under Robolectric: files are written into
 * Utility.folder_status_path, a screen is built, and the tests read each page's list, tap row
 * thumbnails and popup-menu items, and check files in Utility.folder_saved_path, toasts and
 * started intents. Each screen's ViewPager holds the status page at index 0 and the saved page at
 * index 1, fetched with getFragment_Status. Lists are read only after settle() and a waitFor on
 * recyclerViewAdapter, and rows only after ListRows.layOut, since a list's rows cannot be found
 * before layout.
 */
package com.lanlevio.video.downloader.status.saver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupMenu;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lanlevio.video.downloader.status.saver.UtilsClass.Utility;
import com.lanlevio.video.downloader.status.saver.adapter.VideoListAdapter;
import com.lanlevio.video.downloader.status.saver.fragment.Image_SubFragment;
import com.lanlevio.video.downloader.status.saver.fragment.Video_SubFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** WA Video Status and WA Image Status: the Status and Saved tabs over the WhatsApp folders. */
public class StatusTest extends AppTestSupport {

    private static void settle() {
        // Moves the main looper clock forward 300 ms, so tasks posted with delays up to that long
        // also run; a bare idle() runs only tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static RecyclerView list(Fragment page) {
        return page.getView().findViewById(R.id.my_recycler_view);
    }

    private static VideoListAdapter.ViewHolder row(Fragment page, int position) {
        // findViewHolderForAdapterPosition returns null for a position with no bound view, so the
        // list is laid out before each lookup.
        ListRows.layOut(list(page));
        return (VideoListAdapter.ViewHolder) list(page).findViewHolderForAdapterPosition(position);
    }

    private static void menu(Fragment page, int position, int item) {
        // The menu is never shown: the latest PopupMenu's item listener is called directly with
        // the item of the given id.
        row(page, position).imgMenu.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling after the positive click lets work posted from it run before the test checks
        // files and item counts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void videoStatusesAreListedNewestFirstSavedOnceAndDeletedFromSaved() throws Exception {
        File old = file(Utility.folder_status_path, "old.mp4", 1000000L, new byte[10]);
        // The file given 2000000L is expected ahead of the one given 1000000L; photo.jpg, with the
        // largest value, must not appear in the video list at all.
        File recent = file(Utility.folder_status_path, "recent.mp4", 2000000L, new byte[10]);
        file(Utility.folder_status_path, "photo.jpg", 3000000L, new byte[10]);
        WAVideoActivity screen = Robolectric.buildActivity(WAVideoActivity.class).setup().get();
        settle();
        Video_SubFragment status = screen.getFragment_Status(0);
        waitFor(() -> status.recyclerViewAdapter != null);
        assertEquals(Arrays.asList(recent.getPath(), old.getPath()), status.dataListVideo);

        menu(status, 0, R.id.action_download);
        File saved = new File(Utility.folder_saved_path, "recent.mp4");
        assertTrue(saved.exists());
        // Saving the same row again leaves the single copy and shows "File already saved"; saving
        // row 1 next gives the saved page two entries.
        menu(status, 0, R.id.action_download);
        assertEquals("File already saved", toast());
        menu(status, 1, R.id.action_download);

        screen.mViewPagerStatus.setCurrentItem(1);
        Video_SubFragment savedTab = screen.getFragment_Status(1);
        waitFor(() -> savedTab.recyclerViewAdapter != null);
        List<String> savedList = savedTab.dataListVideo;
        assertEquals(2, savedList.size());
        assertTrue(savedList.contains(saved.getPath()));
        // The saved page's order is not asserted, so its two paths are taken as listed and used to
        // check which file plays and which is deleted.
        String first = savedList.get(0);
        String second = savedList.get(1);
        row(savedTab, 0).imgVideoThumb.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent play = nextActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(first, openedFile(play, "video_path"));
        // Deleting saved row 0 removes only that copy: the status original stays, and row 0 then
        // opens the other saved file.
        menu(savedTab, 0, R.id.action_delete);
        confirm();
        assertFalse(new File(first).exists());
        assertEquals(1, savedTab.recyclerViewAdapter.getItemCount());
        assertTrue(recent.exists());
        row(savedTab, 0).imgVideoThumb.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(second, openedFile(nextActivity(), "video_path"));
    }

    @Test
    public void aRestartedScreenListsBothTabsAgainAndAStatusGoneBeforeItsSaveIsNotSaved() throws Exception {
        File clip = file(Utility.folder_status_path, "clip.mp4", 1000000L, new byte[10]);
        ActivityController<WAVideoActivity> controller = Robolectric.buildActivity(WAVideoActivity.class).setup();
        settle();
        // A second settle() after recreate gives the rebuilt screen time to load; its progress
        // dialog must be gone and both pages listed again.
        controller.recreate();
        settle();
        WAVideoActivity screen = controller.get();
        assertFalse(screen.mProgressDialog.isShowing());
        Video_SubFragment status = screen.getFragment_Status(0);
        waitFor(() -> status.recyclerViewAdapter != null);
        assertEquals(Collections.singletonList(clip.getPath()), status.dataListVideo);
        screen.mViewPagerStatus.setCurrentItem(1);
        Video_SubFragment savedTab = screen.getFragment_Status(1);
        waitFor(() -> savedTab.recyclerViewAdapter != null);
        assertTrue(savedTab.dataListVideo.isEmpty());

        // The row still shows clip.mp4, but its source is deleted first, so the save must create
        // nothing and show the download_failure string.
        assertTrue(clip.delete());
        menu(status, 0, R.id.action_download);
        assertFalse(new File(Utility.folder_saved_path, "clip.mp4").exists());
        assertEquals(app.getString(R.string.download_failure), toast());
    }

    @Test
    public void withoutAStatusFolderTheIntroShowsAndItsLinkSaysWhatsAppIsMissing() throws Exception {
        // No status files are written here, so both screens show the intro layout; on the video
        // page its link shows "App not installed".
        WAVideoActivity videos = Robolectric.buildActivity(WAVideoActivity.class).setup().get();
        settle();
        Video_SubFragment page = videos.getFragment_Status(0);
        waitFor(() -> page.recyclerViewAdapter != null);
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.lyt_intro).getVisibility());
        page.txtWhatsApp.performClick();
        assertEquals("App not installed", toast());

        WAImageActivity images = Robolectric.buildActivity(WAImageActivity.class).setup().get();
        settle();
        Image_SubFragment imagePage = images.getFragment_Status(0);
        waitFor(() -> imagePage.recyclerViewAdapter != null);
        assertEquals(View.VISIBLE, imagePage.getView().findViewById(R.id.lyt_intro).getVisibility());
        // With no images the list itself is hidden, not just empty.
        assertEquals(View.GONE, list(imagePage).getVisibility());
    }

    @Test
    public void imageStatusesAreListedSavedOnceDeletedAndOpenTheViewer() throws Exception {
        File old = file(Utility.folder_status_path, "old.png", 1000000L, new byte[10]);
        File recent = file(Utility.folder_status_path, "recent.jpg", 2000000L, new byte[10]);
        // The image page keeps .png and .jpg files and leaves out clip.mp4 even though it has the
        // largest value.
        file(Utility.folder_status_path, "clip.mp4", 3000000L, new byte[10]);
        WAImageActivity screen = Robolectric.buildActivity(WAImageActivity.class).setup().get();
        settle();
        assertEquals(app.getString(R.string.wa_image_status), screen.getSupportActionBar().getTitle().toString());
        Image_SubFragment status = screen.getFragment_Status(0);
        waitFor(() -> status.recyclerViewAdapter != null);
        List<String> listed = Arrays.asList(recent.getPath(), old.getPath());
        assertEquals(listed, status.dataListImage);

        // Tapping row 1 opens ImageGalleryActivity with the whole list and the index as the String
        // "1", matching how the player receives its start index.
        row(status, 1).imgVideoThumb.performClick();
        Intent view = nextActivity();
        assertEquals(ImageGalleryActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(listed, view.getStringArrayListExtra("image_path"));
        assertEquals("1", view.getStringExtra("position"));

        menu(status, 1, R.id.action_download);
        File saved = new File(Utility.folder_saved_path, "old.png");
        assertTrue(saved.exists());
        menu(status, 1, R.id.action_download);
        assertEquals("File already saved", toast());
        menu(status, 0, R.id.action_download);

        screen.mViewPagerStatus.setCurrentItem(1);
        Image_SubFragment savedTab = screen.getFragment_Status(1);
        waitFor(() -> savedTab.recyclerViewAdapter != null);
        List<String> savedList = savedTab.dataListImage;
        assertEquals(2, savedList.size());
        assertTrue(savedList.contains(saved.getPath()));
        String first = savedList.get(0);
        String second = savedList.get(1);
        // Delete and reopen follow the video test: the first saved copy goes, one row remains, and
        // that row opens the second path.
        menu(savedTab, 0, R.id.action_delete);
        confirm();
        assertFalse(new File(first).exists());
        assertEquals(1, savedTab.recyclerViewAdapter.getItemCount());
        row(savedTab, 0).imgVideoThumb.performClick();
        assertEquals(second, openedFile(nextActivity(), "image_path"));
        // Switching pages and deleting from the saved page leaves the status page's adapter in
        // place.
        assertNotNull(status.recyclerViewAdapter);
    }
}
