/*
 * Scans one of two folders for image files on a background task and shows them in a two-column
 * grid, or an intro layout when none match. The host picks the tab with setTags, then calls
 * updateViewStatus, which checks permission through Utility and starts HideVideoData for tab 0
 * (the status folder, newest first) or VideoData for tab 1 (the saved folder, unsorted). Each
 * task's doInBackground calls a scan method that rebuilds the shared dataListImage and image_path
 * lists. Its onPostExecute then reads those lists on the main thread to build the adapter and
 * choose which views to show. onCreateView must run before any load, because findViews fills the
 * view fields the tasks use.
 */
package com.lanlevio.video.downloader.status.saver.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlevio.video.downloader.status.saver.R;
import com.lanlevio.video.downloader.status.saver.UtilsClass.Utility;
import com.lanlevio.video.downloader.status.saver.adapter.ImageListAdapter;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class Image_SubFragment extends Fragment {

    /**
     * Tab index set by setTags; only 0 and 1 start a load in updateViewStatus.
     */
    public int position;
    public View view;
    /**
     * Holds the same paths as dataListImage in the same order; each scan replaces both lists with
     * new instances.
     */
    public ArrayList<String> image_path = new ArrayList<>();
    public List<String> dataListImage;
    private RecyclerView recyclerView;
    public ImageListAdapter recyclerViewAdapter;
    public String current_value = "";
    private TextView txtDataNotFound;
    private LinearLayout lytIntro;
    public TextView txtWhatsApp;

    /**
     * Needs view to be inflated already, which is why only onCreateView calls it; if the layout
     * lacked txt_whatsApp, the listener line would throw a NullPointerException.
     */
    private void findViews() {
        recyclerView = view.findViewById(R.id.my_recycler_view);
        txtDataNotFound = view.findViewById(R.id.txt_data_not_found);
        lytIntro = view.findViewById(R.id.lyt_intro);
        txtWhatsApp = view.findViewById(R.id.txt_whatsApp);
        txtWhatsApp.setOnClickListener(v -> {
            openApp();
        });

    }

    /**
     * Lists Utility.folder_saved_path without sorting, so rows follow whatever order listFiles
     * returns, which File does not guarantee. Returns null when the folder is missing or
     * unreadable, but both lists are reset first, so onPostExecute still finds an empty
     * dataListImage and shows the intro.
     */
    private ArrayList<String> getAllImage() {
        dataListImage = new ArrayList<>();
        image_path = new ArrayList<>();

        File directory = new File(Utility.folder_saved_path);
        File[] files = directory.listFiles();
        if (files == null) {
            return null;
        }
        for (int j = 0; j < files.length; j++) {
            // Only these exact endings match: photo.jpg and photo.PNG are listed, while photo.Jpg
            // or photo.jpeg are skipped.
            if (files[j].getName().endsWith(".jpg") || files[j].getName().endsWith(".JPG") || files[j].getName().endsWith(".png") || files[j].getName().endsWith(".PNG")) {
                dataListImage.add(files[j].getPath());
                image_path.add(files[j].getPath());
            }
        }
        // The cast holds because dataListImage was assigned an ArrayList at the top of this
        // method.
        return (ArrayList<String>) dataListImage;
    }

    private ArrayList<String> getAllShownImages() {
        dataListImage = new ArrayList<>();
        image_path = new ArrayList<>();
        File directory = new File(Utility.folder_status_path);
        File[] files = directory.listFiles();

        if (files == null) {
            return null;
        }
        // Sorting runs before filtering, so the filtered paths keep newest-first order.
        Arrays.sort(files, new Sorting());

        for (int j = 0; j < files.length; j++) {
            if (files[j].getName().endsWith(".jpg") || files[j].getName().endsWith(".JPG") || files[j].getName().endsWith(".png") || files[j].getName().endsWith(".PNG")) {
                dataListImage.add(files[j].getPath());
                image_path.add(files[j].getPath());
            }
        }
        return (ArrayList<String>) dataListImage;
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
     * case becomes false.
     */
    private boolean isAppInstalled(Activity activity, String uri) {
        PackageManager pm = activity.getPackageManager();
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    /**
     * getLaunchIntentForPackage can return null for a package with no launcher entry; the helper
     * below then starts nothing and shows no message.
     */
    private void openApp() {
        if (isAppInstalled(getActivity(), "com.whatsapp")) {
            Intent i = getActivity().getPackageManager().getLaunchIntentForPackage("com.whatsapp");
            safedk_Fragment_startActivity(this, i);
        } else {
            Toast.makeText(getActivity(), "App not installed", Toast.LENGTH_SHORT).show();
        }
    }

    // Logs the call and starts the activity, skipping a null intent
    public static void safedk_Fragment_startActivity(Fragment fragment, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/Fragment;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        fragment.startActivity(intent);
    }

    /**
     * Loads the saved folder behind a modal progress dialog; created and executed by
     * updateViewStatus for tab 1.
     */
    public class VideoData extends AsyncTask<Void, Void, ArrayList<String>> {

        public Activity appContext;
        public ProgressDialog pDialog;

        public VideoData(Activity context) {
            appContext = context;
        }

        @Override
        public void onPreExecute() {
            pDialog = new ProgressDialog(appContext);
            pDialog.setMessage("Please Wait...");
            pDialog.show();
            // Set after show, so the back key cannot close the dialog before onPostExecute
            // dismisses it.
            pDialog.setCancelable(false);
        }

        @Override
        public ArrayList<String> doInBackground(Void... voids) {
            return getAllImage();
        }

        @Override
        public void onPostExecute(ArrayList<String> values) {
            // Runs on the main thread after the scan. values is null when the folder could not be
            // listed, and it is passed to the adapter unchanged.
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
            recyclerViewAdapter = new ImageListAdapter(getActivity(), values, image_path, "");
            recyclerView.setAdapter(recyclerViewAdapter);

            // Decides on the field, not on values; after a scan the field is never null, so an
            // unreadable folder and a folder with zero images both show the intro.
            if (dataListImage != null && dataListImage.size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                txtDataNotFound.setVisibility(View.GONE);
                lytIntro.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.GONE);
                lytIntro.setVisibility(View.VISIBLE);
            }

            // Clearing the reference after dismiss keeps a second call from dismissing it again.
            if (pDialog != null) {
                pDialog.dismiss();
                pDialog = null;
            }
        }
    }

    /**
     * Same flow as VideoData but for the status folder, sorted newest first; started for tab 0.
     */
    public class HideVideoData extends AsyncTask<Void, Void, ArrayList<String>> {

        public Activity appContext;
        public ProgressDialog pDialog;

        public HideVideoData(Activity context) {
            appContext = context;
        }

        @Override
        public void onPreExecute() {
            pDialog = new ProgressDialog(appContext);
            pDialog.setMessage("Please Wait...");
            pDialog.show();
            pDialog.setCancelable(false);
        }

        @Override
        public ArrayList<String> doInBackground(Void... voids) {
            return getAllShownImages();

        }

        @Override
        public void onPostExecute(ArrayList<String> values) {
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
            // The "Status" tag is the only adapter argument that differs from VideoData.
            recyclerViewAdapter = new ImageListAdapter(getActivity(), values, image_path, "Status");
            recyclerView.setAdapter(recyclerViewAdapter);

            // Unlike VideoData, this branch leaves txtDataNotFound as it was.
            if (dataListImage != null && dataListImage.size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                lytIntro.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.GONE);
                lytIntro.setVisibility(View.VISIBLE);
            }

            if (pDialog != null) {
                pDialog.dismiss();
                pDialog = null;
            }
        }
    }

    // Orders files newest first by last modified time
    public static class Sorting implements Comparator<File> {
        /**
         * Example: first modified at 2000 ms and second at 1000 ms gives -1, so first sorts
         * earlier. Comparing the longs directly avoids the overflow that subtracting them and
         * casting to int could cause.
         */
        public int compare(File first, File second) {
            if (first.lastModified() > second.lastModified()) {
                return -1;
            } else if (first.lastModified() < second.lastModified()) {
                return +1;
            } else {
                return 0;
            }
        }
    }

    public int getTags() {
        return position;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_sub_video_list, container, false);
        findViews();
        return view;
    }

    public void setTags(int index) {
        position = index;
    }

    /**
     * value is only stored; the load depends on position alone, and any index other than 0 or 1
     * does nothing.
     */
    public void updateViewStatus(String value) {
        current_value = value;
        if (position == 0) {
            if (Utility.checkPermission(getActivity())) {
                new HideVideoData(getActivity()).execute();
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.info_permission_denied), Toast.LENGTH_LONG).show();
            }
        } else if (position == 1) {
            if (Utility.checkPermission(getActivity())) {
                new VideoData(getActivity()).execute();
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.info_permission_denied), Toast.LENGTH_LONG).show();
            }
        }
    }
}
