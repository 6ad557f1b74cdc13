/*
 * Pages through a list of image paths passed in the launch intent, showing the current image's
 * file name as the title. onCreate binds the views and reads the "position" and "image_path"
 * extras. It gives the list to ImageGalleryPagerAdapter and opens the pager at that index. A page
 * listener keeps current_position and the title in step with the visible page. Afterwards
 * InternetConnection shows banner ads, and possibly an interstitial, when the device is online, or
 * shows a toast when it is offline.
 */
package com.lanlevio.video.downloader.status.saver;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.lanlevio.video.downloader.status.saver.UtilsClass.Utility;
import com.lanlevio.video.downloader.status.saver.adapter.ImageGalleryPagerAdapter;

import java.util.ArrayList;
import java.util.Objects;

public class ImageGalleryActivity extends FragmentActivity implements View.OnClickListener {
    private ImageView imgBack;
    private TextView txtTitle;
    private ViewPager viewPager;

    public LinearLayout lytAdView1;
    public LinearLayout lytAdView2;
    public LinearLayout lytAdView3;
    public LinearLayout lytAdView4;
    public LinearLayout lytAdView5;

    public ImageGalleryPagerAdapter myCustomPagerAdapter;
    public ArrayList<String> video_path = new ArrayList<>();
    public int current_position = 0;

    /**
     * When offline there is no retry: a toast appears and the first two banner containers are
     * hidden.
     */
    private void InternetConnection() {
        if (!Utility.isNetworkConnected(ImageGalleryActivity.this)) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            lytAdView1.setVisibility(View.GONE);
            lytAdView2.setVisibility(View.GONE);
        } else {
            Utility.viewBannerAds(ImageGalleryActivity.this, lytAdView1, lytAdView2, lytAdView3, lytAdView4,lytAdView5);

            if (!Utility.is_full_ads_click_time) {
                Utility.viewInterstitialAds(ImageGalleryActivity.this);
            }
        }
    }

    private void findViews() {
        imgBack = findViewById(R.id.img_back);
        txtTitle = findViewById(R.id.txt_title);
        viewPager = findViewById(R.id.viewPager);
        lytAdView1 = findViewById(R.id.lyt_ad_view_1);
        lytAdView2 = findViewById(R.id.lyt_ad_view_2);
        lytAdView3 = findViewById(R.id.lyt_ad_view_3);
        lytAdView4 = findViewById(R.id.lyt_ad_view_4);
        lytAdView5 = findViewById(R.id.lyt_ad_view_5);

        // The back image is routed to onClick, which closes the activity.
        imgBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == imgBack) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_gallery);

        findViews();

        if (getIntent() != null) {
            // The index arrives as a string extra. A missing extra throws NullPointerException
            // from requireNonNull, and non-numeric text throws NumberFormatException. An index
            // outside the list makes get throw in the title line below.
            current_position = Integer.parseInt(Objects.requireNonNull(getIntent().getStringExtra("position")));
            video_path = getIntent().getStringArrayListExtra("image_path");
            current_position = Integer.parseInt(Objects.requireNonNull(getIntent().getStringExtra("position")));
            // The title is the text after the last '/': "/sdcard/Status/a.jpg" gives "a.jpg". A
            // path with no '/' is shown whole, because lastIndexOf returns -1 and substring(0)
            // keeps everything.
            txtTitle.setText(video_path.get(current_position).substring(video_path.get(current_position).lastIndexOf("/") + 1));

            myCustomPagerAdapter = new ImageGalleryPagerAdapter(ImageGalleryActivity.this, video_path);
            viewPager.setAdapter(myCustomPagerAdapter);
            viewPager.setCurrentItem(current_position);
            // Runs on every swipe, so the index and title always match the page on screen.
            viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    current_position = position;
                    txtTitle.setText(video_path.get(current_position).substring(video_path.get(current_position).lastIndexOf("/") + 1));
                }
            });
        }

        // Runs after findViews so the ad containers are already bound.
        InternetConnection();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
