/*
 * Pages through image files full-screen, one page per path in dataList. instantiateItem inflates
 * row_full_image, decodes the whole file into its TouchImageView, adds the page to the container
 * and returns that page view as its key. isViewFromObject matches by identity, and destroyItem
 * removes the same view.
 */
package com.lanlevio.video.downloader.status.saver.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.lanlevio.video.downloader.status.saver.R;
import com.lanlevio.video.downloader.status.saver.UtilsClass.TouchImageView;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ImageGalleryPagerAdapter extends PagerAdapter {

    public Context context;

    public LayoutInflater layoutInflater;
    public List<String> dataList;

    public ImageGalleryPagerAdapter(Context context, List<String> dataList) {
        this.context = context;
        // The inflater is fetched once and reused for every page.
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.dataList = dataList;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, @NotNull Object object) {
        // The cast requires the root view of row_full_image to be a LinearLayout.
        container.removeView((LinearLayout) object);
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @NotNull
    @Override
    public Object instantiateItem(@NotNull ViewGroup container, int position) {
        final View itemView = layoutInflater.inflate(R.layout.row_full_image, container, false);
        TouchImageView imageView = itemView.findViewById(R.id.large_img);
        Bitmap bitmap = null;
        try {
            // The file is decoded at full size; if decoding fails, decodeFile returns null and the
            // page shows no image.
            bitmap = BitmapFactory.decodeFile(new File(dataList.get(position)).getAbsolutePath());
            imageView.setImageBitmap(bitmap);

        } catch (Exception e) {
            e.printStackTrace();
        }

        container.addView(itemView);

        return itemView;
    }

    @Override
    public boolean isViewFromObject(@NotNull View view, @NotNull Object object) {
        return view == object;
    }

}
