/*
 * Robolectric tests for the gallery screen that lists the .mp4 files in Utility.folder_path. Each
 * test writes files there, then open() builds GalleryActivity and waits for its adapter. row()
 * lays the list out before asking for a view holder, and menu() opens a row's popup and fires one
 * item. Together they check newest-first order, the empty state, sharing and deleting, and that a
 * tap opens PlayerActivity with the list and position.
 */
package com.lanlevio.video.downloader.status.saver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.PopupMenu;

import com.lanlevio.video.downloader.status.saver.UtilsClass.Utility;
import com.lanlevio.video.downloader.status.saver.adapter.GalleryListAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.util.Arrays;

public class GalleryTest extends AppTestSupport {

    /**
     * Building with setup() runs the lifecycle up to resume, but the adapter is awaited separately
     * so that no assertion reads the list before recyclerViewAdapter is assigned.
     */
    private GalleryActivity open() throws InterruptedException {
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        waitFor(() -> gallery.recyclerViewAdapter != null);
        return gallery;
    }

    private static GalleryListAdapter.ViewHolder row(GalleryActivity gallery, int position) {
        // findViewHolderForAdapterPosition returns null for positions that have not been laid out,
        // so the list is measured and laid out first.
        ListRows.layOut(gallery.recyclerView);
        return (GalleryListAdapter.ViewHolder) gallery.recyclerView.findViewHolderForAdapterPosition(position);
    }

    private static void menu(GalleryListAdapter.ViewHolder row, int item) {
        row.imgMenu.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The download entry must be hidden in the gallery's popup. The item is then fired through
        // the shadow's listener rather than a click on the popup.
        assertFalse(popup.getMenu().findItem(R.id.action_download).isVisible());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    @Test
    public void listsTheMp4FilesNewestFirstAndATapOpensThePlayerAfterTheAdFallbacks() throws Exception {
        // The long values set the order: recent (2000000) must come before old (1000000). The
        // upper-case "recent.MP4" is still listed and "notes.txt" is left out, so the extension
        // match ignores case and rejects other types.
        File old = file(Utility.folder_path, "old.mp4", 1000000L, new byte[10]);
        File recent = file(Utility.folder_path, "recent.MP4", 2000000L, new byte[10]);
        file(Utility.folder_path, "notes.txt", 3000000L, new byte[10]);
        GalleryActivity gallery = open();
        assertEquals(Arrays.asList(recent.getPath(), old.getPath()), gallery.dataListVideo);
        assertEquals(View.VISIBLE, gallery.recyclerView.getVisibility());
        assertEquals(View.GONE, gallery.lytDataNotFound.getVisibility());

        // Setting the counter one below first_view makes this tap the counted click. Idling the
        // main looper lets the queued work finish before the player intent is read.
        Utility.cnt_click = Utility.first_view - 1;
        row(gallery, 1).imgVideoThumb.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent play = nextActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        // The position travels as the String "1", not an int, and row 1 is old.mp4.
        assertEquals("1", play.getStringExtra("position"));
        assertEquals(gallery.dataListVideo, play.getStringArrayListExtra("video_path"));
    }

    @Test
    public void anEmptyFolderShowsTheEmptyStateWhoseLinkOpensHelp() throws Exception {
        GalleryActivity gallery = open();
        assertEquals(View.GONE, gallery.recyclerView.getVisibility());
        assertEquals(View.VISIBLE, gallery.lytDataNotFound.getVisibility());
        // gallery_native "AppLovin": the native stand-in fails and the StartApp Mrec shows instead.
        assertEquals(View.VISIBLE, gallery.startAppMrec.getVisibility());
        gallery.txtHowToDownload.performClick();
        assertEquals(HelpsActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void shareSendsTheFileAndDeleteRemovesItAfterTheConfirmation() throws Exception {
        File clip = file(Utility.folder_path, "clip.mp4", 1000000L, new byte[10]);
        File other = file(Utility.folder_path, "other.mp4", 2000000L, new byte[10]);
        GalleryActivity gallery = open();

        // With newest first, row 1 is clip (1000000) and row 0 is other (2000000).
        menu(row(gallery, 1), R.id.action_share);
        Intent share = nextActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(clip), share.getParcelableExtra(Intent.EXTRA_STREAM));

        menu(row(gallery, 0), R.id.action_delete);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The file is removed only after the positive button. The looper idle lets the list
        // refresh before its count is checked.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(other.exists());
        // The count drops from 2 to 1, and the remaining row 0 is now clip, which the tap below
        // opens.
        assertEquals(1, gallery.recyclerViewAdapter.getItemCount());
        assertTrue(clip.exists());
        row(gallery, 0).imgVideoThumb.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(clip.getPath(), openedFile(nextActivity(), "video_path"));
    }
}
