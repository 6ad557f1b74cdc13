/*
 * Shows the help screen and fills its ad slots once a network check passes. onCreate binds every
 * view and then calls InternetConnection. When offline, that method shows a snackbar whose RETRY
 * action runs the same check again. When online, it hands the five banner containers to Utility,
 * may request an interstitial, and uses Utility.help_native to choose what fills the frmAds frame.
 * The "AppLovin" choice loads a native ad through loadAppLovinNativeAds_1; if that load fails, the
 * listener falls back to the personal image ad or the StartApp MREC. The loader and the current ad
 * are kept in fields so onDestroy can release them.
 */
package com.lanlevio.video.downloader.status.saver;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.lanlevio.video.downloader.status.saver.UtilsClass.Utility;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.startapp.sdk.ads.banner.Mrec;

public class HelpsActivity extends AppCompatActivity {
    public CoordinatorLayout coordinatorLayout;
    public LinearLayout lytAdView1;
    public LinearLayout lytAdView2;
    public LinearLayout lytAdView3;
    public LinearLayout lytAdView4;
    public LinearLayout lytAdView5;

    public FrameLayout frmAds;
    public MaxAdView maxMrecAds;
    public Mrec startAppMrec;
    public ImageView imgNative;

    //--------------AppLovin Native Ads------------------------
    public MaxNativeAdLoader nativeAdLoader;
    /**
     * Holds the most recently loaded native ad, so it can be destroyed when a newer one arrives or
     * when the screen closes.
     */
    public MaxAd nativeAd;

