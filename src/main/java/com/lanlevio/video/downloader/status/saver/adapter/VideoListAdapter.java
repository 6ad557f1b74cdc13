/*
 * Shows a list of media file paths as thumbnail rows, each with a pop-up menu to share, save or
 * delete the file, and opens a player when a thumbnail is tapped. A tap goes through
 * viewInterstitialAds, which counts taps in shared static Utility fields. It then either starts
 * the player at once or first tries an interstitial from AppLovin, Unity Ads or StartApp, passing
 * from one network to another when one fails. dataList and video_path are read by the same index,
 * so deleteFile removes from both together. Saving copies a file into Utility.folder_saved_path
 * and asks the media scanner to index the copy.
 */
package com.lanlevio.video.downloader.status.saver.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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

import androidx.annotation.NonNull;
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

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.ViewHolder> {
    public Activity activity;
    /**
     * File paths, one per row, used for the thumbnail and the share, delete and save actions; its
     * size is the row count.
     */
    public List<String> dataList;
    /**
     * Paths handed to PlayerActivity with the tapped index, so this list must stay index-aligned
     * with dataList; deleteFile keeps them aligned by removing the same index from both.
     */
    public ArrayList<String> video_path;
    /**
     * Mode flag: a value of exactly "Status" shows Save instead of Delete in the row menu, and any
     * other value, null included, shows Delete.
     */
    public String val;

    public VideoListAdapter(Activity activity, List<String> dataList, ArrayList<String> video_path, String val) {
        this.dataList = dataList;
        this.activity = activity;
        this.video_path = video_path;
        this.val = val;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own view type, so RecyclerView only reuses a
        // holder for the same position, and onCreateViewHolder runs once per distinct position.
        return position;
    }

    @NonNull
    @Override
    public VideoListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.row_video, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onBindViewHolder(@NonNull VideoListAdapter.ViewHolder holder, int position) {
        // Glide loads the thumbnail straight from the path string in dataList.
        Glide.with(activity).load(dataList.get(position)).into(holder.imgVideoThumb);
        holder.imgVideoThumb.setBackground(Utility.setColor(activity, position));
        holder.imgMenu.setBackground(Utility.setColor(activity, position));
        // Both listeners capture the position at bind time; after a delete, the notify calls
        // rebind the rows, so the captured indexes match the shortened lists again.
        holder.imgVideoThumb.setOnClickListener(v -> viewInterstitialAds(position));
        holder.imgMenu.setOnClickListener(v -> {
            ContextThemeWrapper wrapper = new ContextThemeWrapper(activity, R.style.PopupMenu);
            // Picks one of ten popup styles by the last digit of the position. For example,
            // position 23 gives 23 % 10 = 3 and PopupMenu_4; for any non-negative position one
            // branch replaces the default style above.
            if (position % 10 == 0) {
                wrapper = new ContextThemeWrapper(activity, R.style.PopupMenu_1);
            } else if (position % 10 == 1) {
                wrapper = new ContextThemeWrapper(activity, R.style.PopupMenu_2);
            } else if (position % 10 == 2) {
                wrapper = new ContextThemeWrapper(activity, R.style.PopupMenu_3);
            } else if (position % 10 == 3) {
                wrapper = new ContextThemeWrapper(activity, R.style.PopupMenu_4);
            } else if (position % 10 == 4) {
                wrapper = new ContextThemeWrapper(activity, R.style.PopupMenu_5);
            } else if (position % 10 == 5) {
                wrapper = new ContextThemeWrapper(activity, R.style.PopupMenu_6);
            } else if (position % 10 == 6) {
                wrapper = new ContextThemeWrapper(activity, R.style.PopupMenu_7);
            } else if (position % 10 == 7) {
                wrapper = new ContextThemeWrapper(activity, R.style.PopupMenu_8);
            } else if (position % 10 == 8) {
                wrapper = new ContextThemeWrapper(activity, R.style.PopupMenu_9);
            } else if (position % 10 == 9) {
                wrapper = new ContextThemeWrapper(activity, R.style.PopupMenu_10);
            }
            PopupMenu popupMenu = new PopupMenu(wrapper, holder.imgMenu);
            popupMenu.getMenuInflater().inflate(R.menu.video_menu, popupMenu.getMenu());
            try {
                // Force the popup to show item icons via its internal helper
                Field mFieldPopup = popupMenu.getClass().getDeclaredField("mPopup");
                mFieldPopup.setAccessible(true);
                Object mPopup = mFieldPopup.get(popupMenu);
                mPopup.getClass()
                        .getDeclaredMethod("setForceShowIcon", Boolean.TYPE)
                        .invoke(mPopup, true);
            } catch (Exception error) {
                // If the internal field or method is not found, the error is printed and the menu
                // still shows, only without icons.
                error.printStackTrace();
            }
            // The null check keeps equals from being called on a null val. For "Status" rows the
            // Save item takes the place of Delete.
            if (val != null && !val.isEmpty() && val.equals("Status")) {
                popupMenu.getMenu().findItem(R.id.action_share).setVisible(true);
                popupMenu.getMenu().findItem(R.id.action_delete).setVisible(false);
                popupMenu.getMenu().findItem(R.id.action_download).setVisible(true);
            } else {
                popupMenu.getMenu().findItem(R.id.action_share).setVisible(true);
                popupMenu.getMenu().findItem(R.id.action_delete).setVisible(true);
                popupMenu.getMenu().findItem(R.id.action_download).setVisible(false);
            }

            // Each known item returns true to mark the click as handled, and an unknown id returns
            // false.
            popupMenu.setOnMenuItemClickListener(item -> {
                switch (item.getItemId()) {
                    case R.id.action_share:
                        shareVideo(position);
                        return true;

                    case R.id.action_download:
                        downloadVideo(position);
                        return true;

                    case R.id.action_delete:
                        deleteFile(position);
                        return true;

                    default:
                        return false;
                }
            });
            popupMenu.show();
        });
    }

    /**
     * Scanner callback passed to scanFile; both methods are empty, so nothing acts on the result
     * of a scan.
     */
    public static class refreshData implements MediaScannerConnection.MediaScannerConnectionClient {
        public void onMediaScannerConnected() {
        }

        public void onScanCompleted(String path, Uri uri) {
        }
    }

    /**
     * Opens PlayerActivity with the whole video_path list and the tapped index, sent as a String
     * extra named "position".
     */
    private void clickEvents(int position) {
        Intent intent = new Intent(activity, PlayerActivity.class);
        intent.putStringArrayListExtra("video_path", video_path);
        intent.putExtra("position", String.valueOf(position));
        safedk_Activity_startActivity(activity, intent);
    }

    /**
     * Shows a cancelable progress dialog, then loads a new AppLovin interstitial for each call and
     * shows it as soon as it loads.
     */
    private void viewAppLovinAds(int position) {
        try {
            final ProgressDialog dialog = new ProgressDialog(activity);
            dialog.setMessage("Ad Loading...");
            dialog.setCancelable(true);
            try {
                // Showing a dialog on a finishing activity can fail, so the show is skipped then.
                // A BadTokenException from a dead window is caught so that the ad load still goes
                // ahead.
                if (!activity.isFinishing()) {
                    dialog.show();
                }
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
            }

            MaxInterstitialAd interstitialAd = new MaxInterstitialAd(Utility.max_interstitial, activity);
            interstitialAd.setListener(new MaxAdViewAdListener() {
                @Override
                public void onAdLoaded(MaxAd ad) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // The dialog is dismissed first so that it does not stay on top of the
                    // full-screen ad.
                    interstitialAd.showAd();
                }

                @Override
                public void onAdLoadFailed(String adUnitId, MaxError error) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // Case-sensitive match, unlike the checks in viewInterstitialAds. Unity's
                    // fallback only comes back to AppLovin for "AppLovin", so the two networks
                    // cannot bounce between each other, and a chain of failures reaches StartApp
                    // after at most two networks.
                    if (Utility.ad_type_full_option.equals("UnityAds")) {
                        viewUnityAdsAds(position);
                    } else {
                        viewStartAppAds(position);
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

                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if (Utility.ad_type_full_option.equals("UnityAds")) {
                        viewUnityAdsAds(position);
                    } else {
                        viewStartAppAds(position);
                    }
                }
            });
            // Loading runs asynchronously and the listener above drives every later step; an
            // exception during setup is only printed.
            interstitialAd.loadAd();
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * Loads a new StartApp ad and shows it when it is received. Hiding the ad, failing to show it
     * and failing to receive one each open the player; the displayed and clicked callbacks do
     * nothing.
     */
    public void viewStartAppAds(int position) {
        StartAppAd startAppAd = new StartAppAd(activity);
        startAppAd.loadAd(new AdEventListener() {
            @Override
            public void onReceiveAd(@NonNull Ad ad) {

                startAppAd.showAd(new AdDisplayListener() {
                    @Override
                    public void adHidden(Ad ad) {
                        clickEvents(position);
                    }

                    @Override
                    public void adDisplayed(Ad ad) {

                    }

                    @Override
                    public void adClicked(Ad ad) {

                    }

                    @Override
                    public void adNotDisplayed(Ad ad) {
                        clickEvents(position);
                    }
                });
            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {
                clickEvents(position);
            }
        });
    }

    /**
     * Asks for confirmation first. On Yes, and only if the file still exists, it deletes the file
     * through a FileProvider content URI built from the package name plus ".provider", rescans the
     * path and removes the row.
     */
    public void deleteFile(int deletePosition) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(true);
        builder.setMessage("Are you sure you want to delete this File?");
        builder.setInverseBackgroundForced(true);
        builder.setPositiveButton("Yes", (dialog, which) -> {
            File fileDel = new File(dataList.get(deletePosition));
            try {
                if (fileDel.exists()) {
                    Uri urlFile = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider",
                            fileDel);
                    activity.getContentResolver().delete(urlFile, null, null);
                    String[] fileToBeScanned = new String[]{dataList.get(deletePosition), dataList.get(deletePosition)};
                    MediaScannerConnection.scanFile(activity, fileToBeScanned, new String[]{"image/jpg", "video/mp4"}, new refreshData());
                    // Both lists drop the same index, so later taps still hand the player the
                    // matching path.
                    dataList.remove(deletePosition);
                    video_path.remove(deletePosition);
                    // notifyItemRemoved animates the removal, and the range and full refreshes
                    // rebind the remaining rows so that their captured positions shift down by
                    // one.
                    notifyItemRemoved(deletePosition);
                    notifyItemRangeChanged(deletePosition, dataList.size());
                    notifyDataSetChanged();
                    Toast.makeText(activity, "File was Deleted", Toast.LENGTH_SHORT).show();
                }
                // A file that no longer exists just closes the dialog, with no change and no
                // message.
                dialog.dismiss();
            } catch (Exception error) {
                error.printStackTrace();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("No", (dialog, which) -> dialog.dismiss());
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Saves only when write permission is held. The target name is the text after the last '/', so
     * "/x/y/clip.mp4" becomes folder_saved_path + "/clip.mp4"; with no '/', the index -1 + 1 = 0
     * keeps the whole string.
     */
    public void downloadVideo(int position) {
        if (Utility.checkWritePermission(activity)) {
            try {
                File destFile = new File(Utility.folder_saved_path + "/" + dataList.get(position).substring(dataList.get(position).lastIndexOf("/") + 1));
                // A file of the same name already in the folder counts as already saved, so
                // nothing is overwritten.
                if (!destFile.exists()) {
                    copyFile(new File(dataList.get(position)), destFile);
                } else {
                    Toast.makeText(activity, "File already saved", Toast.LENGTH_SHORT).show();
                }
            } catch (IOException error) {
                error.printStackTrace();
                Toast.makeText(activity, activity.getString(R.string.download_failure), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(activity, activity.getResources().getString(R.string.info_permission_denied), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * An IOException from here, such as a source that is gone, removes the new target file and
     * propagates to downloadVideo, which prints it and tells the user.
     */
    private void copyFile(File sourceFile, File destFile) throws IOException {
        // Creates any missing parent folders and an empty target file before the channels open.
        if (!destFile.getParentFile().exists()) {
            destFile.getParentFile().mkdirs();
        }
        if (!destFile.exists()) {
            destFile.createNewFile();
        }
        FileChannel src = null;
        FileChannel dst = null;
        try {
            src = new FileInputStream(sourceFile).getChannel();
            dst = new FileOutputStream(destFile).getChannel();
            // Copies src.size() bytes from the start of the source into the target from offset 0
            // in a single call.
            dst.transferFrom(src, 0, src.size());

            Toast.makeText(activity, "Video saved successfully in your storage.", Toast.LENGTH_SHORT).show();
            // Both the broadcast and the scanner call ask for the new file to be indexed so that
            // gallery apps can list it.
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(destFile)));
            String[] fileToBeScanned = new String[]{destFile.getAbsolutePath(), destFile.getAbsolutePath()};
            MediaScannerConnection.scanFile(activity, fileToBeScanned, new String[]{"image/jpg", "video/mp4"}, new refreshData());
        } catch (IOException error) {
            // No empty or partial copy stays behind to pass later for an already saved file.
            destFile.delete();
            throw error;
        } finally {
            if (src != null) {
                src.close();
            }
            if (dst != null) {
                dst.close();
            }
        }
    }

    @Override
    public int getItemCount() {
        // The row count follows dataList only, so video_path is expected to have the same length.
        return dataList.size();
    }

    public void shareVideo(int position) {
        Uri photoURI = Uri.fromFile(new File(dataList.get(position)));
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("*/*");
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share.putExtra(Intent.EXTRA_STREAM, photoURI);
        safedk_Activity_startActivity(activity, share);
    }

    /**
     * Logs the call through Logger, then starts the activity; a null intent is ignored.
     */
    public static void safedk_Activity_startActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    /**
     * Holds the thumbnail and menu icon views, looked up once from the row_video layout.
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
     * Shows the Unity Ads interstitial when the SDK is initialized and the placement is ready.
     * Otherwise it may start a preload for later and falls back at once to AppLovin (only for
     * exactly "AppLovin") or to StartApp.
     */
    private void viewUnityAdsAds(int position) {
        if (UnityAds.isInitialized()) {
            if (UnityAds.isReady(Utility.interstitialAdPlacement)) {
                UnityAds.show(activity, Utility.interstitialAdPlacement);
                // The listener is set just after show. Finishing the ad opens the player, while an
                // error falls back in the same way as the not-ready branch.
                UnityAds.setListener(new IUnityAdsListener() {
                    @Override
                    public void onUnityAdsStart(String placementId) {
                    }

                    @Override
                    public void onUnityAdsReady(String placementId) {
                    }

                    @Override
                    public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
                        if (Utility.ad_type_full_option.equals("AppLovin")) {
                            viewAppLovinAds(position);
                        } else {
                            viewStartAppAds(position);
                        }
                    }

                    @Override
                    public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
                        clickEvents(position);
                    }
                });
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
     * Increments the shared Utility.cnt_click and shows an ad only when the count equals
     * first_view or last_view; any other tap opens the player at once.
     */
    private void viewInterstitialAds(int position) {
        Utility.cnt_click++;
        if (Utility.cnt_click == Utility.first_view || Utility.cnt_click == Utility.last_view) {
            if (Utility.ad_type_full.equalsIgnoreCase("AppLovin")) {
                viewAppLovinAds(position);
            } else if (Utility.ad_type_full.equalsIgnoreCase("UnityAds")) {
                viewUnityAdsAds(position);
            } else if (Utility.ad_type_full.equalsIgnoreCase("Both")) {
                if (Utility.is_full) {
                    viewAppLovinAds(position);
                } else {
                    viewStartAppAds(position);
                }
                Utility.is_full = !Utility.is_full;
            } else if (Utility.ad_type_full.equalsIgnoreCase("Both_2")) {
                if (Utility.is_full) {
                    viewAppLovinAds(position);
                } else {
                    viewUnityAdsAds(position);
                }
                Utility.is_full = !Utility.is_full;
            } else {
                viewStartAppAds(position);
            }
            // The count resets to first_view itself, so the next tap counts first_view + 1. With
            // first_view 2 and last_view 5, taps 2 and 5 show ads, then taps 8, 11 and so on: one
            // in every three.
            if (Utility.cnt_click == Utility.last_view) {
                Utility.cnt_click = Utility.first_view;
            }
        } else {
            clickEvents(position);
        }
    }
}
