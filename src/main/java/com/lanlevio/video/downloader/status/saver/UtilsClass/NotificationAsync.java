/*
 * Downloads a URL into a newly created .mp4 file on a background thread while keeping one
 * status-bar notification, keyed by id, up to date. onPreExecute runs first on the UI thread: it
 * creates the target file and builds the notification, and on API 26 and above it also creates a
 * channel named after the title. doInBackground streams the response into that file and pushes
 * percentage updates through the builder and manager prepared before it. onPostExecute then
 * rebuilds the notification with a success or failure text, and either scans the finished file
 * into the media index or deletes it.
 */
package com.lanlevio.video.downloader.status.saver.UtilsClass;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.lanlevio.video.downloader.status.saver.GalleryActivity;
import com.lanlevio.video.downloader.status.saver.R;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NotificationAsync extends AsyncTask<Void, Void, String> {

    /**
     * Legacy builder, set only on the below-API-26 path; notificationBuilder plays the same role
     * on API 26 and above.
     */
    public NotificationCompat.Builder builder;
    /**
     * Set in onPreExecute on both API branches; the pre-26 branch of onPostExecute uses this
     * stored value instead of fetching the service again.
     */
    public NotificationManager manager;
    public NotificationChannel mChannel;
    @SuppressLint("StaticFieldLeak")
    public Context mContext;
    public NotificationCompat.Builder notificationBuilder;
    /**
     * Serves as notification id, PendingIntent request code and channel id, so every update from
     * this task replaces the same notification.
     */
    public int id;
    /**
     * pathVideo is filled in by onPreExecute and read by both later callbacks; if file creation
     * throws, it keeps its initial value.
     */
    public String title, strUrl, pathVideo = "";

    public NotificationAsync(Context context, int i, String title, String url) {
        mContext = context;
        id = i;
        this.title = title;
        strUrl = url;
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onPreExecute() {
        super.onPreExecute();
        try {
            // Creating the file here, before doInBackground starts, gives the cancel intent and
            // the download loop the same path; an IOException is only printed and execution
            // continues.
            pathVideo = FilesData.getInstance(mContext).createVideoFileWithName(title, ".mp4").getPath();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Intent intent = new Intent();
        intent.putExtra("id", id);
        intent.putExtra("pathVideo", pathVideo);
        intent.setAction("CANCEL_ACTION");
        // Using id as the request code keeps each task's PendingIntent distinct, and
        // FLAG_UPDATE_CURRENT replaces the id and path extras when a matching one already exists.
        PendingIntent cancel_intent = PendingIntent.getActivity(mContext, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            CharSequence name = title;
            int importance = NotificationManager.IMPORTANCE_LOW;
            // Each download gets its own low-importance channel whose id is the task id and whose
            // visible name is the title.
            mChannel = new NotificationChannel(String.valueOf(id), name, importance);
            mChannel.setDescription(mContext.getString(R.string.download));
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            manager.createNotificationChannel(mChannel);
            // setChannelId below overrides the channel given to this constructor, so the
            // notification is posted on the per-task channel.
            notificationBuilder = new NotificationCompat.Builder(mContext, "id_download")
                    .setSmallIcon(R.drawable.logo)
                    .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                    .setChannelId(String.valueOf(id))
                    .setSound(null)
                    .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.logo))
                    .setContentTitle(title)
                    .setContentText(mContext.getString(R.string.download))
                    .setContentIntent(cancel_intent)
                    .setAutoCancel(true)
                    .setColor(mContext.getResources().getColor(R.color.colorPrimary))
                    .setPriority(Notification.PRIORITY_MAX)
                    .setWhen(System.currentTimeMillis())
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(title));
            manager.notify(id, notificationBuilder.build());
        } else {
            manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // On this path the builder is only prepared; the first notify happens at the first
            // progress update in doInBackground.
            builder = new NotificationCompat.Builder(mContext);
            builder.setSmallIcon(R.drawable.logo).setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.logo))
                    .setContentTitle(title)
                    .setSound(null)
                    .setContentText(mContext.getString(R.string.download))
                    .setContentIntent(cancel_intent)
                    .setAutoCancel(true);
        }
    }

    @Override
    public String doInBackground(Void... unused) {
        try {
            URL url = new URL(strUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.connect();
            int lenghtOfFile = connection.getContentLength();
            InputStream input = new BufferedInputStream(connection.getInputStream());
            OutputStream output = new FileOutputStream(pathVideo);
            byte data[] = new byte[80192];
            long total = 0;
            int count;
            int i = 0;
            int progress = 0;
            // read returns -1 only at end of stream, and a chunk can be shorter than the buffer,
            // so only count bytes are added and written.
            while ((count = input.read(data)) != -1) {
                total += count;
                // progress is only shown when the server reports the content length
                if (++i > 5 && lenghtOfFile > 0) {
                    // total is a long, so total * 100 stays exact for large files. Example:
                    // 4,500,000 of 10,000,000 bytes gives 450,000,000 / 10,000,000 = 45%.
                    progress = (int) ((total * 100) / lenghtOfFile);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        notificationBuilder.setProgress(100, progress, false);
                        notificationBuilder.setContentText(mContext.getString(R.string.download) + " " + progress + "%");
                        manager.notify(id, notificationBuilder.build());
                    } else {
                        builder.setProgress(100, progress, false);
                        builder.setContentText(mContext.getString(R.string.download) + " " + progress + "%");
                        manager.notify(id, builder.build());
                    }
                    // Because i must climb back past 5, the notification is refreshed on every
                    // sixth chunk rather than on each read.
                    i = 0;
                }
                // The chunk just read is written before the cancel check, so every byte received
                // up to the cancel reaches the file.
                output.write(data, 0, count);
                // After cancel(), AsyncTask passes the result to onCancelled instead of
                // onPostExecute, and onCancelled here only calls super.
                if (isCancelled()) {
                    break;
                }
            }
            output.flush();
            output.close();
            input.close();
            // onPostExecute treats any non-null result as success; every exception, including a
            // failure to open pathVideo, returns null instead.
            return "OK";
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onPostExecute(String file_url) {
        super.onPostExecute(file_url);
        // The API 26+ branch creates a fresh channel and builder, and its content intent opens
        // GalleryActivity instead of carrying the cancel extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            CharSequence name = title;
            int importance = NotificationManager.IMPORTANCE_LOW;
            mChannel = new NotificationChannel(String.valueOf(id), name, importance);
            mChannel.setDescription(mContext.getString(R.string.download));
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            manager.createNotificationChannel(mChannel);
            notificationBuilder = new NotificationCompat.Builder(mContext, "id_download")
                    .setSmallIcon(R.drawable.logo)
                    .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                    .setChannelId(String.valueOf(id))
                    .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.logo))
                    .setContentTitle(title)
                    .setContentText(mContext.getString(R.string.download))
                    .setContentIntent(PendingIntent.getActivity(mContext, 0,
                            new Intent(mContext, GalleryActivity.class), PendingIntent.FLAG_UPDATE_CURRENT))
                    .setSound(null)
                    .setAutoCancel(true)
                    .setColor(mContext.getResources().getColor(R.color.colorPrimary))
                    .setPriority(Notification.PRIORITY_MAX)
                    .setWhen(System.currentTimeMillis())
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(title));
            // This notify shows the plain download text, and the branch below replaces it at once
            // on the same id.
            manager.notify(id, notificationBuilder.build());
            if (file_url != null) {
                notificationBuilder.setContentText(mContext.getString(R.string.download_success));
                // A max of 0 removes the progress bar left by doInBackground.
                notificationBuilder.setProgress(0, 0, false);
                manager.notify(id, notificationBuilder.build());
                Toast.makeText(mContext, pathVideo, Toast.LENGTH_SHORT).show();
                // Scanning adds the finished file to the media index so media apps can list it.
                MediaScannerConnection.scanFile(mContext, new String[]{pathVideo}, null, null);
            } else {
                notificationBuilder.setContentText(mContext.getString(R.string.download_failure));
                notificationBuilder.setProgress(0, 0, false);
                manager.notify(id, notificationBuilder.build());
                Toast.makeText(mContext, mContext.getString(R.string.download_failure), Toast.LENGTH_SHORT).show();
                // Whatever was written to pathVideo is removed when the download failed.
                FilesData.deleteFile(pathVideo);
            }
        } else {
            // The builder from onPreExecute is replaced, while manager is still the one
            // onPreExecute stored.
            builder = new NotificationCompat.Builder(mContext);
            builder.setSmallIcon(R.drawable.logo).setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.logo))
                    .setContentTitle(title)
                    .setSound(null)
                    .setContentText(mContext.getString(R.string.download))
                    .setContentIntent(PendingIntent.getActivity(mContext, 0,
                            new Intent(mContext, GalleryActivity.class), PendingIntent.FLAG_UPDATE_CURRENT))
                    .setAutoCancel(true);
            if (file_url != null) {
                builder.setContentText(mContext.getString(R.string.download_success));
                builder.setProgress(0, 0, false);
                manager.notify(id, builder.build());
                Toast.makeText(mContext, pathVideo, Toast.LENGTH_SHORT).show();
                MediaScannerConnection.scanFile(mContext, new String[]{pathVideo}, null, null);
            } else {
                builder.setContentText(mContext.getString(R.string.download_failure));
                builder.setProgress(0, 0, false);
                manager.notify(id, builder.build());
                Toast.makeText(mContext, mContext.getString(R.string.download_failure), Toast.LENGTH_SHORT).show();
                FilesData.deleteFile(pathVideo);
            }
        }
    }
}