    /**
     * Shows a self-served image ad by loading Utility.img_url_native into imgNative through Glide;
     * tapping it opens Utility.img_url_native_click with ACTION_VIEW. A null or empty image URL
     * hides the whole frame instead, and a null or empty click URL makes the tap do nothing.
     */
    private void personalNativeAds(final FrameLayout frmAds, final ImageView imgNative) {
        if (Utility.img_url_native != null && !Utility.img_url_native.isEmpty()) {
            frmAds.setVisibility(View.VISIBLE);
            imgNative.setVisibility(View.VISIBLE);

            // Glide.with(activity) ties the image request to this activity's lifecycle.
            Glide.with(HelpsActivity.this).load(Utility.img_url_native).into(imgNative);
            imgNative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Utility.img_url_native_click != null && !Utility.img_url_native_click.isEmpty()) {
                        final Uri uri = Uri.parse(Utility.img_url_native_click);
                        final Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

                        try {
                            // Throws ActivityNotFoundException when no installed app handles the
                            // URI; it is caught so the tap shows a toast instead of crashing.
                            startActivity(goToMarket);
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(HelpsActivity.this, "Unable to find market app", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        } else {
            frmAds.setVisibility(View.GONE);
        }

    }

    public void InternetConnection(){
        if (!Utility.isNetworkConnected(HelpsActivity.this)) {
            // LENGTH_INDEFINITE keeps the bar up until the user acts on it. RETRY calls this
            // method again, which either shows a fresh bar or, once online, loads the ads.
            Snackbar snackbar = Snackbar.make(coordinatorLayout, getResources().getString(R.string.no_internet_connection), Snackbar.LENGTH_INDEFINITE)
                    .setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            InternetConnection();
                        }
                    });
            snackbar.getView().setBackgroundColor(getResources().getColor(R.color.snack_light_red));

            snackbar.show();
            snackbar.setActionTextColor(Color.YELLOW);
            // snackbar_text is the material library's id for the snackbar's message view, so this
            // recolours only the message text.
            TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
        } else {
            Utility.viewBannerAds(HelpsActivity.this, lytAdView1, lytAdView2, lytAdView3, lytAdView4,lytAdView5);

            // The interstitial is requested only while Utility.is_full_ads_click_time is false.
            if (!Utility.is_full_ads_click_time) {
                Utility.viewInterstitialAds(HelpsActivity.this);
            }

            // Chooses which child of frmAds is visible, and maxMrecAds stays hidden in every
            // branch. The match is exact and case-sensitive, so for example "applovin" falls to
            // the default branch and shows the StartApp MREC. A null or empty value hides the
            // frame.
            if (Utility.help_native != null && !Utility.help_native.isEmpty()) {
                switch (Utility.help_native) {
                    case "AppLovin" :
                        // Only the frame is shown here; the AppLovin view is added into
                        // native_ad_layout later, by the loader's listener.
                        frmAds.setVisibility(View.VISIBLE);
                        maxMrecAds.setVisibility(View.GONE);
                        startAppMrec.setVisibility(View.GONE);
                        imgNative.setVisibility(View.GONE);

                        loadAppLovinNativeAds_1();
                        break;

                    case "PersonalAds" :
                        frmAds.setVisibility(View.VISIBLE);
                        maxMrecAds.setVisibility(View.GONE);
                        startAppMrec.setVisibility(View.GONE);
                        imgNative.setVisibility(View.VISIBLE);

                        personalNativeAds(frmAds, imgNative);
                        break;

                    case "NO" :
                        frmAds.setVisibility(View.GONE);
                        break;

                    default :
                        frmAds.setVisibility(View.VISIBLE);
                        maxMrecAds.setVisibility(View.GONE);
                        startAppMrec.setVisibility(View.VISIBLE);
                        imgNative.setVisibility(View.GONE);
                        break;
                }
            } else {
                frmAds.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Each call builds a new loader for the Utility.max_native unit and requests one ad. The
     * result arrives asynchronously in the listener below, which either fills native_ad_layout or
     * switches to a fallback.
     */
    public void loadAppLovinNativeAds_1() {
        // Create the ad loader
        final FrameLayout nativeAdContainer = findViewById(R.id.native_ad_layout);
        nativeAdLoader = new MaxNativeAdLoader(Utility.max_native, HelpsActivity.this);
        nativeAdLoader.setNativeAdListener(new MaxNativeAdListener() {
            @Override
            public void onNativeAdLoaded(final MaxNativeAdView maxNativeAdView, final MaxAd ad) {
                // Cleanup if we already have an ad, destroy it
                if (nativeAd != null) {
                    nativeAdLoader.destroy(nativeAd);
                }

                // Save ad for cleanup
                nativeAd = ad;

                // Add ad view to view
                nativeAdContainer.removeAllViews();
                // The container is cleared first so it only ever holds the newest ad view.
                nativeAdContainer.addView(maxNativeAdView);
            }

            @Override
            public void onNativeAdLoadFailed(final String adUnitId, final MaxError error) {
                // Fall back to the personal ad or the StartApp MREC
                if (Utility.ad_type_native_option.equalsIgnoreCase("PersonalAds")) {
                    // The fallback reads Utility.ad_type_native_option rather than help_native,
                    // and it ignores case, so "personalads" also selects the image ad.
                    frmAds.setVisibility(View.VISIBLE);
                    maxMrecAds.setVisibility(View.GONE);
                    startAppMrec.setVisibility(View.GONE);
                    imgNative.setVisibility(View.VISIBLE);

                    personalNativeAds(frmAds, imgNative);
                }else {
                    frmAds.setVisibility(View.VISIBLE);
                    maxMrecAds.setVisibility(View.GONE);
                    startAppMrec.setVisibility(View.VISIBLE);
                    imgNative.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNativeAdClicked(final MaxAd ad) {
            }
        });

        nativeAdLoader.loadAd();
    }


    /**
     * Views must be bound before InternetConnection runs, because every branch of that method
     * touches them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_helps);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.help));
        }

        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        lytAdView1 = findViewById(R.id.lyt_ad_view_1);
        lytAdView2 = findViewById(R.id.lyt_ad_view_2);
        lytAdView3 = findViewById(R.id.lyt_ad_view_3);
        lytAdView4 = findViewById(R.id.lyt_ad_view_4);
        lytAdView5 = findViewById(R.id.lyt_ad_view_5);

        frmAds = findViewById(R.id.frm_ads);
        maxMrecAds = findViewById(R.id.max_mrec_ads);
        startAppMrec = findViewById(R.id.startAppMrec);
        imgNative = findViewById(R.id.img_native);

        InternetConnection();
    }

    @Override
    public void onDestroy() {
        // Releases the native ad and the loader that loadAppLovinNativeAds_1 made.
        if (nativeAdLoader != null) {
            if (nativeAd != null) {
                // The ad is destroyed through its loader before the loader itself is destroyed.
                nativeAdLoader.destroy(nativeAd);
            }
            nativeAdLoader.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate arrives as android.R.id.home and closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
