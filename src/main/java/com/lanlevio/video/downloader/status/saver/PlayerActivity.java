/*
 * Plays a list of video paths from the launch intent in a VideoView, starting at the "position"
 * extra. The user moves through the list with the media controller's next and previous buttons,
 * and playback also advances when a video ends. viewGallery wires the controller and listeners
 * once; playVideo loads the path at current_position, sets the title and seeks once the video is
 * prepared. The playback time and the video index survive pausing and recreation: onPause keeps
 * the time, onSaveInstanceState stores both values, and onCreate and onRestoreInstanceState read
 * them back. Landscape opens fullscreen without the action bar, and Back in that state returns to
 * portrait instead of closing.
 */
package com.lanlevio.video.downloader.status.saver;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.lanlevio.video.downloader.status.saver.UtilsClass.Utility;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class PlayerActivity extends AppCompatActivity {
    private VideoView videoView;
    private MediaController mediaController;
    /**
     * True while the screen is in landscape fullscreen; onBackPressed uses it to choose between
     * leaving fullscreen and closing.
     */
    private boolean flag_orientation = false;
    public CoordinatorLayout coordinatorLayout;
    public ArrayList<String> video_path = new ArrayList<>();
    /**
     * Playback time in milliseconds waiting to be applied by the next prepared listener;
     * current_position below is the index into video_path.
     */
    private int position = 0;
    public int current_position = 0;

    private void findViews() {
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        videoView = findViewById(R.id.videoView);
    }

    /**
     * Only paths ending in ".mp4" are played, and the check is case-sensitive, so "clip.MP4"
     * leaves the view untouched. The null check on mediaController means the controller and
     * listeners are set up only on the first call.
     */
    private void viewGallery() {
        String item_path = video_path.get(current_position);

        if (item_path != null && !item_path.isEmpty()) {
            if (item_path.endsWith(".mp4")) {
                videoView.setVisibility(View.VISIBLE);
                if (mediaController == null) {
                    mediaController = new MediaController(this);
                    //Link media controller to the media player.
                    videoView.setMediaController(mediaController);
                    playVideo();

                    videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            // Advance to the next video when playback ends
                            if (current_position < video_path.size() - 1) {
                                current_position++;
                                playVideo();
                            }
                        }
                    });
                    // The first listener is "next" and the second is "previous". Both stop at the
                    // ends of the list: with 3 videos, next at index 2 and previous at index 0 do
                    // nothing.
                    mediaController.setPrevNextListeners(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (current_position < video_path.size() - 1) {
                                current_position++;
                                playVideo();
                            }
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (current_position > 0) {
                                current_position--;
                                playVideo();
                            }
                        }
                    });

                    // Keeps the controls on screen for 10000 ms.
                    mediaController.show(10000);

                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back in landscape forces portrait, then 100 ms later allows any sensor orientation
        // again, so the user can still rotate afterwards. It also leaves fullscreen and shows the
        // action bar.
        if (flag_orientation) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                }
            }, 100);

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            if (getSupportActionBar() != null) {
                getSupportActionBar().show();
            }

            flag_orientation = false;
        } else {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        findViews();

        // The interstitial is requested only while Utility.is_video_player_time_open is true.
        if (Utility.is_video_player_time_open) {
            Utility.viewInterstitialAds(PlayerActivity.this);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.gallery));
        }

        if (getIntent() != null) {
            // Integer.parseInt throws NumberFormatException when the extra is missing or not a
            // number.
            current_position = Integer.parseInt(getIntent().getStringExtra("position"));
            // After a restart, the video shown then is played again, not the one first opened.
            if (savedInstanceState != null) {
                current_position = savedInstanceState.getInt("CurrentVideo", current_position);
            }
            video_path = getIntent().getStringArrayListExtra("video_path");
            // The list must be read before this call, because viewGallery looks up
            // current_position in it.
            viewGallery();
        }

        // Checked on each creation, so the orientation at start decides between fullscreen with a
        // hidden action bar and a normal window with the action bar shown.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            flag_orientation = false;
            if (getSupportActionBar() != null) {
                getSupportActionBar().show();
            }
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            flag_orientation = true;
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        if (videoView != null) {
            // The place is read while the player still holds it; stopPlayback releases it.
            position = videoView.getCurrentPosition();
            videoView.stopPlayback();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Opens the video again after onPause released it; the prepared listener seeks to the
        // place kept there.
        videoView.resume();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Seeks at once with the saved time. The value also stays in position, so the next
        // prepared listener seeks there again.
        position = savedInstanceState.getInt("CurrentPosition");
        videoView.seekTo(position);
    }

    @Override
    public void onSaveInstanceState(@NotNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The place kept in onPause, in milliseconds, the unit seekTo expects on restore. The
        // player is already released here when the state is saved after onStop.
        outState.putInt("CurrentPosition", position);
        outState.putInt("CurrentVideo", current_position);
        videoView.pause();
    }

    /**
     * Each call replaces the prepared listener, so only the video loaded last reacts when it
     * becomes ready. The title is the file name after the last '/', and it is skipped when that
     * name is empty.
     */
    public void playVideo() {
        String item_path = video_path.get(current_position);
        String item_name = item_path.substring(item_path.lastIndexOf("/") + 1);
        if (getSupportActionBar() != null && !item_name.isEmpty()) {
            getSupportActionBar().setTitle(item_name);
        }

        // Any exception from setVideoPath is only printed, and the method carries on to request
        // focus.
        try {
            videoView.setVideoPath(item_path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        videoView.requestFocus();

        // Seek to the saved position once prepared; autoplay only from the start
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // position is in milliseconds: the place restored from saved state or kept at a
                // pause, else 0. It belongs to this video alone, so it is used once and the next
                // video starts from 0.
                videoView.seekTo(position);
                if (position == 0) {
                    videoView.start();
                }
                position = 0;

                mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

                    }
                });
            }
        });

    }
}
