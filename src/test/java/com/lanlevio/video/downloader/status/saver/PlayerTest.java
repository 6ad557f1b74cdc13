/*
 * Drives PlayerActivity under Robolectric to check which video it plays and titles, how the media
 * controller's next and previous buttons and playback completion move through a three-path list,
 * how the current video and its place survive a recreate and a pause, and how landscape and back
 * behave. Each test starts the activity through player(), reads the requested path with playing()
 * from the VideoView shadow, and taps controller buttons with press(), which reaches their private
 * listeners by reflection.
 */
package com.lanlevio.video.downloader.status.saver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

public class PlayerTest extends AppTestSupport {
    /**
     * Three paths give index 1 a neighbour on each side, so both ends are reachable with two
     * presses from the middle.
     */
    private static final ArrayList<String> VIDEOS = new ArrayList<>(Arrays.asList("/v/a.mp4", "/v/b.mp4", "/v/c.mp4"));

    private ActivityController<PlayerActivity> player(int position) {
        // The start index travels as its decimal String, so player(1) sends "1" under "position"
        // beside the path list under "video_path".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putStringArrayListExtra("video_path", VIDEOS)
                .putExtra("position", String.valueOf(position));
        // setup() runs create, start and resume, so the first video is already chosen when a test
        // reads it.
        return Robolectric.buildActivity(PlayerActivity.class, intent).setup();
    }

    private static String playing(PlayerActivity player) {
        // The shadow keeps the path last handed to setVideoPath, so this reports what the activity
        // asked to play, not what was decoded.
        return shadowOf((VideoView) player.findViewById(R.id.videoView)).getVideoPath();
    }

    private static void press(PlayerActivity player, String listener) {
        // Calling onClick(null) on the listener field runs the same handler a tap on that button
        // would; renaming the activity field "mediaController" breaks every press.
        MediaController controller = ReflectionHelpers.getField(player, "mediaController");
        ((View.OnClickListener) ReflectionHelpers.getField(controller, listener)).onClick(null);
    }

    @Test
    public void playsTheGivenVideoWithItsNameAndNextAndPreviousStopAtTheEnds() {
        PlayerActivity player = player(1).get();
        // Index 1 selects /v/b.mp4, and the title is the file name without its folder.
        assertEquals("/v/b.mp4", playing(player));
        assertEquals("b.mp4", player.getSupportActionBar().getTitle().toString());

        press(player, "mNextListener");
        assertEquals("/v/c.mp4", playing(player));
        // A second next at the last index leaves c.mp4 playing, and completion there does not move
        // on either.
        press(player, "mNextListener");
        shadowOf((VideoView) player.findViewById(R.id.videoView)).getOnCompletionListener().onCompletion(null);
        assertEquals("/v/c.mp4", playing(player));
        assertEquals("c.mp4", player.getSupportActionBar().getTitle().toString());

        press(player, "mPrevListener");
        press(player, "mPrevListener");
        // Three presses from index 2 go to 1, 0 and then stay at 0, checking the lower bound.
        press(player, "mPrevListener");
        assertEquals("/v/a.mp4", playing(player));
        shadowOf((VideoView) player.findViewById(R.id.videoView)).getOnCompletionListener().onCompletion(null);
        // Completion at index 0 moves to index 1, so completion advances whenever a next video
        // exists.
        assertEquals("/v/b.mp4", playing(player));
    }

    /**
     * Fires the prepared callback as if loading finished; the asserts after each call check where
     * the activity's handling left the position and play state.
     */
    private static void prepared(VideoView view) {
        shadowOf(view).getOnPreparedListener().onPrepared(new MediaPlayer());
    }

    @Test
    public void theVideoAndThePlaceInItAreKeptAcrossARestartAndAPause() {
        ActivityController<PlayerActivity> controller = player(0);
        press(controller.get(), "mNextListener");
        ((VideoView) controller.get().findViewById(R.id.videoView)).seekTo(5000);
        // recreate() goes through saved instance state; the asserts show both the path /v/b.mp4
        // and 5000 ms come back.
        controller.recreate();
        PlayerActivity player = controller.get();
        VideoView restored = player.findViewById(R.id.videoView);
        assertEquals("/v/b.mp4", playing(player));
        assertEquals(5000, restored.getCurrentPosition());

        controller.pause().resume();
        assertEquals(ShadowVideoView.RESUME, shadowOf(restored).getCurrentVideoState());
        prepared(restored);
        assertEquals(5000, restored.getCurrentPosition());
        // The kept place belongs to that video alone: the next one starts from its beginning.
        press(player, "mNextListener");
        prepared(restored);
        assertEquals(0, restored.getCurrentPosition());
        assertTrue(restored.isPlaying());
    }

    @Test
    public void landscapeIsFullScreenAndBackReturnsToPortraitBeforeLeaving() {
        RuntimeEnvironment.setQualifiers("+land");
        PlayerActivity player = player(0).get();
        assertTrue((player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertFalse(player.getSupportActionBar().isShowing());

        player.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
        assertTrue(player.getSupportActionBar().isShowing());
        assertFalse(player.isFinishing());
        player.onBackPressed();
        assertTrue(player.isFinishing());
    }
}
