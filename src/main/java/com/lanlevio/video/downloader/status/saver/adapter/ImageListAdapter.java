package com.lanlevio.video.downloader.status.saver.adapter;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.lanlevio.video.downloader.status.saver.ImageGalleryActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The image twin of VideoListAdapter: the same rows and menu (Share, and Download for "Status"
 * lists, else Delete), but a tap opens the image viewer at that image.
 */
public class ImageListAdapter extends VideoListAdapter {

    public ImageListAdapter(Activity activity, List<String> dataList, ArrayList<String> image_path, String val) {
        super(activity, dataList, image_path, val);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        holder.imgVideoThumb.setOnClickListener(v -> {
            Intent intent = new Intent(activity, ImageGalleryActivity.class);
            intent.putStringArrayListExtra("image_path", video_path);
            intent.putExtra("position", String.valueOf(position));
            safedk_Activity_startActivity(activity, intent);
        });
    }
}
