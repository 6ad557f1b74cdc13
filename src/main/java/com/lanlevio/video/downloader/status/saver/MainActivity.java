/*
 * Home screen of the app: it binds the eight menu entries, fills the ad slots from settings held
 * in static fields of Utility, and sends each menu tap to its feature screen or share/rate action.
 * onCreate binds views, asks for permission, shows the disclaimer until it has been accepted
 * (stored in shared preferences) and reads the installed version code. It then calls
 * InternetConnection, which loads banners and dialogs, and sets up the three native slots. When
 * Utility.is_full_ads_click_time is set, taps go through viewADS, which counts them and may show
 * an interstitial from AppLovin, Unity Ads or StartApp before clicked() navigates. Those networks
 * fall back on one another when loading fails. is_click remembers the last permission-gated entry
 * so onRequestPermissionsResult can open it once access is granted.
 */
package com.lanlevio.video.downloader.status.saver;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.lanlevio.video.downloader.status.saver.UtilsClass.Utility;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.safedk.android.utils.Logger;
import com.startapp.sdk.ads.banner.Cover;
import com.startapp.sdk.ads.banner.Mrec;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.Objects;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * is_click is 1 to 4 for the last permission-gated entry pressed and 0 until one is pressed.
     * current_version_code keeps 1 unless onCreate reads the real versionCode, and
     * InternetConnection compares it with Utility.app_version.
     */
    public int is_click = 0, current_version_code = 1;
    /**
     * Set when the update dialog is shown, so the notice dialog is skipped in the same pass.
     * Nothing resets it to false afterwards.
     */
    public boolean is_alert = false;
    /**
     * Preference file name used both to read "agreement" in onCreate and to write it in the
     * disclaimer dialog; the two must match or acceptance is never seen.
     */
    public String MY_PREFS_NAME = "DataDetails";

    public SharedPreferences myPrefs;
    /**
     * Only assigned inside the disclaimer's Accept handler.
     */
    public SharedPreferences.Editor editor;

    /**
     * Holds the stored "agreement" value; only the exact string "true" suppresses the disclaimer.
     */
    public String str_agreement = null;

    public CoordinatorLayout coordinatorLayout;

    /**
     * Menu entries. onClick and clicked identify the tapped entry by comparing view references
     * against these fields.
     */
    public TextView txtVideoSearching, txtVideoGallery, txtVideoStatus, txtImageStatus, txtHelp,
            txtRateUs, txtShareApp, txtMoreApp;

    /**
     * Top banner image, filled and animated by personalTopBannerAds.
     */
    public ImageView imgNative;
    /**
     * Each index 1 to 3 forms one native slot: a frame, a StartApp Mrec, an image for personal
     * ads, an AppLovin loader and the last ad that loader delivered. The ad is kept so the loader
     * can destroy it when a newer one arrives.
     */
    public ImageView imgNative_1, imgNative_2, imgNative_3;
    public FrameLayout frmAds_1, frmAds_2, frmAds_3;
    public Mrec startAppMrec_1, startAppMrec_2, startAppMrec_3;
    public MaxNativeAdLoader nativeAdLoader_1, nativeAdLoader_2, nativeAdLoader_3;
    public MaxAd nativeAd_1, nativeAd_2, nativeAd_3;

    /**
     * Five banner containers handed to Utility.viewBannerAds.
     */
    public LinearLayout lytAdView1, lytAdView2, lytAdView3, lytAdView4, lytAdView5;

    /**
     * Builds the screen and then runs the startup checks. findViews has to come right after
     * setContentView, because every later step uses the bound fields. Each native slot is then
     * configured from its Utility string. "AppLovin" starts that slot's loader, "PersonalAds"
     * shows the remote image, and "NO", null or an empty string hide the frame. Any other
     * non-empty value shows the StartApp Mrec. Matching is case-sensitive, so "applovin" would
     * fall to the default and show the Mrec.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViews();

        // The returned flag is ignored here; clicked checks permission again on every tap.
        Utility.checkPermission(MainActivity.this);

        myPrefs = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
        str_agreement = myPrefs.getString("agreement", null);


        // Null and empty values also fail equals("true"), so any value other than exactly "true"
        // brings up the dialog.
        if (str_agreement == null || str_agreement.isEmpty() || !str_agreement.equals("true")) {
            alertDisclaimerDialog();
        }

        // If the lookup throws, current_version_code stays 1, which makes any app_version above 1
        // trigger the update dialog.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            current_version_code = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Runs before the native slots are set up. When offline it only shows a snackbar, and
        // banners and dialogs wait for a successful RETRY.
        InternetConnection();

        String ad_type_native_1 = Utility.main_native_1, ad_type_native_2 = Utility.main_native_2, ad_type_native_3 = Utility.main_native_3;

        // Example: main_native_1 = "PersonalAds" makes the frame and image visible and hides the
        // Mrec, and personalNativeAds then hides the frame again if no image URL is configured.
        if (ad_type_native_1 != null && !ad_type_native_1.isEmpty()) {
            switch (ad_type_native_1) {
                case "AppLovin":
                    frmAds_1.setVisibility(View.VISIBLE);
                    startAppMrec_1.setVisibility(View.GONE);
                    imgNative_1.setVisibility(View.GONE);
                    loadAppLovinNativeAds_1();
                    break;
                case "PersonalAds":
                    frmAds_1.setVisibility(View.VISIBLE);
                    startAppMrec_1.setVisibility(View.GONE);
                    imgNative_1.setVisibility(View.VISIBLE);
                    personalNativeAds(frmAds_1, imgNative_1);
                    break;
                case "NO":
                    frmAds_1.setVisibility(View.GONE);
                    break;
                default:
                    frmAds_1.setVisibility(View.VISIBLE);
                    startAppMrec_1.setVisibility(View.VISIBLE);
                    imgNative_1.setVisibility(View.GONE);
                    break;
            }
        } else {
            frmAds_1.setVisibility(View.GONE);
        }

        // Same rules as slot 1. Unlike slot 1, this slot's AppLovin loader switches to a personal
        // image or the Mrec when loading fails.
        if (ad_type_native_2 != null && !ad_type_native_2.isEmpty()) {
            switch (ad_type_native_2) {
                case "AppLovin":
                    frmAds_2.setVisibility(View.VISIBLE);
                    startAppMrec_2.setVisibility(View.GONE);
                    imgNative_2.setVisibility(View.GONE);
                    loadAppLovinNativeAds_2();
                    break;
                case "PersonalAds":
                    frmAds_2.setVisibility(View.VISIBLE);
                    startAppMrec_2.setVisibility(View.GONE);
                    imgNative_2.setVisibility(View.VISIBLE);
                    personalNativeAds(frmAds_2, imgNative_2);
                    break;
                case "NO":
                    frmAds_2.setVisibility(View.GONE);
                    break;
                default:
                    frmAds_2.setVisibility(View.VISIBLE);
                    startAppMrec_2.setVisibility(View.VISIBLE);
                    imgNative_2.setVisibility(View.GONE);
                    break;
            }
        } else {
            frmAds_2.setVisibility(View.GONE);
        }
        // Same rules as slot 2, with the same failure fallback in loadAppLovinNativeAds_3.
        if (ad_type_native_3 != null && !ad_type_native_3.isEmpty()) {
            switch (ad_type_native_3) {
                case "AppLovin":
                    frmAds_3.setVisibility(View.VISIBLE);
                    startAppMrec_3.setVisibility(View.GONE);
                    imgNative_3.setVisibility(View.GONE);
                    loadAppLovinNativeAds_3();
                    break;
                case "PersonalAds":
                    frmAds_3.setVisibility(View.VISIBLE);
                    startAppMrec_3.setVisibility(View.GONE);
                    imgNative_3.setVisibility(View.VISIBLE);
                    personalNativeAds(frmAds_3, imgNative_3);
                    break;
                case "NO":
                    frmAds_3.setVisibility(View.GONE);
                    break;
                default:
                    frmAds_3.setVisibility(View.VISIBLE);
                    startAppMrec_3.setVisibility(View.VISIBLE);
                    imgNative_3.setVisibility(View.GONE);
                    break;
            }
        } else {
            frmAds_3.setVisibility(View.GONE);
        }
    }

    /**
     * Binds every view field from activity_main and registers this activity as the click listener
     * for the eight menu entries, so all of them are handled by onClick.
     */
    private void findViews() {
        coordinatorLayout = findViewById(R.id.coordinatorLayout);

        imgNative = findViewById(R.id.img_native);

        txtVideoSearching = findViewById(R.id.txt_video_searching);
        txtVideoGallery = findViewById(R.id.txt_video_gallery);
        txtVideoStatus = findViewById(R.id.txt_wa_video_status);
        txtImageStatus = findViewById(R.id.txt_wa_image_status);
        txtHelp = findViewById(R.id.txt_help);
        txtRateUs = findViewById(R.id.txt_rate_us);
        txtShareApp = findViewById(R.id.txt_share_app);
        txtMoreApp = findViewById(R.id.txt_more_app);

        frmAds_1 = findViewById(R.id.frm_ads_1);
        startAppMrec_1 = findViewById(R.id.startAppMrec_1);
        imgNative_1 = findViewById(R.id.img_native_1);
        frmAds_2 = findViewById(R.id.frm_ads_2);
        startAppMrec_2 = findViewById(R.id.startAppMrec_2);
        imgNative_2 = findViewById(R.id.img_native_2);
        frmAds_3 = findViewById(R.id.frm_ads_3);
        startAppMrec_3 = findViewById(R.id.startAppMrec_3);
        imgNative_3 = findViewById(R.id.img_native_3);

        lytAdView1 = findViewById(R.id.lyt_ad_view_1);
        lytAdView2 = findViewById(R.id.lyt_ad_view_2);
        lytAdView3 = findViewById(R.id.lyt_ad_view_3);
        lytAdView4 = findViewById(R.id.lyt_ad_view_4);
        lytAdView5 = findViewById(R.id.lyt_ad_view_5);

        txtVideoSearching.setOnClickListener(this);
        txtVideoGallery.setOnClickListener(this);
        txtVideoStatus.setOnClickListener(this);
        txtImageStatus.setOnClickListener(this);
        txtHelp.setOnClickListener(this);
        txtRateUs.setOnClickListener(this);
        txtShareApp.setOnClickListener(this);
        txtMoreApp.setOnClickListener(this);
    }

    /**
     * Offline, shows an indefinite red snackbar whose RETRY calls this method again, so the online
     * work happens once a retry finds a connection. Online, it loads the banners, the top banner
     * and, when ads are not tied to taps, an interstitial. It then checks for an update and shows
     * a notice.
     */
    public void InternetConnection() {
        if (!Utility.isNetworkConnected(MainActivity.this)) {
            final Snackbar snackbar = Snackbar.make(coordinatorLayout, getResources().getString(R.string.no_internet_connection), Snackbar.LENGTH_INDEFINITE).setAction("RETRY", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    InternetConnection();
                }
            });
            // The colours are set on the snackbar's own view; snackbar_text is the message
            // TextView id used inside the Material snackbar layout.
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(getResources().getColor(R.color.snack_light_red));
            snackbar.show();
            snackbar.setActionTextColor(Color.YELLOW);
            TextView textView = sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
        } else {
            // PersonalAds banners are skipped here because onResume loads them. Any other banner
            // type is handed to Utility right away.
            if (!Utility.ad_type_banner.equals("PersonalAds")) {
                viewBannerAds();
            }
            personalTopBannerAds();
            // With tap-driven ads off, one interstitial is shown at startup instead. With them on,
            // interstitials come only through viewADS.
            if (!Utility.is_full_ads_click_time) {
                Utility.viewInterstitialAds(this);
            }
            // Compares the remote version with the installed one. Example: app_version "7" against
            // versionCode 6 opens the update dialog and sets is_alert. A non-numeric value is
            // logged and ignored.
            if (Utility.app_version != null && !Utility.app_version.isEmpty()) {
                try {
                    if (Integer.parseInt(Utility.app_version) > current_version_code) {
                        is_alert = true;
                        alertDialogUpdate();
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            // The notice dialog is skipped when the update dialog is up, because the update dialog
            // already shows notice_message when one is set.
            if ((Utility.notice_message != null) && !Utility.notice_message.isEmpty() && !is_alert) {
                alertDialog(Utility.notice_message);
            }
        }
    }

    /**
     * Chooses the message in priority order. A non-empty notice_message comes first. If there is
     * none and share_app_url is set but does not contain this package name, a text about
     * installing a different app is used. Otherwise the default update text is shown.
     */
    private void alertDialogUpdate() {
        String msg_dialog = "Please Update this App & get the new & more features<br><br>then press <b> OK </b> button after update the New App and enjoying with new APP";
        if ((Utility.notice_message != null) && !Utility.notice_message.isEmpty()) {
            msg_dialog = Utility.notice_message;
        } else if ((Utility.share_app_url != null) && !Utility.share_app_url.isEmpty() && !Utility.share_app_url.contains(getPackageName())) {
            msg_dialog = "Please Install the new App because this app can't available on PLAY STORE<br><br>So, press <b> OK </b> button then after download the new app and enjoying with new App<br>";
        }

        // All custom dialogs here are sized to a share of the screen width, 80% in this case, with
        // height wrapping the content.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.80);
        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_msg);
        Objects.requireNonNull(dialog.getWindow()).setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not cancelable, so back presses and outside taps do not close it.
        dialog.setCancelable(false);

        final TextView txtDesc = dialog.findViewById(R.id.txt_desc);

        // Html.fromHtml with a mode flag exists from Android N. Older versions use the
        // one-argument form. The messages rely on <br> and <b> tags being rendered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            txtDesc.setText(Html.fromHtml(msg_dialog, Html.FROM_HTML_MODE_LEGACY));
        } else {
            txtDesc.setText(Html.fromHtml(msg_dialog));
        }

        final TextView txtOk = dialog.findViewById(R.id.txt_ok);

        // OK opens share_app_url when set, otherwise this package's store page. If no app can
        // handle the link, a snackbar is shown instead of crashing.
        txtOk.setOnClickListener(v -> {
            String urlApp = "https://play.google.com/store/apps/details?id=" + getPackageName();

            if ((Utility.share_app_url != null) && !Utility.share_app_url.isEmpty()) {
                urlApp = Utility.share_app_url;
            }
            Uri uri = Uri.parse(urlApp);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                safedk_Activity_startActivity(MainActivity.this, intent);
            } catch (ActivityNotFoundException e) {
                final Snackbar snackbar = Snackbar.make(coordinatorLayout, "Unable to find market app", Snackbar.LENGTH_INDEFINITE);
                View sbView = snackbar.getView();
                sbView.setBackgroundColor(getResources().getColor(R.color.snack_light_red));
                snackbar.show();
                snackbar.setActionTextColor(Color.YELLOW);
                TextView textView = sbView.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.WHITE);
            }
        });

        dialog.show();
    }

    /**
     * Performs the action of a menu entry once any ad step has finished. Permission is checked
     * again on every call, and only the four feature screens need it; Help, Share, Rate and More
     * are not gated. is_click is set before the check so that onRequestPermissionsResult can open
     * the same screen later.
     */
    private void clicked(View v) {
        boolean is_permission = Utility.checkPermission(MainActivity.this);
        if (v == txtVideoSearching) {
            is_click = 1;
            if (is_permission) {
                safedk_Activity_startActivity(MainActivity.this, new Intent(MainActivity.this, SearchingActivity.class));
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.info_permission_denied), Toast.LENGTH_LONG).show();
            }
        } else if (v == txtVideoGallery) {
            is_click = 2;
            if (is_permission) {
                safedk_Activity_startActivity(MainActivity.this, new Intent(MainActivity.this, GalleryActivity.class));
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.info_permission_denied), Toast.LENGTH_LONG).show();
            }
        } else if (v == txtVideoStatus) {
            is_click = 3;
            if (is_permission) {
                safedk_Activity_startActivity(MainActivity.this, new Intent(MainActivity.this, WAVideoActivity.class));
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.info_permission_denied), Toast.LENGTH_LONG).show();
            }
        } else if (v == txtImageStatus) {
            is_click = 4;
            if (is_permission) {
                safedk_Activity_startActivity(MainActivity.this, new Intent(MainActivity.this, WAImageActivity.class));
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.info_permission_denied), Toast.LENGTH_LONG).show();
            }
        } else if (v == txtHelp) {
            safedk_Activity_startActivity(MainActivity.this, new Intent(MainActivity.this, HelpsActivity.class));
        } else if (v == txtShareApp) {
            Utility.ShareApp(MainActivity.this);
        } else if (v == txtRateUs) {
            Utility.RateUs(MainActivity.this);
        } else if (v == txtMoreApp) {
            Utility.MoreApp(MainActivity.this);
        }
    }

    /**
     * Entry point for all eight menu taps. In tap-driven ad mode every entry goes through viewADS.
     * Otherwise the first five go to clicked, and Share, Rate and More call the same Utility
     * helpers that clicked would.
     */
    @Override
    public void onClick(View v) {
        if (v == txtVideoSearching) {
            if (Utility.is_full_ads_click_time) {
                viewADS(v);
            } else {
                clicked(v);
            }
        } else if (v == txtVideoGallery) {
            if (Utility.is_full_ads_click_time) {
                viewADS(v);
            } else {
                clicked(v);
            }
        } else if (v == txtVideoStatus) {
            if (Utility.is_full_ads_click_time) {
                viewADS(v);
            } else {
                clicked(v);
            }
        } else if (v == txtImageStatus) {
            if (Utility.is_full_ads_click_time) {
                viewADS(v);
            } else {
                clicked(v);
            }
        } else if (v == txtHelp) {
            if (Utility.is_full_ads_click_time) {
                viewADS(v);
            } else {
                clicked(v);
            }
        } else if (v == txtShareApp) {
            if (Utility.is_full_ads_click_time) {
                viewADS(v);
            } else {
                Utility.ShareApp(MainActivity.this);
            }
        } else if (v == txtRateUs) {
            if (Utility.is_full_ads_click_time) {
                viewADS(v);
            } else {
                Utility.RateUs(MainActivity.this);
            }
        } else if (v == txtMoreApp) {
            if (Utility.is_full_ads_click_time) {
                viewADS(v);
            } else {
                Utility.MoreApp(MainActivity.this);
            }
        }
    }

    /**
     * Increments the shared static tap counter and shows an interstitial only when it equals
     * first_view or last_view. Any other tap goes straight to clicked. At last_view the counter is
     * reset to first_view. Example: with first_view 2 and last_view 5, taps 2 and 5 show ads, and
     * after that ads come every third tap. If the two values are equal, the counter moves past
     * that value after the first ad and never matches again.
     */
    private void viewADS(View v) {
        ++Utility.cnt_click;
        if (Utility.cnt_click == Utility.first_view || Utility.cnt_click == Utility.last_view) {
            // Network names are compared case-insensitively. Any unrecognised value uses StartApp.
            if (Utility.ad_type_full.equalsIgnoreCase("AppLovin")) {
                viewAppLovinAds(v);
            } else if (Utility.ad_type_full.equalsIgnoreCase("UnityAds")) {
                viewUnityAdsAds(v);
            } else if (Utility.ad_type_full.equalsIgnoreCase("Both")) {
                // is_full is static and flips after each ad shown through this branch, so "Both"
                // alternates between AppLovin and StartApp across taps and activities. "Both_2"
                // alternates between AppLovin and Unity Ads in the same way.
                if (Utility.is_full) {
                    viewAppLovinAds(v);
                } else {
                    viewStartAppAds(v);
                }
                Utility.is_full = !Utility.is_full;
            } else if (Utility.ad_type_full.equalsIgnoreCase("Both_2")) {
                if (Utility.is_full) {
                    viewAppLovinAds(v);
                } else {
                    viewUnityAdsAds(v);
                }
                Utility.is_full = !Utility.is_full;
            } else {
                viewStartAppAds(v);
            }
            if (Utility.cnt_click == Utility.last_view) {
                Utility.cnt_click = Utility.first_view;
            }
        } else {
            clicked(v);
        }
    }

    /**
     * Creates a new StartApp interstitial on each call, loads it and shows it as soon as it
     * arrives. clicked(view) runs when the ad is hidden, when it cannot be displayed or when
     * loading fails, so the tapped action goes ahead in each of those cases. Display and click
     * events take no action.
     */
    public void viewStartAppAds(final View view) {
        StartAppAd startAppAd = new StartAppAd(this);
        startAppAd.loadAd(new AdEventListener() {

            @Override
            public void onReceiveAd(com.startapp.sdk.adsbase.Ad ad) {
                startAppAd.showAd(new AdDisplayListener() {
                    @Override
                    public void adHidden(com.startapp.sdk.adsbase.Ad ad) {
                        clicked(view);
                    }

                    @Override
                    public void adDisplayed(com.startapp.sdk.adsbase.Ad ad) {
                    }

                    @Override
                    public void adClicked(com.startapp.sdk.adsbase.Ad ad) {
                    }

                    @Override
                    public void adNotDisplayed(com.startapp.sdk.adsbase.Ad ad) {
                        clicked(view);
                    }
                });
            }

            @Override
            public void onFailedToReceiveAd(com.startapp.sdk.adsbase.Ad ad) {
                clicked(view);
            }

        });
    }

    /**
     * Hands all five banner containers to Utility, which decides what goes in them.
     */
    private void viewBannerAds() {
        Utility.viewBannerAds(MainActivity.this, lytAdView1, lytAdView2, lytAdView3, lytAdView4, lytAdView5);
    }

    /**
     * Shows a cancellable "Ad Loading..." dialog, unless the activity is finishing, and loads an
     * AppLovin interstitial for Utility.max_interstitial. The ad is shown as soon as it loads.
     * Every callback dismisses the dialog if it is still up. If loading or display fails, it falls
     * back to Unity Ads when ad_type_full_option is "UnityAds", otherwise to StartApp. Any
     * exception thrown during setup is logged and swallowed.
     */
    private void viewAppLovinAds(final View v) {
        try {
            final ProgressDialog progressDialog = new ProgressDialog(MainActivity.this);
            progressDialog.setMessage("Ad Loading...");
            progressDialog.setCancelable(true);
            try {
                if (!isFinishing()) {
                    progressDialog.show();
                }
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
            }
            final MaxInterstitialAd interstitialAd = new MaxInterstitialAd(Utility.max_interstitial, this);
            interstitialAd.setListener(new MaxAdViewAdListener() {
                @Override
                public void onAdLoaded(MaxAd ad) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    interstitialAd.showAd();
                }

                @Override
                public void onAdDisplayed(MaxAd ad) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // This fallback reaches Unity only when the option is "UnityAds". Unity's own
                    // fallback returns to AppLovin only when the option is "AppLovin", so it
                    // continues to StartApp here and the two never call each other in a loop.
                    if (Utility.ad_type_full_option.equals("UnityAds")) {
                        viewUnityAdsAds(v);
                    } else {
                        viewStartAppAds(v);
                    }
                }

                @Override
                public void onAdHidden(MaxAd ad) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onAdClicked(MaxAd ad) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onAdLoadFailed(String adUnitId, MaxError error) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (Utility.ad_type_full_option.equals("UnityAds")) {
                        viewUnityAdsAds(v);
                    } else {
                        viewStartAppAds(v);
                    }
                }

                @Override
                public void onAdExpanded(MaxAd ad) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onAdCollapsed(MaxAd ad) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            });
            interstitialAd.loadAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the Unity interstitial only if the SDK is initialized and the placement is ready, then
     * listens for the result. When the ad finishes, clicked(view) runs. When it reports an error,
     * the code falls back to AppLovin if ad_type_full_option is "AppLovin", otherwise to StartApp.
     * When Unity is not ready, it asks Utility to preload a Unity ad (if is_pre_load is set) for
     * later taps, then uses the same fallback at once.
     */
    private void viewUnityAdsAds(final View view) {
        if (UnityAds.isInitialized()) {
            if (UnityAds.isReady(Utility.interstitialAdPlacement)) {
                UnityAds.show(MainActivity.this, Utility.interstitialAdPlacement);
                // The listener is registered right after show. Its ready and start callbacks are
                // empty, so only finish and error affect the flow.
                UnityAds.setListener(new IUnityAdsListener() {
                    @Override
                    public void onUnityAdsReady(String placementId) {

                    }

                    @Override
                    public void onUnityAdsStart(String placementId) {

                    }

                    @Override
                    public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {
                        clicked(view);
                    }

                    @Override
                    public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
                        if (Utility.ad_type_full_option.equals("AppLovin")) {
                            viewAppLovinAds(view);
                        } else {
                            viewStartAppAds(view);
                        }
                    }
                });
            } else {
                if (Utility.is_pre_load) {
                    Utility.viewPreLoadUnityAds(this);
                }
                if (Utility.ad_type_full_option.equals("AppLovin")) {
                    viewAppLovinAds(view);
                } else {
                    viewStartAppAds(view);
                }
            }
        } else {
            if (Utility.is_pre_load) {
                Utility.viewPreLoadUnityAds(this);
            }
            if (Utility.ad_type_full_option.equals("AppLovin")) {
                viewAppLovinAds(view);
            } else {
                viewStartAppAds(view);
            }
        }
    }

    /**
     * Repeating flip loop for the top banner. After banner_animation_time ms it turns the image 90
     * degrees about the X axis over 300 ms. At that edge-on point it swaps the picture, snaps to
     * -90 degrees and turns back to 0, then schedules itself again. The swap alternates between
     * the two banner URLs using the static is_banner_change flag, and only happens when a second
     * URL exists; otherwise the same image just flips. new Handler() here is tied to the main
     * thread, so the view is touched on the UI thread.
     */
    private void bannerAnimation(final Activity activity, final ImageView imageView) {

        final Handler handler = new Handler();
        final long delay = Utility.banner_animation_time;
        handler.postDelayed(new Runnable() {
            public void run() {
                imageView.animate()
                        .rotationX(90)
                        .setDuration(300)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (Utility.img_top_banner_2 != null && !Utility.img_top_banner_2.isEmpty()) {
                                    if (Utility.is_banner_change) {
                                        Glide.with(activity).load(Utility.img_top_banner_2).into(imageView);
                                        Utility.is_banner_change = false;
                                    } else {
                                        Glide.with(activity).load(Utility.img_top_banner).into(imageView);
                                        Utility.is_banner_change = true;
                                    }
                                }
                                imageView.setVisibility(View.GONE);
                                imageView.setRotationX(-90);
                                imageView.setVisibility(View.VISIBLE);
                                imageView.animate()
                                        .rotationX(0)
                                        .setDuration(300)
                                        .setListener(null);
                                // Recursion through postDelayed, not a direct loop, so each cycle
                                // waits the full delay and the stack does not grow.
                                bannerAnimation(activity, imageView);
                            }
                        });
            }
        }, delay);
    }

    /**
     * Only the first result is checked. On a grant, the screen matching is_click (1 to 4) is
     * opened; is_click 0 means no entry was pressed yet, for example a request made from onCreate,
     * and nothing opens. A denial, or an empty result array from an interrupted request, shows the
     * denied toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (is_click == 1) {
                safedk_Activity_startActivity(MainActivity.this, new Intent(MainActivity.this, SearchingActivity.class));
            } else if (is_click == 2) {
                safedk_Activity_startActivity(MainActivity.this, new Intent(MainActivity.this, GalleryActivity.class));
            } else if (is_click == 3) {
                safedk_Activity_startActivity(MainActivity.this, new Intent(MainActivity.this, WAVideoActivity.class));
            } else if (is_click == 4) {
                safedk_Activity_startActivity(MainActivity.this, new Intent(MainActivity.this, WAImageActivity.class));
            }
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.info_permission_denied), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the top banner image from img_top_banner when configured and starts its flip loop. A
     * tap opens img_top_banner_click when that is set. Without a banner URL the image is hidden
     * and no loop starts.
     */
    private void personalTopBannerAds() {
        if (Utility.img_top_banner != null && !Utility.img_top_banner.isEmpty()) {
            imgNative.setVisibility(View.VISIBLE);
            Glide.with(MainActivity.this).load(Utility.img_top_banner).into(imgNative);
            imgNative.setOnClickListener(view -> {
                if (Utility.img_top_banner_click != null && !Utility.img_top_banner_click.isEmpty()) {
                    Uri uri = Uri.parse(Utility.img_top_banner_click);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        safedk_Activity_startActivity(MainActivity.this, intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(MainActivity.this, "Unable to find image", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            bannerAnimation(MainActivity.this, imgNative);
        } else {
            imgNative.setVisibility(View.GONE);
        }
    }
    
    /**
     * Fills a native slot with the remote personal image, and a tap opens img_url_native_click
     * when set. With no image URL the whole frame is hidden. Used by onCreate and by the
     * load-failure fallbacks of native slots 2 and 3.
     */
    private void personalNativeAds(final FrameLayout frm_native, final ImageView imgNative) {
        if (Utility.img_url_native != null && !Utility.img_url_native.isEmpty()) {
            frm_native.setVisibility(View.VISIBLE);
            imgNative.setVisibility(View.VISIBLE);
            Glide.with(MainActivity.this).load(Utility.img_url_native).into(imgNative);
            imgNative.setOnClickListener(view -> {
                if (Utility.img_url_native_click != null && !Utility.img_url_native_click.isEmpty()) {
                    Uri uri = Uri.parse(Utility.img_url_native_click);

                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        safedk_Activity_startActivity(MainActivity.this, intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(MainActivity.this, "Unable to find market app", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            frm_native.setVisibility(View.GONE);
        }
    }

    /**
     * Variant used by the exit dialog. It takes the Mrec instead of a frame, and with no image URL
     * it hides the image and shows the Mrec in its place, so the slot is not left empty.
     */
    private void personalNativeAd(final ImageView imgNative, final Mrec startAppMrec) {
        if (Utility.img_url_native != null && !Utility.img_url_native.isEmpty()) {
            imgNative.setVisibility(View.VISIBLE);
            Glide.with(MainActivity.this).load(Utility.img_url_native).into(imgNative);
            imgNative.setOnClickListener(view -> {
                if (Utility.img_url_native_click != null && !Utility.img_url_native_click.isEmpty()) {
                    Uri uri = Uri.parse(Utility.img_url_native_click);

                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        safedk_Activity_startActivity(MainActivity.this, intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(MainActivity.this, "Unable to find market app", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            imgNative.setVisibility(View.GONE);
            startAppMrec.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Disclaimer dialog. Only Accept stores agreement = "true". No Thanks, a back press or an
     * outside tap (it is cancelable) leave the flag unset, so the dialog appears again on the next
     * onCreate.
     */
    private void alertDisclaimerDialog() {
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.80);
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_disclaimer);
        Objects.requireNonNull(dialog.getWindow()).setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        dialog.setCancelable(true);

        final Button btn_accept = dialog.findViewById(R.id.btn_accept);
        final Button btn_no_thanks = dialog.findViewById(R.id.btn_no_thanks);

        btn_accept.setOnClickListener(view -> {
            if (dialog.isShowing())
                dialog.dismiss();
            // The editor is created here from the same preference file onCreate reads; apply
            // writes it in the background.
            editor = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).edit();
            editor.putString("agreement", "true");
            editor.apply();
        });

        btn_no_thanks.setOnClickListener(view -> {
            if (dialog.isShowing())
                dialog.dismiss();
        });

        dialog.show();
    }

    /**
     * Notice dialog for HTML text. When click_url is set, OK opens that link and Cancel is shown
     * for closing. Otherwise Cancel is hidden and OK just closes the dialog.
     */
    private void alertDialog(String message) {
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.80);
        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_msg);
        Objects.requireNonNull(dialog.getWindow()).setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);

        final TextView txtDesc = dialog.findViewById(R.id.txt_desc);
        final TextView txtOk = dialog.findViewById(R.id.txt_ok);
        final TextView txtCancel = dialog.findViewById(R.id.txt_cancel);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            txtDesc.setText(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY));
        } else {
            txtDesc.setText(Html.fromHtml(message));
        }
        if ((Utility.click_url != null) && !Utility.click_url.isEmpty()) {
            txtCancel.setVisibility(View.VISIBLE);
            txtOk.setOnClickListener(v -> {
                Uri uri = Uri.parse(Utility.click_url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    safedk_Activity_startActivity(MainActivity.this, intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(MainActivity.this, "Unable to find market app", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            txtCancel.setVisibility(View.GONE);
            txtOk.setOnClickListener(v -> {
                dialog.dismiss();
            });
        }

        // Set in both cases; it only matters when Cancel is visible.
        txtCancel.setOnClickListener(v -> {
            dialog.dismiss();
        });

        dialog.show();
    }

    /**
     * Exit dialog shown on back press, at 95% of the screen width. The ad area appears only when
     * is_rate_dialog_type is "Ad_Dialog". It is then chosen by ad_type_native: StartAppCover,
     * PersonalAds (falling back to the Mrec when no image URL is set), NO, or the Mrec for any
     * other value. Exit clears Utility.response and finishes the activity, while Share and Rate
     * hand off to Utility and leave the dialog open.
     */
    private void Rating_Dialog() {
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_rate_dialog);
        Objects.requireNonNull(dialog.getWindow()).setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);

        final Cover startAppCover = dialog.findViewById(R.id.startAppCover);
        final Mrec startAppMrec = dialog.findViewById(R.id.startAppMrec);
        final ImageView imgNative = dialog.findViewById(R.id.img_native);
        if (Utility.is_rate_dialog_type.equals("Ad_Dialog")) {
            switch (Utility.ad_type_native) {
                case "StartAppCover":
                    startAppCover.setVisibility(View.VISIBLE);
                    startAppMrec.setVisibility(View.GONE);
                    imgNative.setVisibility(View.GONE);
                    break;
                case "PersonalAds":
                    startAppCover.setVisibility(View.GONE);
                    startAppMrec.setVisibility(View.GONE);
                    imgNative.setVisibility(View.VISIBLE);
                    personalNativeAd(imgNative, startAppMrec);
                    break;
                case "NO":
                    startAppCover.setVisibility(View.GONE);
                    startAppMrec.setVisibility(View.GONE);
                    imgNative.setVisibility(View.GONE);
                    break;
                default:
                    startAppCover.setVisibility(View.GONE);
                    startAppMrec.setVisibility(View.VISIBLE);
                    imgNative.setVisibility(View.GONE);
                    break;
            }
        } else {
            startAppCover.setVisibility(View.GONE);
            startAppMrec.setVisibility(View.GONE);
            imgNative.setVisibility(View.GONE);
        }

        final TextView txtExit = dialog.findViewById(R.id.img_exit);
        final TextView txtShare = dialog.findViewById(R.id.img_share);
        final TextView txtRateUs = dialog.findViewById(R.id.img_rate);
        txtExit.setOnClickListener(view -> {
            Utility.response = null;
            MainActivity.this.finish();
        });
        txtShare.setOnClickListener(view -> {
            Utility.ShareApp(MainActivity.this);
        });
        txtRateUs.setOnClickListener(view -> {
            Utility.RateUs(MainActivity.this);
        });
        dialog.show();
    }

    /**
     * Loads PersonalAds banners, which InternetConnection skips, and reloads them every time the
     * activity comes back to the foreground. It only needs a banner image URL and does not check
     * connectivity. The null checks cover only the first three containers, although all five are
     * passed on.
     */
    @Override
    public void onResume() {
        if (Utility.img_url_banner != null && !Utility.img_url_banner.isEmpty()) {
            if (Utility.ad_type_banner != null && Utility.ad_type_banner.equals("PersonalAds")) {
                if (lytAdView1 != null && lytAdView2 != null && lytAdView3 != null) {
                    viewBannerAds();
                }
            }
        }
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // The StartApp SDK gets its back-press hook first; then the exit dialog asks before
        // leaving, and its Exit finishes the activity.
        StartAppAd.onBackPressed(this);
        Rating_Dialog();
    }

    /**
     * Loads an AppLovin native ad for Utility.max_native into native_ad_layout_1. When a new ad
     * arrives, the loader destroys the ad it delivered before, keeps the new one and replaces the
     * container's contents with the new view. The failure and click callbacks are empty, so on
     * failure slot 1 keeps the visibility onCreate gave it, unlike slots 2 and 3.
     */
    public void loadAppLovinNativeAds_1() {
        final FrameLayout nativeAdContainer = findViewById(R.id.native_ad_layout_1);
        nativeAdLoader_1 = new MaxNativeAdLoader(Utility.max_native, MainActivity.this);
        nativeAdLoader_1.setNativeAdListener(new MaxNativeAdListener() {
            @Override
            public void onNativeAdLoaded(final MaxNativeAdView maxNativeAdView, final MaxAd ad) {
                if (nativeAd_1 != null) {
                    nativeAdLoader_1.destroy(nativeAd_1);
                }
                nativeAd_1 = ad;
                nativeAdContainer.removeAllViews();
                nativeAdContainer.addView(maxNativeAdView);
            }

            @Override
            public void onNativeAdLoadFailed(final String adUnitId, final MaxError error) {

            }

            @Override
            public void onNativeAdClicked(final MaxAd ad) {

            }
        });
        nativeAdLoader_1.loadAd();
    }

    /**
     * Same loading as slot 1, into native_ad_layout_2. On failure the slot switches by
     * ad_type_native_option, compared case-insensitively. "PersonalAds" shows the remote image
     * through personalNativeAds, which may hide the frame if no URL is set; any other value shows
     * the StartApp Mrec.
     */
    public void loadAppLovinNativeAds_2() {
        final FrameLayout nativeAdContainer = findViewById(R.id.native_ad_layout_2);
        nativeAdLoader_2 = new MaxNativeAdLoader(Utility.max_native, MainActivity.this);
        nativeAdLoader_2.setNativeAdListener(new MaxNativeAdListener() {
            @Override
            public void onNativeAdLoaded(final MaxNativeAdView maxNativeAdView, final MaxAd ad) {
                if (nativeAd_2 != null) {
                    nativeAdLoader_2.destroy(nativeAd_2);
                }
                nativeAd_2 = ad;
                nativeAdContainer.removeAllViews();
                nativeAdContainer.addView(maxNativeAdView);
            }

            @Override
            public void onNativeAdLoadFailed(final String adUnitId, final MaxError error) {
                if (Utility.ad_type_native_option.equalsIgnoreCase("PersonalAds")) {
                    frmAds_2.setVisibility(View.VISIBLE);
                    startAppMrec_2.setVisibility(View.GONE);
                    imgNative_2.setVisibility(View.VISIBLE);
                    personalNativeAds(frmAds_2, imgNative_2);
                } else {
                    frmAds_2.setVisibility(View.VISIBLE);
                    startAppMrec_2.setVisibility(View.VISIBLE);
                    imgNative_2.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNativeAdClicked(final MaxAd ad) {

            }
        });
        nativeAdLoader_2.loadAd();
    }

    /**
     * Same as slot 2, applied to the slot-3 container, frame, Mrec and image.
     */
    public void loadAppLovinNativeAds_3() {
        final FrameLayout nativeAdContainer = findViewById(R.id.native_ad_layout_3);
        nativeAdLoader_3 = new MaxNativeAdLoader(Utility.max_native, MainActivity.this);
        nativeAdLoader_3.setNativeAdListener(new MaxNativeAdListener() {
            @Override
            public void onNativeAdLoaded(final MaxNativeAdView maxNativeAdView, final MaxAd ad) {
                if (nativeAd_3 != null) {
                    nativeAdLoader_3.destroy(nativeAd_3);
                }
                nativeAd_3 = ad;
                nativeAdContainer.removeAllViews();
                nativeAdContainer.addView(maxNativeAdView);
            }

            @Override
            public void onNativeAdLoadFailed(final String adUnitId, final MaxError error) {
                if (Utility.ad_type_native_option.equalsIgnoreCase("PersonalAds")) {
                    frmAds_3.setVisibility(View.VISIBLE);
                    startAppMrec_3.setVisibility(View.GONE);
                    imgNative_3.setVisibility(View.VISIBLE);
                    personalNativeAds(frmAds_3, imgNative_3);
                } else {
                    frmAds_3.setVisibility(View.VISIBLE);
                    startAppMrec_3.setVisibility(View.VISIBLE);
                    imgNative_3.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNativeAdClicked(final MaxAd ad) {

            }
        });
        nativeAdLoader_3.loadAd();
    }

    // Logs the call through SafeDK, then starts the activity unless the intent is null.
    public static void safedk_Activity_startActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
