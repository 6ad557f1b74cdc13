/*
 * Lists images under two tabs, one Image_SubFragment per title in mArrStringStatus, and asks a
 * page to refresh itself with its title whenever its tab is selected. onCreate wires the ad
 * containers, the titles, the adapter and the tab strip, then posts the first page's load 200 ms
 * later behind a non-cancelable dialog, and onDestroy clears both. The adapter and the activity
 * share mPageReferenceMapStatus: the adapter records each page it creates or restores under its
 * position and drops it when the pager destroys it, and every lookup of a page goes through that
 * map.
 */
package com.lanlevio.video.downloader.status.saver;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lanlevio.video.downloader.status.saver.UtilsClass.Utility;
import com.lanlevio.video.downloader.status.saver.fragment.Image_SubFragment;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The image twin of WAVideoActivity: two tabs, one Image_SubFragment per title ("status" then
 * "saved"), refreshed when their tab is selected.
 */
public class WAImageActivity extends AppCompatActivity {
    /**
     * Five ad containers: when online, all five go to Utility.viewBannerAds, while the offline
     * branch hides the first four.
     */
    private LinearLayout lytAdView1, lytAdView2, lytAdView3, lytAdView4, lytAdView5;

    /**
     * Position to page, written by the adapter; a position has an entry from its instantiation
     * until destroyItem.
     */
    public HashMap<Integer, Image_SubFragment> mPageReferenceMapStatus;
    /**
     * Tab titles by position, status first and saved second; each title is both a page's "text"
     * argument and the value passed to updateViewStatus.
     */
    public ArrayList<String> mArrStringStatus;
    public ProgressDialog mProgressDialog;
    public ViewPager mViewPagerStatus;
    /**
     * Built on the thread that creates the activity, the main thread, so the delayed first load
     * runs there.
     */
    private final Handler mHandler = new Handler();

    /**
     * Offline, it shows a toast and hides ad containers; online, it fills the banners and shows a
     * full-screen ad only while Utility.is_full_ads_click_time is false.
     */
    private void InternetConnection() {
        if (!Utility.isNetworkConnected(this)) {
            Toast.makeText(this, getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            lytAdView1.setVisibility(View.GONE);
            lytAdView2.setVisibility(View.GONE);
            lytAdView3.setVisibility(View.GONE);
            lytAdView4.setVisibility(View.GONE);
        } else {
            Utility.viewBannerAds(this, lytAdView1, lytAdView2, lytAdView3, lytAdView4, lytAdView5);
            if (!Utility.is_full_ads_click_time) {
                Utility.viewInterstitialAds(this);
            }
        }
    }

    /**
     * Returns null for a position the pager has not instantiated or has already destroyed.
     */
    public Image_SubFragment getFragment_Status(int i) {
        return mPageReferenceMapStatus.get(i);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_tabs);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.wa_image_status));
        }
        // Installs an empty VM policy, which replaces any VM policy set earlier.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        lytAdView1 = findViewById(R.id.lyt_ad_view_1);
        lytAdView2 = findViewById(R.id.lyt_ad_view_2);
        lytAdView3 = findViewById(R.id.lyt_ad_view_3);
        lytAdView4 = findViewById(R.id.lyt_ad_view_4);
        lytAdView5 = findViewById(R.id.lyt_ad_view_5);
        // Runs after the five lookups above, since both of its branches use those containers.
        InternetConnection();

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("Loading...");
        mProgressDialog.setCancelable(false);

        SmartTabLayout viewTabStatus = findViewById(R.id.view_tab_status);
        mViewPagerStatus = findViewById(R.id.viewpager_status);

        mArrStringStatus = new ArrayList<>();
        mArrStringStatus.add(getResources().getString(R.string.status));
        mArrStringStatus.add(getResources().getString(R.string.saved));
        // Created before setAdapter, because the adapter writes into it as soon as the pager asks
        // for pages.
        mPageReferenceMapStatus = new HashMap<>();

        mViewPagerStatus.setAdapter(new ViewPagerAdapterStatus(getSupportFragmentManager(), mArrStringStatus));
        mViewPagerStatus.setCurrentItem(0);
        viewTabStatus.setViewPager(mViewPagerStatus);
        mViewPagerStatus.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The page is looked up by the pager's current item and the title by position; at
                // selection both name the same page.
                getFragment_Status(mViewPagerStatus.getCurrentItem()).updateViewStatus(mArrStringStatus.get(position));
            }
        });
        // As in WAVideoActivity: the first page is loaded once the pager has created it.
        mProgressDialog.show();
        mHandler.postDelayed(() -> {
            // The current item is read when the task runs, so a swipe within the delay loads the
            // page then shown.
            String text = mArrStringStatus.get(mViewPagerStatus.getCurrentItem());
            getFragment_Status(mViewPagerStatus.getCurrentItem()).updateViewStatus(text);
            mProgressDialog.dismiss();
        }, 200);
    }

    @Override
    public void onDestroy() {
        // As in WAVideoActivity: leaving within the 200 ms drops the pending load and its dialog.
        mHandler.removeCallbacksAndMessages(null);
        // Dismissed here as well, because the pending dismiss was removed along with the load.
        mProgressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds one Image_SubFragment per title, with the title as its "text" argument and its
     * position as its tag.
     */
    public class ViewPagerAdapterStatus extends FragmentStatePagerAdapter {
        public List<String> mList;

        public ViewPagerAdapterStatus(FragmentManager fragmentManager, List<String> list) {
            super(fragmentManager);
            mList = list;
        }

        /**
         * Dropping the entry keeps the map from handing out a destroyed fragment.
         */
        public void destroyItem(@NotNull ViewGroup viewGroup, int i, @NotNull Object obj) {
            super.destroyItem(viewGroup, i, obj);
            mPageReferenceMapStatus.remove(i);
        }

        public int getCount() {
            return mList.size();
        }

        /** As in WAVideoActivity: a page restored after a restart is tagged and mapped here. */
        @NotNull
        public Object instantiateItem(@NotNull ViewGroup viewGroup, int i) {
            // For a new page, getItem has already tagged and mapped it, so repeating both steps
            // here changes nothing.
            Image_SubFragment image_SubFragment = (Image_SubFragment) super.instantiateItem(viewGroup, i);
            image_SubFragment.setTags(i);
            mPageReferenceMapStatus.put(i, image_SubFragment);
            return image_SubFragment;
        }

        @NotNull
        public Fragment getItem(int i) {
            Image_SubFragment image_SubFragment = new Image_SubFragment();
            Bundle bundle = new Bundle();
            // Arguments are kept across recreation, so the title goes in the bundle.
            bundle.putString("text", mList.get(i));
            image_SubFragment.setArguments(bundle);
            image_SubFragment.setTags(i);
            mPageReferenceMapStatus.put(i, image_SubFragment);
            return image_SubFragment;
        }

        public int getItemPosition(@NotNull Object obj) {
            int tags = ((Image_SubFragment) obj).getTags();
            // A non-negative tag keeps the page at that position (tag 1 stays at 1); a negative
            // tag returns POSITION_NONE, so on the next notifyDataSetChanged the pager drops it
            // and builds a new page.
            return tags >= 0 ? tags : POSITION_NONE;
        }

        public CharSequence getPageTitle(int i) {
            // These are the titles shown by the SmartTabLayout bound to this pager.
            return mList.get(i);
        }
    }
}
