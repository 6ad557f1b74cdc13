/*
 * Shows the saved .mp4 files from Utility.folder_path in a two-column grid, newest first. onCreate
 * binds the views, then checks connectivity to either load banner and interstitial ads or show a
 * retry snackbar. If the storage permission check passes, it starts SavedVideoData, which shows a
 * progress dialog, scans the folder off the main thread into dataListVideo and video_path, and
 * then builds the adapter. When no video is found, an empty-state view is shown, and
 * Utility.gallery_native chooses what fills frmAds: an AppLovin native ad, a remote image ad, a
 * StartApp MREC, or nothing. onDestroy releases the native ad objects.
 */
package com.lanlevio.video.downloader.status.saver;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlevio.video.downloader.status.saver.UtilsClass.Utility;
import com.lanlevio.video.downloader.status.saver.adapter.GalleryListAdapter;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.safedk.android.utils.Logger;
import com.startapp.sdk.ads.banner.Mrec;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class GalleryActivity extends AppCompatActivity {
    public CoordinatorLayout coordinatorLayout;
    /**
     * Filled by getAllShownVideos on the background thread and read in onPostExecute to choose
     * between the grid and the empty state. It stays null until the scan has run.
     */
    public List<String> dataListVideo;
    public FrameLayout frmAds;
    public ImageView imgNative;
    public LinearLayout lytAdView1;
    public LinearLayout lytAdView2;
    public LinearLayout lytAdView3;
    public LinearLayout lytAdView4;
    public LinearLayout lytAdView5;
    public LinearLayout lytDataNotFound;
    public MaxAdView maxMrecAds;
    public MaxAd nativeAd;
    public MaxNativeAdLoader nativeAdLoader;
    public RecyclerView recyclerView;
    public GalleryListAdapter recyclerViewAdapter;
    public Mrec startAppMrec;
    public TextView txtDataNotFound;
    public TextView txtHowToDownload;
    /**
     * getAllShownVideos replaces this list rather than clearing it, so the adapter gets whichever
     * list exists when onPostExecute runs.
     */
    public ArrayList<String> video_path = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        // Must run before InternetConnection, because the offline snackbar is anchored to
        // coordinatorLayout.
        findViews();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.gallery));
        }
        // Installs a VM policy with no detections enabled, which replaces the previous one. Checks
        // such as file URI exposure therefore no longer apply to later intents.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        InternetConnection();
        // Without permission, only a toast is shown. No scan runs and the grid is never given an
        // adapter.
        if (Utility.checkPermission(this)) {
            new SavedVideoData(this).execute();
        } else {
            Toast.makeText(getApplicationContext(), "Please all read file permission", Toast.LENGTH_LONG).show();
        }
    }

    private void findViews() {
        this.coordinatorLayout = findViewById(R.id.coordinatorLayout);
        this.recyclerView = findViewById(R.id.my_recycler_view);
        this.lytDataNotFound = findViewById(R.id.lyt_data_not_found);
        this.txtDataNotFound = findViewById(R.id.txt_data_not_found);
        this.txtHowToDownload = findViewById(R.id.txt_how_to_download);
        this.lytAdView1 = findViewById(R.id.lyt_ad_view_1);
        this.lytAdView2 = findViewById(R.id.lyt_ad_view_2);
        this.lytAdView3 = findViewById(R.id.lyt_ad_view_3);
        this.lytAdView4 = findViewById(R.id.lyt_ad_view_4);
        this.lytAdView5 = findViewById(R.id.lyt_ad_view_5);
        this.frmAds = findViewById(R.id.frm_ads);
        this.maxMrecAds = findViewById(R.id.max_mrec_ads);
        this.startAppMrec = findViewById(R.id.startAppMrec);
        this.imgNative = findViewById(R.id.img_native);
        this.txtHowToDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                safedk_Activity_startActivity(GalleryActivity.this, new Intent(GalleryActivity.this, HelpsActivity.class));
            }
        });
    }

    /**
     * When offline, this shows an indefinite snackbar whose RETRY action runs this check
     * again. Banner ads load only once connected. The interstitial is skipped while
     * is_full_ads_click_time is set.
     */
    public void InternetConnection() {
        // The offline branch returns early, so no ad is requested until a retry finds a
        // connection.
        if (!Utility.isNetworkConnected(this)) {
            Snackbar snackbar = Snackbar.make(this.coordinatorLayout, getResources().getString(R.string.no_internet_connection), Snackbar.LENGTH_INDEFINITE).setAction("RETRY", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A retry re-runs the whole check, so if the device is still offline a new
                    // snackbar replaces the dismissed one.
                    GalleryActivity.this.InternetConnection();
                }
            });
            snackbar.getView().setBackgroundColor(getResources().getColor(R.color.snack_light_red));
            snackbar.show();
            snackbar.setActionTextColor(Color.YELLOW);
            ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
            return;
        }
        Utility.viewBannerAds(this, this.lytAdView1, this.lytAdView2, this.lytAdView3, this.lytAdView4, this.lytAdView5);
        // The interstitial is requested only after the banner slots have been handed to Utility.
        if (!Utility.is_full_ads_click_time) {
            Utility.viewInterstitialAds(this);
        }
    }

    /**
     * As an inner class, the task reads and writes GalleryActivity's fields directly. The dialog
     * lives from onPreExecute to onPostExecute, both on the main thread.
     */
    public class SavedVideoData extends AsyncTask<Void, Void, ArrayList<String>> {
        @SuppressLint({"StaticFieldLeak"})
        public Activity appContext;
        public ProgressDialog pDialog;

        public SavedVideoData(Activity c) {
            this.appContext = c;
        }

        @Override
        public void onPreExecute() {
            this.pDialog = new ProgressDialog(this.appContext);
            this.pDialog.setMessage("Please Wait...");
            this.pDialog.show();
        }

        @Override
        public ArrayList<String> doInBackground(Void... voids) {
            // Runs off the main thread and writes dataListVideo and video_path as a side effect.
            // onPostExecute can read them because AsyncTask delivers the result only after this
            // returns.
            return GalleryActivity.this.getAllShownVideos();
        }

        @Override
        public void onPostExecute(ArrayList<String> videoList) {
            GalleryActivity.this.recyclerView.setLayoutManager(new GridLayoutManager(GalleryActivity.this, 2));
            // videoList is null when the folder cannot be listed, and the adapter receives it as
            // is, together with video_path.
            GalleryActivity.this.recyclerViewAdapter = new GalleryListAdapter(GalleryActivity.this, videoList, GalleryActivity.this.video_path);
            GalleryActivity.this.recyclerView.setAdapter(GalleryActivity.this.recyclerViewAdapter);
            // The decision uses the field, not videoList. getAllShownVideos assigns an empty list
            // before it can return null, so a missing folder gives size 0 and leads to the empty
            // state.
            if (GalleryActivity.this.dataListVideo == null || GalleryActivity.this.dataListVideo.size() <= 0) {
                GalleryActivity.this.recyclerView.setVisibility(View.GONE);
                GalleryActivity.this.lytDataNotFound.setVisibility(View.VISIBLE);
                GalleryActivity.this.txtDataNotFound.setVisibility(View.VISIBLE);
                if (Utility.gallery_native != null && !Utility.gallery_native.isEmpty()) {
                    // "NO" hides the ad frame, "AppLovin" loads a native ad, and "PersonalAds"
                    // shows the remote image. Any other non-empty value shows the StartApp MREC,
                    // and a null or empty value hides the frame.
                    switch (Utility.gallery_native) {
                        case "NO":
                            GalleryActivity.this.frmAds.setVisibility(View.GONE);
                            break;
                        case "AppLovin":
                            GalleryActivity.this.frmAds.setVisibility(View.VISIBLE);
                            GalleryActivity.this.maxMrecAds.setVisibility(View.GONE);
                            GalleryActivity.this.startAppMrec.setVisibility(View.GONE);
                            GalleryActivity.this.imgNative.setVisibility(View.GONE);
                            // The native view is placed into native_ad_layout. If loading fails,
                            // the listener switches to the image ad or the MREC instead.
                            GalleryActivity.this.loadAppLovinNativeAds_1();
                            break;
                        case "PersonalAds":
                            GalleryActivity.this.frmAds.setVisibility(View.VISIBLE);
                            GalleryActivity.this.maxMrecAds.setVisibility(View.GONE);
                            GalleryActivity.this.startAppMrec.setVisibility(View.GONE);
                            GalleryActivity.this.imgNative.setVisibility(View.VISIBLE);
                            GalleryActivity.this.personalNativeAds(GalleryActivity.this.frmAds, GalleryActivity.this.imgNative);
                            break;
                        default:
                            GalleryActivity.this.frmAds.setVisibility(View.VISIBLE);
                            GalleryActivity.this.maxMrecAds.setVisibility(View.GONE);
                            GalleryActivity.this.startAppMrec.setVisibility(View.VISIBLE);
                            GalleryActivity.this.imgNative.setVisibility(View.GONE);
                            break;
                    }
                } else {
                    GalleryActivity.this.frmAds.setVisibility(View.GONE);
                }
            } else {
                GalleryActivity.this.recyclerView.setVisibility(View.VISIBLE);
                GalleryActivity.this.lytDataNotFound.setVisibility(View.GONE);
                GalleryActivity.this.txtDataNotFound.setVisibility(View.GONE);
            }
            // Nulling the reference after dismissing means a later call cannot dismiss the dialog
            // twice.
            if (this.pDialog != null) {
                this.pDialog.dismiss();
                this.pDialog = null;
            }
        }
    }

    /**
     * Returns null when listFiles() returns null, which happens for a missing path, a path that is
     * not a directory, or an I/O error. Only names ending exactly in ".mp4" or ".MP4" are kept, so
     * "clip.Mp4" is skipped.
     */
    private ArrayList<String> getAllShownVideos() {
        this.dataListVideo = new ArrayList<>();
        this.video_path = new ArrayList<>();
        File file1 = new File(Utility.folder_path);
        File[] files = file1.listFiles();
        if (files == null) {
            return null;
        }
        // Sorting before filtering keeps both lists in the same newest-first order.
        Arrays.sort(files, new Sorting());
        for (int i = 0; i < files.length; i++) {
            if (files[i].getName().endsWith(".mp4") || files[i].getName().endsWith(".MP4")) {
                this.dataListVideo.add(files[i].getPath());
                this.video_path.add(files[i].getPath());
            }
        }
        return (ArrayList<String>) this.dataListVideo;
    }

    // Orders files newest first.
    public static class Sorting implements Comparator<File> {
        @Override
        public int compare(File first, File second) {
            // The arguments are swapped for descending order. If second was modified at 2000 and
            // first at 1000, the result is positive, so first sorts after second. Long.compare
            // avoids the overflow a subtraction could cause.
            return Long.compare(second.lastModified(), first.lastModified());
        }
    }

    public void loadAppLovinNativeAds_1() {
        FrameLayout nativeAdContainer = findViewById(R.id.native_ad_layout);
        // A new loader is created on every call and stored in a field, so onDestroy can release
        // it.
        this.nativeAdLoader = new MaxNativeAdLoader(Utility.max_native, this);
        this.nativeAdLoader.setNativeAdListener(new MaxNativeAdListener() {
            @Override
            public void onNativeAdLoaded(MaxNativeAdView nativeAdView, MaxAd ad) {
                // The previous ad is destroyed before the new one is kept, so at most one loaded
                // ad is held at a time.
                if (GalleryActivity.this.nativeAd != null) {
                    GalleryActivity.this.nativeAdLoader.destroy(GalleryActivity.this.nativeAd);
                }
                GalleryActivity.this.nativeAd = ad;
                // Clearing the container first leaves only the newest ad view on screen.
                nativeAdContainer.removeAllViews();
                nativeAdContainer.addView(nativeAdView);
            }

            @Override
            public void onNativeAdLoadFailed(String adUnitId, MaxError error) {
                // The fallback is chosen by Utility.ad_type_native_option, which must be non-null
                // here. "PersonalAds" in any letter case gives the image ad, and any other value
                // shows the StartApp MREC.
                if (Utility.ad_type_native_option.equalsIgnoreCase("PersonalAds")) {
                    GalleryActivity.this.frmAds.setVisibility(View.VISIBLE);
                    GalleryActivity.this.maxMrecAds.setVisibility(View.GONE);
                    GalleryActivity.this.startAppMrec.setVisibility(View.GONE);
                    GalleryActivity.this.imgNative.setVisibility(View.VISIBLE);
                    GalleryActivity.this.personalNativeAds(GalleryActivity.this.frmAds, GalleryActivity.this.imgNative);
                    return;
                }
                GalleryActivity.this.frmAds.setVisibility(View.VISIBLE);
                GalleryActivity.this.maxMrecAds.setVisibility(View.GONE);
                GalleryActivity.this.startAppMrec.setVisibility(View.VISIBLE);
                GalleryActivity.this.imgNative.setVisibility(View.GONE);
            }

            @Override
            public void onNativeAdClicked(MaxAd ad) {
            }
        });
        this.nativeAdLoader.loadAd();
    }

    @Override
    public void onDestroy() {
        // Releases the native ad and the loader that loadAppLovinNativeAds_1 made.
        if (this.nativeAdLoader != null) {
            // The loaded ad is destroyed through the loader before the loader itself is destroyed.
            if (this.nativeAd != null) {
                this.nativeAdLoader.destroy(this.nativeAd);
            }
            this.nativeAdLoader.destroy();
        }
        super.onDestroy();
    }

    private void personalNativeAds(FrameLayout frmAds, ImageView nativeImgAds) {
        // With no image URL the frame is hidden and no click handler is attached.
        if (Utility.img_url_native == null || Utility.img_url_native.isEmpty()) {
            frmAds.setVisibility(View.GONE);
            return;
        }
        frmAds.setVisibility(View.VISIBLE);
        nativeImgAds.setVisibility(View.VISIBLE);
        // Glide.with(this) ties the image request to this activity's lifecycle.
        Glide.with(this).load(Utility.img_url_native).into(nativeImgAds);
        nativeImgAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing click URL makes the tap do nothing instead of building an empty URI.
                if (Utility.img_url_native_click == null || Utility.img_url_native_click.isEmpty()) {
                    return;
                }
                Uri uri = Uri.parse(Utility.img_url_native_click);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    safedk_Activity_startActivity(GalleryActivity.this, intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(GalleryActivity.this, "Unable to find market app", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled in onCreate. Finishing the activity returns to
        // the previous screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Instrumented wrapper around Activity.startActivity that ignores a null intent.
    public static void safedk_Activity_startActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

}
