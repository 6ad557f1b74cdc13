/*
 * Holds app-wide settings in mutable static fields, plus static helpers for strings, URLs, storage
 * permissions, media duration, store intents, colors, and full-screen and banner ads. Ad display
 * is driven by the ad_type_* fields: viewInterstitialAds counts calls and dispatches to AppLovin
 * MAX, Unity Ads or StartApp, and viewBannerAds picks which of five caller-supplied containers to
 * show. A network that fails hands over to the network named in the matching *_option field, and
 * StartApp ends every chain because its failure callbacks do nothing. The personal image banner
 * shares current_activity, the image URLs and is_banner_change with a self-rescheduling flip
 * animation. bannerAnimation and viewPreLoadUnityAds use new Handler(), which binds to the calling
 * thread's Looper, so they need a thread that has one, such as the main thread.
 */
package com.lanlevio.video.downloader.status.saver.UtilsClass;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lanlevio.video.downloader.status.saver.R;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.bumptech.glide.Glide;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static-only holder whose fields callers read and write directly, so a value changed by one
 * screen is seen by every later call in the process.
 */
public class Utility {

    public static String response;
    public static int timeout = 120;
    /**
     * Download, status and saved-status folders built from the external storage root; the root is
     * read once when the class is initialized, and the strings are not recomputed afterwards.
     */
    public static String folder_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoDownload/Download";
    public static String folder_status_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/Media/.Statuses";
    public static String folder_saved_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoDownload/Status";

    // Android 11

    public static String folder_path_11 = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/media/com.lanlevio.video.downloader.status.saver/VideoDownload/Download";
    /**
     * The same three folders placed under the per-package Android/media tree; callers choose
     * between these and the fields above.
     */
    public static String folder_status_path_11 = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/media/com.whatsapp/WhatsApp/Media/.Statuses";
    public static String folder_saved_path_11 = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/media/com.lanlevio.video.downloader.status.saver/VideoDownload/Status";

    // Unity Ads

    public static int cnt_click = 0;
    /**
     * Interstitial pacing used by viewInterstitialAds: cnt_click counts calls, an ad is shown when
     * the count equals first_view or last_view, and reaching last_view resets the count to
     * first_view.
     */
    public static int first_view = 2;
    public static int last_view = 5;
    /**
     * Alternation flag for the "Both" and "Both_2" interstitial modes: true picks AppLovin for the
     * next shown ad, and the flag then flips. Both modes share this one flag.
     */
    public static boolean is_full = true;
    public static String GameID = "YOUR_UNITY_GAME_ID";
    public static boolean testMode = false;
    public static String bannerAdPlacement = "Banner_Android";
    public static String interstitialAdPlacement = "Interstitial_Android";
    /**
     * When true, a Unity interstitial that could not be shown also starts a load, so the placement
     * may be ready on a later call.
     */
    public static Boolean is_pre_load = false;

    // MAX - AppLovin

    public static String max_interstitial = "YOUR_MAX_INTERSTITIAL_ID";
    public static String max_native = "YOUR_MAX_NATIVE_ID";

    /**
     * Primary network per ad format. The dispatch methods compare it against names such as
     * "AppLovin", "UnityAds" and "StartApp"; banners also accept "PersonalAds", "NO" and
     * "StartAppCover", and interstitials accept "Both" and "Both_2".
     */
    public static String ad_type_full = "AppLovin";
    public static String ad_type_banner = "UnityAds";
    public static String ad_type_native = "StartApp";

    /**
     * Fallback network used when the primary fails to load or display. Each format has only one
     * fallback value, so Unity and AppLovin can never both name the other. A failure chain
     * therefore passes through at most two networks before it reaches StartApp.
     */
    public static String ad_type_full_option = "StartApp";
    public static String ad_type_native_option = "StartApp";
    public static String ad_type_banner_option = "StartApp";


    public static String img_top_banner = null;
    public static String img_top_banner_2 = null;
    public static String img_top_banner_click = null;
    public static String app_version = null;
    public static String notice_message = null;
    public static String click_url = null;
    public static String btn_name = null;
    public static String share_app_url = null;
    public static String more_app_url = null;
    public static String is_view_more_apps = "false";
    public static String no_of_columns = "3";
    public static String news_headline = null;
    public static boolean is_dialog_cancel = false;
    public static boolean is_full_ads_click_time = false;
    public static boolean is_video_player_time_open = false;

