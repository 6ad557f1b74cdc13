/*
 * Shows a screen with two swipeable tabs, titled from the status and saved strings, each hosting a
 * Video_SubFragment, plus banner and interstitial ads when the device is online. The pager adapter
 * records each page it creates or restores in mPageReferenceMapStatus. Both the page-change
 * listener and a delayed startup runnable look pages up there and call updateViewStatus with that
 * tab's title. A non-cancelable progress dialog covers the screen from onCreate until that
 * runnable has run.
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
import com.lanlevio.video.downloader.status.saver.fragment.Video_SubFragment;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class WAVideoActivity extends AppCompatActivity {
    private LinearLayout lytAdView1, lytAdView2, lytAdView3, lytAdView4, lytAdView5;

    /**
     * Maps page position to its live fragment. instantiateItem adds entries and destroyItem removes
     * them, so it holds only pages the adapter has created or restored.
     */
    public HashMap<Integer, Video_SubFragment> mPageReferenceMapStatus;
    public ViewPagerAdapterStatus mAdapterStatus;
    /**
     * The adapter keeps the same list object, so its two titles fix both the page count and the
     * tab labels.
     */
    public ArrayList<String> mArrStringStatus;
    public Handler mHandler;
    public ProgressDialog mProgressDialog;
    public Runnable mRunnable;
    public ViewPager mViewPagerStatus;
    public SmartTabLayout viewTabStatus;

    /**
     * Offline, a toast is shown and the first four ad containers are hidden; online, banners are
     * loaded into all five and an interstitial is requested only while
     * Utility.is_full_ads_click_time is false.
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

    public Video_SubFragment getFragment_Status(int i) {
        // Returns null for a position that has no live page in the map.
        return mPageReferenceMapStatus.get(i);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_tabs);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.wa_video_status));
        }
        // A VmPolicy built with no detections enabled replaces any VM policy set earlier for the
        // process.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        lytAdView1 = findViewById(R.id.lyt_ad_view_1);
        lytAdView2 = findViewById(R.id.lyt_ad_view_2);
        lytAdView3 = findViewById(R.id.lyt_ad_view_3);
        lytAdView4 = findViewById(R.id.lyt_ad_view_4);
        lytAdView5 = findViewById(R.id.lyt_ad_view_5);

        // Runs after the five ad containers are looked up, since it uses those fields directly.
        InternetConnection();

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("Loading...");
        mProgressDialog.setCancelable(false);

        viewTabStatus = findViewById(R.id.view_tab_status);
        mViewPagerStatus = findViewById(R.id.viewpager_status);

        mArrStringStatus = new ArrayList<>();

        // Insertion order sets page positions: 0 is the status tab and 1 the saved tab.
        mArrStringStatus.add(getResources().getString(R.string.status));
        mArrStringStatus.add(getResources().getString(R.string.saved));

        mPageReferenceMapStatus = new HashMap<>();

        mAdapterStatus =
                new ViewPagerAdapterStatus(getSupportFragmentManager(), mArrStringStatus);
        mViewPagerStatus.setAdapter(mAdapterStatus);
        mViewPagerStatus.setCurrentItem(0);
        viewTabStatus.setViewPager(mViewPagerStatus);
        mViewPagerStatus.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The title at the selected position is handed to the fragment found at the
                // pager's current item.
                String text = mArrStringStatus.get(position);
                getFragment_Status(mViewPagerStatus.getCurrentItem())
                        .updateViewStatus(text);
            }
        });
        mHandler = new Handler();
        // The user cannot dismiss the dialog; only the runnable or onDestroy closes it.
        mProgressDialog.show();
        mRunnable = () -> {
            String text = mArrStringStatus.get(mViewPagerStatus.getCurrentItem());
            getFragment_Status(mViewPagerStatus.getCurrentItem()).updateViewStatus(text);
            mProgressDialog.dismiss();
        };
        // The 200 ms delay lets the pager create or restore its first page through
        // instantiateItem, which puts it in the map, before the runnable looks it up.
        mHandler.postDelayed(mRunnable, 200);
    }

    @Override
    public void onDestroy() {
        // Leaving within the 200 ms drops the pending load and closes its dialog.
        mHandler.removeCallbacks(mRunnable);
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

    public class ViewPagerAdapterStatus extends FragmentStatePagerAdapter {
        public List<String> mList;

        public ViewPagerAdapterStatus(FragmentManager fragmentManager, List<String> list) {
            super(fragmentManager);
            mList = list;
        }

        public void destroyItem(@NotNull ViewGroup viewGroup, int i, @NotNull Object obj) {
            super.destroyItem(viewGroup, i, obj);
            // Removing the entry keeps the map to pages the pager still holds, so a later lookup
            // for this position returns null.
            mPageReferenceMapStatus.remove(i);
        }

        public int getCount() {
            return mList.size();
        }

        /**
         * A page restored after a restart of the activity does not pass through getItem, so its
         * position is tagged and mapped here as well.
         */
        @NotNull
        public Object instantiateItem(@NotNull ViewGroup viewGroup, int i) {
            Video_SubFragment video_SubFragment = (Video_SubFragment) super.instantiateItem(viewGroup, i);
            video_SubFragment.setTags(i);
            mPageReferenceMapStatus.put(i, video_SubFragment);
            return video_SubFragment;
        }

        @NotNull
        public Fragment getItem(int i) {
            // Creates a new page: the title goes into its arguments under the key text, and the
            // position becomes its tag.
            Video_SubFragment video_SubFragment = new Video_SubFragment();
            Bundle bundle = new Bundle();
            bundle.putString("text", mList.get(i));
            video_SubFragment.setArguments(bundle);
            video_SubFragment.setTags(i);
            mPageReferenceMapStatus.put(i, video_SubFragment);
            return video_SubFragment;
        }

        public int getItemPosition(@NotNull Object obj) {
            int tags = ((Video_SubFragment) obj).getTags();
            // A non-negative tag is reported as the page's position, so after notifyDataSetChanged
            // a page keeps its place (the saved page stays at 1); a negative tag yields
            // POSITION_NONE, which makes the pager remove that page and create it again.
            if (tags >= 0) {
                return tags;
            }
            return POSITION_NONE;
        }

        public CharSequence getPageTitle(int i) {
            // SmartTabLayout reads its tab labels from these titles once setViewPager has been
            // called.
            return mList.get(i);
        }
    }
}
