/*
 * Lists saved media files in a RecyclerView, loading each path's thumbnail and giving each row a
 * tap action and a share/delete popup menu. A thumbnail tap goes through viewInterstitialAds,
 * which counts taps in static Utility state and, on the configured counts, runs one of three
 * interstitial networks. Each network's callbacks either fall back to another network or end in
 * clickEvents, which opens PlayerActivity at that position. dataList and video_path are indexed
 * together: the player receives video_path with the tapped position, and deleteFile removes the
 * same index from both. Copying and deleting notify the media scanner so other apps see the
 * change.
 */
package com.lanlevio.video.downloader.status.saver.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlevio.video.downloader.status.saver.PlayerActivity;
import com.lanlevio.video.downloader.status.saver.R;
import com.lanlevio.video.downloader.status.saver.UtilsClass.Utility;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.bumptech.glide.Glide;
import com.safedk.android.utils.Logger;
import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class GalleryListAdapter extends RecyclerView.Adapter<GalleryListAdapter.ViewHolder> {
    /**
     * Absolute file paths of the rows; thumbnails, share, save and delete all read the path at the
     * row's position.
     */
    public List<String> dataList;
    public Activity activity;
    public View view;
    public GalleryListAdapter.ViewHolder viewHolder;
    /**
     * Handed whole to PlayerActivity together with an index into it, so deleteFile removes entries
     * here at the same index as in dataList.
     */
    public ArrayList<String> video_path;

    public GalleryListAdapter(Activity activity, List<String> dataList, ArrayList<String> video_path) {
        this.dataList = dataList;
        this.activity = activity;
        this.video_path = video_path;
    }

    /**
     * The tapped index is sent as a String extra, so position 4 arrives in the player as "4". The
     * ad callbacks call this when an ad closes or cannot be shown, so the player opens after the
     * ad.
     */
    private void clickEvents(int pos) {
        Intent intent = new Intent(activity, PlayerActivity.class);
        intent.putStringArrayListExtra("video_path", video_path);
        intent.putExtra("position", String.valueOf(pos));
        safedk_Activity_startActivity(activity, intent);
    }

    /**
     * Copies sourceFile byte for byte into destFile, creating any missing parent folders and the
     * empty target first; transferFrom copies source.size() bytes starting at position 0 of the
     * destination.
     */
    private void copyFile(File sourceFile, File destFile) throws IOException {
        FileChannel source = null;
        FileChannel destination = null;

        if (!destFile.getParentFile().exists())
            destFile.getParentFile().mkdirs();

        if (!destFile.exists()) {
            destFile.createNewFile();
        }

        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            destination.transferFrom(source, 0, source.size());
        } finally {
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
            Toast.makeText(activity, "Video saved successfully in your storage.", Toast.LENGTH_SHORT).show();
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(destFile)));
            // The same path is passed twice, paired once with an image and once with a video MIME
            // type, and VideoListAdapter.refreshData receives the scan callback.
            MediaScannerConnection.scanFile(activity, new String[]{destFile.getAbsolutePath(), destFile.getAbsolutePath()}, new String[]{"image/jpg", "video/mp4"}, new VideoListAdapter.refreshData());
        }
    }

    /**
     * Loads a MaxInterstitialAd for Utility.max_interstitial behind a cancelable loading dialog
     * and shows it as soon as it loads. Any exception during setup is printed and swallowed, and
     * in that case the player is not opened.
     */
    private void viewAppLovinAds(int position) {
        try {
            final ProgressDialog progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Ad Loading...");
            progressDialog.setCancelable(true);
            try {
                // A finishing activity has no valid window for a dialog; this check plus the
                // BadTokenException catch keep the ad flow going without the dialog.
                if (!activity.isFinishing()) {
                    progressDialog.show();
                }
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
            }
            final MaxInterstitialAd interstitialAd = new MaxInterstitialAd(Utility.max_interstitial, activity);

            // Every callback dismisses the loading dialog if it is still showing, since which
            // callback comes first depends on how the load ends.
            interstitialAd.setListener(new MaxAdViewAdListener() {
                @Override
                public void onAdClicked(MaxAd maxAd) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onAdCollapsed(MaxAd maxAd) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onAdDisplayed(MaxAd maxAd) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onAdExpanded(MaxAd maxAd) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onAdHidden(MaxAd maxAd) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // The player opens only after the user closes the ad.
                    clickEvents(position);
                }

                @Override
                public void onAdLoaded(MaxAd maxAd) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Showing from the load callback means the ad is never shown before it is
                    // ready.
                    interstitialAd.showAd();
                }

                @Override
                public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // The fallback network comes from ad_type_full_option: "UnityAds" goes to
                    // Unity, any other value to StartApp.
                    if (Utility.ad_type_full_option.equals("UnityAds")) {
                        viewUnityAdsAds(position);
                    } else {
                        viewStartAppAds(position);
                    }
                }

                @Override
                public void onAdLoadFailed(String s, MaxError maxError) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // A load failure uses the same fallback rule as a display failure.
                    if (Utility.ad_type_full_option.equals("UnityAds")) {
                        viewUnityAdsAds(position);
                    } else {
                        viewStartAppAds(position);
                    }
                }

            });
            // loadAd only starts the request; the result arrives through the listener above.
            interstitialAd.loadAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Shows an interstitial on the configured clicks, otherwise opens the player directly
    private void viewInterstitialAds(int pos) {
        // cnt_click is a static counter in Utility, so the count outlives this adapter instance.
        Utility.cnt_click++;
        // Example with first_view 2 and last_view 5: taps 1, 3 and 4 open the player, taps 2 and 5
        // show an ad, then the counter resets to 2, so afterwards an ad comes on every third tap.
        if (Utility.cnt_click == Utility.first_view || Utility.cnt_click == Utility.last_view) {
            if (Utility.ad_type_full.equalsIgnoreCase("AppLovin")) {
                viewAppLovinAds(pos);
            } else if (Utility.ad_type_full.equalsIgnoreCase("UnityAds")) {
                viewUnityAdsAds(pos);
            } else if (Utility.ad_type_full.equalsIgnoreCase("Both")) {
                // "Both" alternates AppLovin and StartApp on successive ad slots by flipping the
                // static is_full; "Both_2" does the same with AppLovin and Unity.
                if (Utility.is_full) {
                    viewAppLovinAds(pos);
                } else {
                    viewStartAppAds(pos);
                }
                Utility.is_full = !Utility.is_full;
            } else if (Utility.ad_type_full.equalsIgnoreCase("Both_2")) {
                if (Utility.is_full) {
                    viewAppLovinAds(pos);
                } else {
                    viewUnityAdsAds(pos);
                }
                Utility.is_full = !Utility.is_full;
            } else {
                viewStartAppAds(pos);
            }
            // Resetting to first_view rather than zero means later cycles skip the taps before
            // first_view.
            if (Utility.cnt_click == Utility.last_view) {
                Utility.cnt_click = Utility.first_view;
            }
        } else {
            clickEvents(pos);
        }
    }

    /**
     * Shows the Unity interstitial at interstitialAdPlacement when the SDK is initialized and the
     * placement is ready. Otherwise it optionally preloads for a later tap and falls back at once
     * to AppLovin or StartApp, as ad_type_full_option says.
     */
    private void viewUnityAdsAds(int position) {
        if (UnityAds.isInitialized()) {
            if (UnityAds.isReady(Utility.interstitialAdPlacement)) {
                UnityAds.show(activity, Utility.interstitialAdPlacement);
                // The listener is attached after show is called; finishing, whatever the
                // FinishState, opens the player, and an error falls back to another network.
                UnityAds.setListener(new IUnityAdsListener() {
                    @Override
                    public void onUnityAdsReady(String s) {
                    }

                    @Override
                    public void onUnityAdsStart(String s) {
                    }

                    @Override
                    public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
                        clickEvents(position);
                    }

                    @Override
                    public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
                        if (Utility.ad_type_full_option.equals("AppLovin")) {
                            viewAppLovinAds(position);
                        } else {
                            viewStartAppAds(position);
                        }
                    }
                });
            } else {
                // Preloading only prepares a later tap; this tap still goes to the fallback
                // network.
                if (Utility.is_pre_load) {
                    Utility.viewPreLoadUnityAds(activity);
                }
                if (Utility.ad_type_full_option.equals("AppLovin")) {
                    viewAppLovinAds(position);
                } else {
                    viewStartAppAds(position);
                }
            }
        } else {
            if (Utility.is_pre_load) {
                Utility.viewPreLoadUnityAds(activity);
            }
            if (Utility.ad_type_full_option.equals("AppLovin")) {
                viewAppLovinAds(position);
            } else {
                viewStartAppAds(position);
            }
        }

    }

    /**
     * Asks for confirmation, then deletes the file at pos through its FileProvider content URI
     * (authority is the package name plus ".provider") and removes the row.
     */
    public void deleteFile(int pos) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setMessage("Are you sure you want to delete this File?")
                .setInverseBackgroundForced(true);
        alertDialogBuilder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        File file = new File(dataList.get(pos));
                        try {
                            // If the file no longer exists, nothing is removed from the lists and
                            // the dialog just closes.
                            if (file.exists()) {
                                Uri contentUri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", file);
                                activity.getContentResolver().delete(contentUri, null, null);
                                MediaScannerConnection.scanFile(activity, new String[]{dataList.get(pos), dataList.get(pos)}, new String[]{"image/jpg", "video/mp4"}, new VideoListAdapter.refreshData());

                                // Both lists drop the same index so video_path stays aligned with
                                // dataList for the player.
                                dataList.remove(pos);
                                video_path.remove(pos);
                                notifyItemRemoved(pos);
                                // Rebinding is needed because the click lambdas captured the old
                                // positions: after removing index 2, the row that was at 3 must
                                // now act on index 2.
                                notifyItemRangeChanged(pos, dataList.size());
                                notifyDataSetChanged();
                                Toast.makeText(activity, "File was Deleted", Toast.LENGTH_SHORT).show();
                            }
                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                            dialog.dismiss();
                        }
                    }
                });
        alertDialogBuilder.setNegativeButton("No", (dialog, id) -> dialog.dismiss());
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Copies the file at pos into Utility.folder_saved_path under its own file name once
     * checkWritePermission passes. For example "/a/b/clip.mp4" becomes folder_saved_path +
     * "/clip.mp4"; if that file already exists, only a toast is shown.
     */
    public void downloadVideo(int pos) {
        if (Utility.checkWritePermission(activity)) {
            try {
                File destFile = new File(Utility.folder_saved_path + "/" + dataList.get(pos).substring(dataList.get(pos).lastIndexOf("/") + 1));
                if (destFile.exists()) {
                    Toast.makeText(activity, "File already saved", Toast.LENGTH_SHORT).show();
                } else {
                    File file = new File(dataList.get(pos));
                    destFile = new File(Utility.folder_saved_path + "/" + dataList.get(pos).substring(dataList.get(pos).lastIndexOf("/") + 1));
                    copyFile(file, destFile);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(activity, activity.getResources().getString(R.string.info_permission_denied), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public int getItemViewType(final int position) {
        return position;
    }

    public void shareVideo(int pos) {
        Uri uri = Uri.fromFile(new File(dataList.get(pos)));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("*/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        safedk_Activity_startActivity(activity, intent);
    }

    /**
     * Loads a StartAppAd and shows it once it is received. The player opens when the ad is hidden,
     * when it fails to load or when it is not displayed.
     */
    public void viewStartAppAds(int pos) {
        final StartAppAd startAppAd = new StartAppAd(activity);
        startAppAd.loadAd(new AdEventListener() {
            @Override
            public void onFailedToReceiveAd(Ad failedAd) {
                clickEvents(pos);
            }

            @Override
            public void onReceiveAd(Ad receivedAd) {
                startAppAd.showAd(new AdDisplayListener() {
                    @Override
                    public void adClicked(Ad ad) {
                    }

                    @Override
                    public void adDisplayed(Ad ad) {
                    }

                    @Override
                    public void adHidden(Ad ad) {
                        clickEvents(pos);
                    }

                    @Override
                    public void adNotDisplayed(Ad ad) {
                        clickEvents(pos);
                    }
                });
            }
        });
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Glide loads the thumbnail from the file path, and Utility.setColor picks the background
        // of both views by position.
        Glide.with(activity).load(dataList.get(position)).into(holder.imgVideoThumb);
        holder.imgVideoThumb.setBackground(Utility.setColor(activity, position));
        holder.imgMenu.setBackground(Utility.setColor(activity, position));
        // The lambdas capture the bound position, which is why deleteFile rebinds rows after a
        // removal.
        holder.imgVideoThumb.setOnClickListener(view -> viewInterstitialAds(position));

        holder.imgMenu.setOnClickListener(view -> {
            ContextThemeWrapper ctw = new ContextThemeWrapper(activity, R.style.PopupMenu);
            // The menu theme cycles through ten styles by position modulo 10, so position 23 gives
            // 3 and PopupMenu_4. For any non-negative position one branch matches and replaces the
            // default style.
            if (position % 10 == 0) {
                ctw = new ContextThemeWrapper(activity, R.style.PopupMenu_1);
            } else if (position % 10 == 1) {
                ctw = new ContextThemeWrapper(activity, R.style.PopupMenu_2);
            } else if (position % 10 == 2) {
                ctw = new ContextThemeWrapper(activity, R.style.PopupMenu_3);
            } else if (position % 10 == 3) {
                ctw = new ContextThemeWrapper(activity, R.style.PopupMenu_4);
            } else if (position % 10 == 4) {
                ctw = new ContextThemeWrapper(activity, R.style.PopupMenu_5);
            } else if (position % 10 == 5) {
                ctw = new ContextThemeWrapper(activity, R.style.PopupMenu_6);
            } else if (position % 10 == 6) {
                ctw = new ContextThemeWrapper(activity, R.style.PopupMenu_7);
            } else if (position % 10 == 7) {
                ctw = new ContextThemeWrapper(activity, R.style.PopupMenu_8);
            } else if (position % 10 == 8) {
                ctw = new ContextThemeWrapper(activity, R.style.PopupMenu_9);
            } else if (position % 10 == 9) {
                ctw = new ContextThemeWrapper(activity, R.style.PopupMenu_10);
            }
            final PopupMenu popup = new PopupMenu(ctw, holder.imgMenu);
            popup.getMenuInflater().inflate(R.menu.video_menu, popup.getMenu());
            // Forces the popup menu to show item icons
            try {
                // Reflection reaches PopupMenu's internal mPopup field to call setForceShowIcon;
                // if the field or method is not found, the exception is printed and the menu shows
                // without icons.
                Field mFieldPopup = PopupMenu.class.getDeclaredField("mPopup");
                mFieldPopup.setAccessible(true);
                Object mPopup = mFieldPopup.get(popup);
                mPopup.getClass()
                        .getDeclaredMethod("setForceShowIcon", boolean.class)
                        .invoke(mPopup, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            popup.getMenu().findItem(R.id.action_share).setVisible(true);
            popup.getMenu().findItem(R.id.action_delete).setVisible(true);
            popup.getMenu().findItem(R.id.action_download).setVisible(false);
            // Returning true marks the item as handled; an unknown id returns false.
            popup.setOnMenuItemClickListener(item -> {
                switch (item.getItemId()) {
                    case R.id.action_download:
                        downloadVideo(position);
                        return true;
                    case R.id.action_share:
                        shareVideo(position);
                        return true;
                    case R.id.action_delete:
                        deleteFile(position);
                        return true;
                    default:
                        return false;
                }
            });

            popup.show();
        });

    }

    @NotNull
    @Override
    public GalleryListAdapter.ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        // Each row inflates row_video, and ViewHolder looks up its thumbnail and menu views once.
        view = LayoutInflater.from(activity).inflate(R.layout.row_video, parent, false);
        viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    /**
     * Caches the two ImageViews of a row so binding does not repeat findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgVideoThumb;
        public ImageView imgMenu;

        public ViewHolder(View itemView) {
            super(itemView);
            imgVideoThumb = itemView.findViewById(R.id.img_video_thumb);
            imgMenu = itemView.findViewById(R.id.img_menu);
        }
    }

    /**
     * Logs the call, then starts the activity; a null intent is ignored rather than passed on.
     */
    public static void safedk_Activity_startActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) return;
        activity.startActivity(intent);
    }

}