    // Native
    public static String main_native_1 = "AppLovin";
    public static String main_native_2 = "NO";
    public static String main_native_3 = "AppLovin";

    public static String search_native = "AppLovin";
    public static String gallery_native = "AppLovin";
    public static String help_native = "AppLovin";

    // Banner Animation

    public static int banner_animation_time = 4000;
    public static boolean is_change_anim = false;
    public static String img_url_native = null;
    public static String img_url_banner = null;
    public static String img_url_banner_2 = null;
    /**
     * Chooses which image the next flip loads: true loads img_url_banner_2 and false loads
     * img_url_banner. It toggles after every swap and starts on the second image.
     */
    public static boolean is_banner_change = true;
    /**
     * Fully qualified name of the activity that last set up a personal banner. bannerAnimation
     * keeps looping only while this still contains the looping activity's local class name.
     */
    public static String current_activity = null;

    public static String img_url_native_click = null;
    public static String img_url_banner_click = null;
    public static String is_rate_dialog_type = "Ad_Dialog";


    public static String stdUrl(String str) {
        str = str.trim().replaceAll(" ", "");
        if (!str.contains("http")) {
            str = "http://" + str;
        }
        return str;
    }

    /**
     * Returns the first capture group of the first match of pattern str2 in str, or "" when
     * nothing matches. str2 must define at least one group, otherwise group(1) throws
     * IndexOutOfBoundsException.
     */
    public static String getRegexBack(String str, String str2) {
        Matcher matcher = Pattern.compile(str2).matcher(str);
        return matcher.find() ? matcher.group(1) : "";
    }

    /**
     * Maps the URL's extension to a MIME type through Android's MimeTypeMap. The result is null
     * when no type is registered for that extension.
     */
    public static String getMimeType(String str) {
        String fileExtensionFromUrl = MimeTypeMap.getFileExtensionFromUrl(str);
        if (fileExtensionFromUrl != null) {
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtensionFromUrl);
        }
        return null;
    }

    /**
     * Treats a missing active network (null NetworkInfo) as offline; otherwise it reports whether
     * that network is connected.
     */
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Cancelable notice whose only button just dismisses it, so any retry or exit is left to the
     * caller.
     */
    public static void alertdialogInternet(Activity context) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setCancelable(true);
        alertDialog.setTitle("No Internet connection.");
        alertDialog.setMessage("You have no internet connection");
        alertDialog.setInverseBackgroundForced(true);
        alertDialog.setPositiveButton("OK", (arg0, arg1) -> arg0.dismiss());
        alertDialog.create().show();
    }

    /**
     * Advances an index past leading whitespace and returns the rest. An empty or all-whitespace
     * input gives "".
     */
    public static String ltrim(String source) {
        int i = 0;
        while (i < source.length() && Character.isWhitespace(source.charAt(i))) {
            i++;
        }
        return source.substring(i);
    }

    /**
     * Walks back from the end. For an all-whitespace input, i reaches -1 and substring(0, 0)
     * returns "".
     */
    public static String rtrim(String source) {
        int i = source.length() - 1;
        while (i >= 0 && Character.isWhitespace(source.charAt(i))) {
            i--;
        }
        return source.substring(0, i + 1);
    }

    /**
     * Scans the fixed list in array order and returns the first entry that appears anywhere in the
     * URL, so trailing query text does not matter ("v.mov?x=1" gives ".mov"). Otherwise it takes
     * the last dot plus the next three characters: "a.jpeg" gives ".jpe". A shorter tail such as
     * "a.js", or a string with no dot, makes substring throw, and the result is "".
     */
    public static String getFileExtension(String videoURL) {
        String formate;
        String[] formats = new String[]{".apk", ".mp3", ".ape", ".mp4", ".avi",
                ".wmv", ".wav", ".asf", ".mpg", ".3gp", ".amr", ".ogg", ".oga", ".ogv", ".wma", ".doc",
                ".ppt", ".pps", ".ppx", ".xls", ".chm", ".txt", ".zip", ".rar", ".pdf", ".mkv", ".swf", ".flv", ".pcs",".mov"};
        for (int k = 0; k < formats.length; k++) {
            if (videoURL.contains(formats[k])) {
                return formats[k];
            }
        }
        try {
            formate = videoURL.substring(videoURL.lastIndexOf("."), videoURL.lastIndexOf(".") + 4);
        } catch (StringIndexOutOfBoundsException e) {
            formate = "";
        }
        return formate;
    }

    /**
     * Trims both ends before stripping %, &, !, ?, = and @, so spaces exposed by the removals
     * stay. For example, "  50% off! ?" becomes "50 off! ?", then "50 off ?", then "50 off ".
     */
    public static String normalizzaStringaPerDownload(String temp) {
        temp = Utility.ltrim(Utility.rtrim(temp));
        temp = temp.replace("%", "");
        temp = temp.replace("&", "");
        temp = temp.replace("!", "");
        temp = temp.replace("?", "");
        temp = temp.replace("=", "");
        temp = temp.replace("@", "");
        return temp;
    }

    /**
     * Collapses runs of spaces in two passes before turning each remaining space into "+". Four
     * spaces in "cat    video" shrink to two after the first pass and one after the second, which
     * gives "cat+video".
     */
    public static String getGoogleSearchUrl(String text) {
        text = text.trim().replaceAll("   ", " ").replaceAll("  ", " ").replaceAll(" ", "+");
        return "https://google.com/search?q=" + text;
    }

    /**
     * Hides the keyboard for v's window and also makes v unfocusable. The caller has to restore
     * focusability before the view can take input again.
     */
    public static void hideSoftKeyboard(Context mContext, View v) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        v.setFocusableInTouchMode(false);
        v.setFocusable(false);
    }

    /**
     * Returns true below Android 6.0, where runtime permissions do not exist, or when read access
     * is already granted. Otherwise it requests access, through a rationale dialog when the system
     * says one should be shown, and returns false. The outcome arrives later in the activity's
     * onRequestPermissionsResult with code MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE. current
     * must be an Activity, or the casts throw ClassCastException.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static boolean checkPermission(Context current) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else if (ContextCompat.checkSelfPermission(current, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) current, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(current);
                alertDialog.setCancelable(true);
                alertDialog.setTitle("Permission necessary");
                alertDialog.setMessage("External storage permission is necessary");
                alertDialog.setPositiveButton(R.string.yes, (dialog, which) -> ActivityCompat.requestPermissions((Activity) current, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE));
                alertDialog.create().show();
            } else {
                ActivityCompat.requestPermissions((Activity) current, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
            }
            return false;
        } else return true;
    }

    /**
     * Request codes passed to requestPermissions; the result callback tells the write and read
     * requests apart by these values.
     */
    public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1;

    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 123;


    /**
     * Same flow as checkPermission for write access; the result is reported with
     * MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static boolean checkWritePermission(Context current) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else if (ContextCompat.checkSelfPermission(current, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) current, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(current);
                alertDialog.setCancelable(true);
                alertDialog.setTitle("Permission necessary");
                alertDialog.setMessage("External storage permission is necessary");
                alertDialog.setPositiveButton(android.R.string.yes, (dialog, which) -> ActivityCompat.requestPermissions((Activity) current, new String[]{Manifest.permission
                        .WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE));
                alertDialog.create().show();
            } else {
                ActivityCompat.requestPermissions((Activity) current, new String[]{Manifest.permission
                        .WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            }
            return false;
        } else return true;


    }

    /**
     * Creates a MediaPlayer only to read the duration and releases it at once. Integer division
     * turns milliseconds into mm:ss: 125000 ms is 125 s, so "02:05". Minutes are not capped, so
     * 6000000 ms prints "100:00", and a duration of -1 prints "00:00". MediaPlayer.create returns
     * null when the source cannot be opened; the resulting NullPointerException is caught, and the
     * method returns null.
     */
    @SuppressLint("DefaultLocale")
    public static String getTimeDuration(Activity activity, String uriOfFile) {
        try {
            MediaPlayer mp = MediaPlayer.create(activity, Uri.parse(uriOfFile));
            int duration = mp.getDuration();
            mp.release();
            long minutes = (duration / 1000) / 60;
            int second = (duration / 1000) % 60;
            return String.format("%02d:%02d", minutes, second);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Flip loop for the personal banner. After banner_animation_time ms, the view rotates to 90
     * degrees over 300 ms, the image is swapped while the view is edge-on, and the view turns back
     * from -90 to 0 over another 300 ms. The next cycle is scheduled when the flip-out ends, so
     * with 4000 ms a flip starts about every 4300 ms.
     */
    private static void bannerAnimation(final Activity activity, final ImageView view) {

        new Handler().postDelayed(() -> view.animate().rotationX(90).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                try {
                    // The image is swapped only when a second image exists; with one image the
                    // view still flips but keeps its picture.
                    if (img_url_banner_2 != null && !img_url_banner_2.isEmpty()) {
                        if (is_banner_change) {
                            Glide.with(activity).load(img_url_banner_2).into(view);
                        } else {
                            Glide.with(activity).load(img_url_banner).into(view);
                        }
                        is_banner_change = !is_banner_change;
                    }
                    view.setVisibility(View.GONE);
                    // Starting at -90 makes the second half turn in from the opposite edge instead
                    // of reversing the first half.
                    view.setRotationX(-90);
                    view.setVisibility(View.VISIBLE);
                    view.animate().rotationX(0).setDuration(300).setListener(null);

                    // Stops the loop once another screen has called personalBannerAds and replaced
                    // current_activity. Glide.with throws IllegalArgumentException for a destroyed
                    // activity. That throw comes before this check, so the catch also ends the
                    // loop.
                    if (current_activity.contains(activity.getLocalClassName())) {
                        bannerAnimation(activity, view);
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }), Utility.banner_animation_time);
    }

    /**
     * Opens the default store developer page, or more_app_url when it is set, with ACTION_VIEW. If
     * no app handles the URI, a long toast is shown instead.
     */
    public static void MoreApp(Activity activity) {
        Uri uri = Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Apps");
        if (more_app_url != null && !more_app_url.isEmpty()) {
            uri = Uri.parse(more_app_url);
        }
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            activity.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "Unable to find market app", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the store listing URI from this app's package name unless share_app_url overrides it.
     */
    public static void RateUs(Activity activity) {
        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        if (share_app_url != null && !share_app_url.isEmpty()) {
            uri = Uri.parse(share_app_url);
        }
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            activity.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "Unable to find market app", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends share_desc, a blank line and the store link (or share_app_url) through a chooser. Any
     * exception is only logged.
     */
    public static void ShareApp(Activity activity) {
        try {
            String text = activity.getResources().getString(R.string.share_desc) + "\n\nhttps://play.google.com/store/apps/details?id=" + activity.getPackageName();
            if (share_app_url != null && !share_app_url.isEmpty()) {
                text = activity.getResources().getString(R.string.share_desc) + "\n\n" + share_app_url;
            }
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, text);
            activity.startActivity(Intent.createChooser(sendIntent, "Share via"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tints the image with R.color.white. The filter is skipped only when the resolved color int
     * is 0, which is fully transparent black.
     */
    public static void changeImageViewColor(Activity activity, ImageView view) {
        int color = activity.getResources().getColor(R.color.white);
        if (color != 0) {
            view.setColorFilter(color);
        }
    }

    /**
     * Applies the saved "theme_color" from default SharedPreferences. 0 is the default for a
     * missing key and leaves the background unchanged.
     */
    public static void changeImageViewBG(Activity activity, ImageView view) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        int color = sharedPreferences.getInt("theme_color", 0);
        if (color != 0) {
            view.setBackgroundColor(color);
        }
    }

    public static final int PERMISSION_REQUEST_CODE = 11;

    /**
     * Scales the HSV value (brightness) by 0.8 and keeps hue and saturation. Opaque red 0xFFFF0000
     * has V = 1, which becomes 0.8 and converts back to 0xFFCC0000. Color.HSVToColor(float[])
     * returns a fully opaque color, so any input alpha is lost.
     */
    public static int darkenColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f; // value component
        color = Color.HSVToColor(hsv);
        return color;
    }

    /**
     * Cycles through ten button drawables by i % 10, so i = 13 gives selector_box_btn_4. A
     * negative i keeps a negative remainder in Java (-3 % 10 = -3), which falls to the else branch
     * and returns selector_box_btn_1.
     */
    public static Drawable setColor(Activity activity, int i) {
        i = i % 10;
        if (i == 0) {
            return activity.getResources().getDrawable(R.drawable.selector_box_btn_1);
        } else if (i == 1) {
            return activity.getResources().getDrawable(R.drawable.selector_box_btn_2);
        } else if (i == 2) {
            return activity.getResources().getDrawable(R.drawable.selector_box_btn_3);
        } else if (i == 3) {
            return activity.getResources().getDrawable(R.drawable.selector_box_btn_4);
        } else if (i == 4) {
            return activity.getResources().getDrawable(R.drawable.selector_box_btn_5);
        } else if (i == 5) {
            return activity.getResources().getDrawable(R.drawable.selector_box_btn_6);
        } else if (i == 6) {
            return activity.getResources().getDrawable(R.drawable.selector_box_btn_7);
        } else if (i == 7) {
            return activity.getResources().getDrawable(R.drawable.selector_box_btn_8);
        } else if (i == 8) {
            return activity.getResources().getDrawable(R.drawable.selector_box_btn_9);
        } else if (i == 9) {
            return activity.getResources().getDrawable(R.drawable.selector_box_btn_10);
        } else {
            return activity.getResources().getDrawable(R.drawable.selector_box_btn_1);
        }

    }

    // Unity Ads

    public static void viewUnityAdsAds(Activity activity) {
        // Shows the Unity interstitial only when the SDK is initialized and the placement is
        // ready. In any other state, the request goes straight to the fallback from
        // ad_type_full_option: AppLovin when that is named, otherwise StartApp.
        if (UnityAds.isInitialized()) {
            if (UnityAds.isReady(interstitialAdPlacement)) {
                UnityAds.show(activity, interstitialAdPlacement);
                // Only error events act; they pass the display to the same fallback network chosen
                // from ad_type_full_option.
                UnityAds.setListener(new IUnityAdsListener() {
                    @Override
                    public void onUnityAdsReady(String placementId) {

                    }

                    @Override
                    public void onUnityAdsStart(String placementId) {

                    }

                    @Override
                    public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {

                    }

                    @Override
                    public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
                        if (ad_type_full_option.equals("AppLovin")) {
                            viewAppLovinAds(activity);
                        } else {
                            viewStartAppAds(activity);
                        }
                    }
                });
            } else {
                // With is_pre_load on, a load is started for a later call. The current request
                // still goes to the fallback at once, because the load finishes asynchronously.
                if (is_pre_load) {
                    viewPreLoadUnityAds(activity);
                }

                if (ad_type_full_option.equals("AppLovin")) {
                    viewAppLovinAds(activity);
                } else {
                    viewStartAppAds(activity);
                }
            }
        } else {
            if (is_pre_load) {
                viewPreLoadUnityAds(activity);
            }

            if (ad_type_full_option.equals("AppLovin")) {
                viewAppLovinAds(activity);
            } else {
                viewStartAppAds(activity);
            }
        }
    }

    public static void viewUnityBanner(Activity activity, LinearLayout lytAdView1, LinearLayout lytAdView2, LinearLayout lytAdView3, LinearLayout lytAdView4, LinearLayout lytAdView5) {
        // Builds a 320x50 Unity banner. On load, only container 1 is made visible and it receives
        // the view. On failure, the request moves to the network in ad_type_banner_option.
        BannerView bannerView = new BannerView(activity, bannerAdPlacement, new UnityBannerSize(320, 50));
        // Set the listener for banner lifecycle events:
        bannerView.setListener(new BannerView.IListener() {
            @Override
            public void onBannerLoaded(BannerView bannerView) {
                lytAdView1.setVisibility(View.VISIBLE);
                lytAdView2.setVisibility(View.GONE);
                lytAdView3.setVisibility(View.GONE);
                lytAdView4.setVisibility(View.GONE);
                lytAdView5.setVisibility(View.GONE);

                lytAdView1.addView(bannerView);
            }

            @Override
            public void onBannerClick(BannerView bannerView) {

            }

            @Override
            public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo errorInfo) {
                if (ad_type_banner_option.equals("AppLovin")) {
                    viewAppLovin(activity, lytAdView1, lytAdView2, lytAdView3, lytAdView4, lytAdView5);
                } else {
                    viewStartAppBanner(lytAdView1, lytAdView2, lytAdView3, lytAdView4, lytAdView5);
                }
            }

            @Override
            public void onBannerLeftApplication(BannerView bannerView) {

            }
        });
        // Load a banner ad.
        bannerView.load();
    }

    /**
     * Starts loading the interstitial placement. Before initialization, it waits 5000 ms and then
     * calls load once without checking initialization again.
     */
    public static void viewPreLoadUnityAds(Activity activity) {
        if (UnityAds.isInitialized()) {
            UnityAds.load(interstitialAdPlacement);
        } else {
            new Handler().postDelayed(() -> {
                UnityAds.load(interstitialAdPlacement);
            }, 5000);
        }
    }

    // AppLovin

    public static void viewAppLovinAds(Activity activity) {
        // Creates a fresh MaxInterstitialAd per call and shows it as soon as it loads, with a
        // cancelable "Ad Loading..." dialog in the meantime. Every callback dismisses the dialog
        // if it is still showing. Load or display failures hand over to Unity when
        // ad_type_full_option is "UnityAds", otherwise to StartApp. An exception during setup is
        // only logged, and then nothing is shown.
        try {
            ProgressDialog dialog = new ProgressDialog(activity);
            dialog.setMessage("Ad Loading...");
            dialog.setCancelable(true);

            try {
                // The dialog is skipped for a finishing activity, and BadTokenException covers a
                // window that is already gone; loading proceeds in both cases.
                if (!activity.isFinishing()) {
                    dialog.show();
                }
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
            }

            final MaxInterstitialAd interstitialAd = new MaxInterstitialAd(max_interstitial, activity);

            interstitialAd.setListener(new MaxAdViewAdListener() {
                @Override
                public void onAdLoaded(MaxAd ad) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    interstitialAd.showAd();
                }

                @Override
                public void onAdLoadFailed(String adUnitId, MaxError error) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if (ad_type_full_option.equals("UnityAds")) {
                        viewUnityAdsAds(activity);
                    } else {
                        viewStartAppAds(activity);
                    }
                }

                @Override
                public void onAdDisplayed(MaxAd ad) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }

                @Override
                public void onAdHidden(MaxAd ad) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }

                @Override
                public void onAdClicked(MaxAd ad) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }

                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if (ad_type_full_option.equals("UnityAds")) {
                        viewUnityAdsAds(activity);
                    } else {
                        viewStartAppAds(activity);
                    }
                }

                @Override
                public void onAdExpanded(MaxAd ad) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }

                @Override
                public void onAdCollapsed(MaxAd ad) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }

            });
            interstitialAd.loadAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows only container 5 and drives the MAX banner found by R.id.max_banner_ad_view, so that
     * view must be in the current layout. Load failure, display failure and being hidden all
     * switch to the Unity banner when ad_type_banner_option is "UnityAds", otherwise to the
     * StartApp banner. After loadAd, startAutoRefresh keeps the banner refreshing.
     */
    public static void viewAppLovin(Activity activity, LinearLayout lytAdView1, LinearLayout lytAdView2, LinearLayout lytAdView3, LinearLayout lytAdView4, LinearLayout lytAdView5) {
        lytAdView1.setVisibility(View.GONE);
        lytAdView2.setVisibility(View.GONE);
        lytAdView3.setVisibility(View.GONE);
        lytAdView4.setVisibility(View.GONE);
        lytAdView5.setVisibility(View.VISIBLE);

        MaxAdView adView = activity.findViewById(R.id.max_banner_ad_view);

        adView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                if (ad_type_banner_option.equals("UnityAds")) {
                    viewUnityBanner(activity, lytAdView1, lytAdView2, lytAdView3, lytAdView4, lytAdView5);
                } else {
                    viewStartAppBanner(lytAdView1, lytAdView2, lytAdView3, lytAdView4, lytAdView5);
                }
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                if (ad_type_banner_option.equals("UnityAds")) {
                    viewUnityBanner(activity, lytAdView1, lytAdView2, lytAdView3, lytAdView4, lytAdView5);
                } else {
                    viewStartAppBanner(lytAdView1, lytAdView2, lytAdView3, lytAdView4, lytAdView5);
                }
            }

            @Override
            public void onAdClicked(MaxAd ad) {
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                if (ad_type_banner_option.equals("UnityAds")) {
                    viewUnityBanner(activity, lytAdView1, lytAdView2, lytAdView3, lytAdView4, lytAdView5);
                } else {
                    viewStartAppBanner(lytAdView1, lytAdView2, lytAdView3, lytAdView4, lytAdView5);
                }
            }

            @Override
            public void onAdExpanded(MaxAd ad) {
            }

            @Override
            public void onAdCollapsed(MaxAd ad) {
            }
        });

        adView.loadAd();
        adView.startAutoRefresh();
    }

    // Start App

    public static void viewStartAppAds(Activity activity) {
        // Loads a StartApp interstitial and shows it when it is received. The display listener and
        // onFailedToReceiveAd do nothing, so a failure here ends the fallback chain silently.
        final StartAppAd startAppAd = new StartAppAd(activity);
        startAppAd.loadAd(new AdEventListener() {
            @Override
            public void onReceiveAd(com.startapp.sdk.adsbase.Ad ad) {
                startAppAd.showAd(new AdDisplayListener() {
                    @Override
                    public void adHidden(com.startapp.sdk.adsbase.Ad ad) {
                    }

                    @Override
                    public void adDisplayed(com.startapp.sdk.adsbase.Ad ad) {
                    }

                    @Override
                    public void adClicked(com.startapp.sdk.adsbase.Ad ad) {
                    }

                    @Override
                    public void adNotDisplayed(com.startapp.sdk.adsbase.Ad ad) {
                    }
                });
            }

            @Override
            public void onFailedToReceiveAd(com.startapp.sdk.adsbase.Ad ad) {
            }
        });
    }

    /**
     * Only toggles visibility, making container 3 the single visible one; no SDK call is made
     * here.
     */
    public static void viewStartAppBanner(LinearLayout lytAdView1, LinearLayout lytAdView2, LinearLayout lytAdView3, LinearLayout lytAdView4, LinearLayout lytAdView5) {
        lytAdView1.setVisibility(View.GONE);
        lytAdView2.setVisibility(View.GONE);
        lytAdView3.setVisibility(View.VISIBLE);
        lytAdView4.setVisibility(View.GONE);
        lytAdView5.setVisibility(View.GONE);
    }

    /**
     * Same as viewStartAppBanner but for container 2, which the "StartAppCover" banner type uses.
     */
    public static void viewStartAppCover(LinearLayout lytAdView1, LinearLayout lytAdView2, LinearLayout lytAdView3, LinearLayout lytAdView4, LinearLayout lytAdView5) {
        lytAdView1.setVisibility(View.GONE);
        lytAdView2.setVisibility(View.VISIBLE);
        lytAdView3.setVisibility(View.GONE);
        lytAdView4.setVisibility(View.GONE);
        lytAdView5.setVisibility(View.GONE);
    }

    // Banner View

    public static void hideBannerAds(LinearLayout lytAdView1, LinearLayout lytAdView2, LinearLayout lytAdView3, LinearLayout lytAdView4, LinearLayout lytAdView5) {
        // Used for the "NO" banner type; all five containers end up GONE.
        lytAdView1.setVisibility(View.GONE);
        lytAdView2.setVisibility(View.GONE);
        lytAdView3.setVisibility(View.GONE);
        lytAdView4.setVisibility(View.GONE);
        lytAdView5.setVisibility(View.GONE);
    }


    /**
     * Container roles across these methods: 1 is the Unity banner, 2 the StartApp cover, 3 the
     * StartApp banner, 4 the personal image banner and 5 the MAX banner. Dispatch is on
     * ad_type_banner, and an unrecognized value shows the StartApp banner.
     */
    public static void viewBannerAds(Activity activity, LinearLayout lytAdView1, LinearLayout lytAdView2, LinearLayout lytAdView3, LinearLayout lytAdView4, LinearLayout lytAdView5) {
        switch (ad_type_banner) {
            case "AppLovin":
                viewAppLovin(activity, lytAdView1, lytAdView2, lytAdView3, lytAdView4, lytAdView5);
                break;
            case "UnityAds":
                viewUnityBanner(activity, lytAdView1, lytAdView2, lytAdView3, lytAdView4, lytAdView5);
            case "StartApp":
                viewStartAppBanner(lytAdView1, lytAdView2, lytAdView3, lytAdView4, lytAdView5);
                break;
            case "PersonalAds":
                personalBannerAds(activity, lytAdView1, lytAdView2, lytAdView3, lytAdView4, lytAdView5);
                break;
            case "NO":
                hideBannerAds(lytAdView1, lytAdView2, lytAdView3, lytAdView4, lytAdView5);
                break;
            case "StartAppCover":
                viewStartAppCover(lytAdView1, lytAdView2, lytAdView3, lytAdView4, lytAdView5);
                break;
            default:
                viewStartAppBanner(lytAdView1, lytAdView2, lytAdView3, lytAdView4, lytAdView5);
                break;
        }
    }

    /**
     * First records this activity's fully qualified name in current_activity, which is what keeps
     * or stops bannerAnimation's loop. With a non-empty img_url_banner, it shows container 4,
     * loads the image into R.id.img_banner, opens img_url_banner_click on tap when that is set,
     * and starts the flip loop. Otherwise it shows the StartApp banner.
     */
    public static void personalBannerAds(Activity activity, LinearLayout lytAdView1, LinearLayout lytAdView2, LinearLayout lytAdView3, LinearLayout lytAdView4, LinearLayout lytAdView5) {
        ImageView img_banner = activity.findViewById(R.id.img_banner);

        PackageManager pm = activity.getPackageManager();
        try {
            ActivityInfo activityInfo = pm.getActivityInfo(activity.getComponentName(), 0);
            String activityName = activityInfo.name;
            Utility.current_activity = activityName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (img_url_banner != null && !img_url_banner.isEmpty()) {
            lytAdView1.setVisibility(View.GONE);
            lytAdView2.setVisibility(View.GONE);
            lytAdView3.setVisibility(View.GONE);
            lytAdView4.setVisibility(View.VISIBLE);
            lytAdView5.setVisibility(View.GONE);

            Glide.with(activity).load(img_url_banner).into(img_banner);

            img_banner.setOnClickListener(v -> {
                if (img_url_banner_click != null && !img_url_banner_click.isEmpty()) {
                    Uri uri = Uri.parse(Utility.img_url_banner_click);
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        activity.startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(activity, "Unable to find image", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Each call schedules its own loop on this view.
            Utility.bannerAnimation(activity, img_banner);
        } else {
            Utility.viewStartAppBanner(lytAdView1, lytAdView2, lytAdView3, lytAdView4, lytAdView5);
        }
    }

    /**
     * Counts calls and shows an interstitial only when the count reaches first_view or last_view.
     * With 2 and 5, calls 1, 3 and 4 show nothing, call 2 shows, and call 5 shows and resets the
     * count to 2. Calls 8, 11 and so on then show, so after the first ad every third call shows
     * one.
     */
    public static void viewInterstitialAds(Activity activity) {

        Utility.cnt_click = Utility.cnt_click + 1;
        if (Utility.cnt_click == Utility.first_view || Utility.cnt_click == Utility.last_view) {
            // ad_type_full is matched ignoring case. "Both" alternates AppLovin and StartApp, and
            // "Both_2" alternates AppLovin and Unity, through the shared is_full flag. Any other
            // value shows StartApp.
            if (Utility.ad_type_full.equalsIgnoreCase("AppLovin")) {
                viewAppLovinAds(activity);
            } else if (Utility.ad_type_full.equalsIgnoreCase("UnityAds")) {
                viewUnityAdsAds(activity);
            } else if (Utility.ad_type_full.equalsIgnoreCase("Both")) {
                if (Utility.is_full) {
                    viewAppLovinAds(activity);
                } else {
                    viewStartAppAds(activity);
                }
                Utility.is_full = !Utility.is_full;
            } else if (Utility.ad_type_full.equalsIgnoreCase("Both_2")) {
                if (Utility.is_full) {
                    viewAppLovinAds(activity);
                } else {
                    viewUnityAdsAds(activity);
                }
                Utility.is_full = !Utility.is_full;
            } else {
                viewStartAppAds(activity);
            }

            // The reset lands on first_view, not 0, so the first_view match happens only on the
            // first pass after cnt_click starts at 0.
            if (Utility.cnt_click == Utility.last_view) {
                Utility.cnt_click = Utility.first_view;
            }
        }
    }

}
