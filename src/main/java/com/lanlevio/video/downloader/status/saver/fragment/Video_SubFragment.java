/*
 * Scans one of two folders for video files on a background task and shows them in a two-column
 * grid, or an intro layout when none match. The host sets the tab with setTags, then calls
 * updateViewStatus, which checks permission through Utility. For tab 0 it starts HideVideoData,
 * which reads the status folder newest first and keeps only mp4 files. For tab 1 it starts
 * VideoData, which reads the saved folder unsorted and accepts ten video extensions. Each scan
 * rebuilds dataListVideo and video_path off the main thread, and onPostExecute reads them to build
 * the adapter. A network check toasts after either load starts, and onCreateView must run before
 * any load.
 */
package com.lanlevio.video.downloader.status.saver.fragment;

import android.annotation.SuppressLint;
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
import com.lanlevio.video.downloader.status.saver.adapter.VideoListAdapter;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class Video_SubFragment extends Fragment {

    /**
     * Tab index from setTags; only 0 and 1 start a load.
     */
    public int position;
    public View view;
    /**
     * Same paths as dataListVideo in the same order; each scan replaces both lists with new
     * instances.
     */
    public ArrayList<String> video_path = new ArrayList<>();
    public List<String> dataListVideo;
    private RecyclerView recyclerView;
    public VideoListAdapter recyclerViewAdapter;
    public String current_value = "";
    private TextView txtDataNotFound;
    private LinearLayout lytIntro;
    public TextView txtWhatsApp;

    /**
     * Only shows a toast when offline; it stops neither load, since both read local folders.
     */
    private void InternetConnection() {
        if (!Utility.isNetworkConnected(getActivity())) {
            Toast.makeText(getActivity(), getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called from onCreateView once view is inflated; a missing txt_whatsApp id would make the
     * listener line throw.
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
     * Loads the saved folder behind a modal progress dialog; started by updateViewStatus for tab
     * 1.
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
            // Set after show, so the back key cannot close the dialog before onPostExecute does.
            pDialog.setCancelable(false);
        }

        @Override
        public ArrayList<String> doInBackground(Void... voids) {
            return getAllVideo();
        }

        @Override
        public void onPostExecute(ArrayList<String> values) {
            // values is null when the folder could not be listed and reaches the adapter as is.
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
            recyclerViewAdapter = new VideoListAdapter(getActivity(), values, video_path, "");
            recyclerView.setAdapter(recyclerViewAdapter);

            // Tests the field rather than values; a scan never leaves it null, so an unreadable
            // folder and one with no videos both show the intro.
            if (dataListVideo != null && dataListVideo.size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                txtDataNotFound.setVisibility(View.GONE);
                lytIntro.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.GONE);
                lytIntro.setVisibility(View.VISIBLE);
            }

            // Nulling the reference after dismiss makes a repeat call a no-op.
            if (pDialog != null) {
                pDialog.dismiss();
                pDialog = null;
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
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
            return getAllShownVideos();

        }

        @Override
        public void onPostExecute(ArrayList<String> values) {
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
            // The "Status" tag is the only adapter argument that differs from VideoData.
            recyclerViewAdapter = new VideoListAdapter(getActivity(), values, video_path, "Status");
            recyclerView.setAdapter(recyclerViewAdapter);

            if (dataListVideo != null && dataListVideo.size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                txtDataNotFound.setVisibility(View.GONE);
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

    /**
     * Lists Utility.folder_status_path and keeps only .mp4 or .MP4 names, so clip.mov or clip.Mp4
     * are skipped. On a missing or unreadable folder it returns null after resetting both lists,
     * so onPostExecute sees an empty list.
     */
    private ArrayList<String> getAllShownVideos() {
        dataListVideo = new ArrayList<>();
        video_path = new ArrayList<>();

        File directory = new File(Utility.folder_status_path);
        File[] files = directory.listFiles();


        if (files == null) {
            return null;
        }
        // Sorting before the filter keeps the kept paths newest first.
        Arrays.sort(files, new Sorting());
        for (int j = 0; j < files.length; j++) {
            if (files[j].getName().endsWith(".mp4") || files[j].getName().endsWith(".MP4")) {
                dataListVideo.add(files[j].getPath());
                video_path.add(files[j].getPath());
            }
        }
        return (ArrayList<String>) dataListVideo;
    }

    /**
     * Lists Utility.folder_saved_path unsorted, so the order is whatever listFiles gives. Each
     * extension matches only in all-lower or all-upper case: clip.avi and clip.AVI are listed,
     * clip.Avi is not. Returns null on an unreadable folder after resetting both lists.
     */
    private ArrayList<String> getAllVideo() {
        dataListVideo = new ArrayList<>();
        video_path = new ArrayList<>();

        File directory = new File(Utility.folder_saved_path);
        File[] files = directory.listFiles();


        if (files == null) {
            return null;
        }
        for (int j = 0; j < files.length; j++) {
            // Each extension must end the name, so a partial clip.mp4.tmp is not listed. A file
            // is added at most once, since only the first matching branch runs.
            if (files[j].getName().endsWith(".MP4") || files[j].getName().endsWith(".mp4")) {
                dataListVideo.add(files[j].getPath());
                video_path.add(files[j].getPath());

            } else if (files[j].getName().endsWith(".MOV") || files[j].getName().endsWith(".mov")) {
                dataListVideo.add(files[j].getPath());
                video_path.add(files[j].getPath());

            } else if (files[j].getName().endsWith(".MPG") || files[j].getName().endsWith(".mpg")) {
                dataListVideo.add(files[j].getPath());
                video_path.add(files[j].getPath());

            } else if (files[j].getName().endsWith(".FLV") || files[j].getName().endsWith(".flv")) {
                dataListVideo.add(files[j].getPath());
                video_path.add(files[j].getPath());

            } else if (files[j].getName().endsWith(".M4V") || files[j].getName().endsWith(".m4v")) {
                dataListVideo.add(files[j].getPath());
                video_path.add(files[j].getPath());

            }else if (files[j].getName().endsWith(".M4P") || files[j].getName().endsWith(".m4p")) {
                dataListVideo.add(files[j].getPath());
                video_path.add(files[j].getPath());

            } else if (files[j].getName().endsWith(".AVI") || files[j].getName().endsWith(".avi")) {
                dataListVideo.add(files[j].getPath());
                video_path.add(files[j].getPath());

            } else if (files[j].getName().endsWith(".WMV") || files[j].getName().endsWith(".wmv")) {
                dataListVideo.add(files[j].getPath());
                video_path.add(files[j].getPath());

            } else if (files[j].getName().endsWith(".MPEG") || files[j].getName().endsWith(".mpeg")) {
                dataListVideo.add(files[j].getPath());
                video_path.add(files[j].getPath());

            } else if (files[j].getName().endsWith(".SWF") || files[j].getName().endsWith(".swf")) {
                dataListVideo.add(files[j].getPath());
                video_path.add(files[j].getPath());


            }
        }
        // The cast holds because dataListVideo was assigned an ArrayList above.
        return (ArrayList<String>) dataListVideo;
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
     * case becomes false.
     */
    public static boolean isAppInstalled(Activity activity, String uri) {
        PackageManager pm = activity.getPackageManager();
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    /**
     * The launch intent can be null for a package without a launcher entry; the helper then starts
     * nothing and shows no message.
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






    // Orders files newest first by last modified time
    public static class Sorting implements Comparator<File> {
        /**
         * Example: first modified at 2000 ms and second at 1000 ms returns -1, so first sorts
         * earlier. Comparing longs directly avoids overflow that a subtraction cast to int could
         * cause.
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
     * value is only stored; position alone picks the task. InternetConnection runs after the task
     * starts or after the permission toast, so two toasts can show in a row.
     */
    public void updateViewStatus(String value) {
        current_value = value;
        if (position == 0) {
            if (Utility.checkPermission(getActivity())) {
                new HideVideoData(getActivity()).execute();
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.info_permission_denied), Toast.LENGTH_LONG).show();
            }
            InternetConnection();
        } else if (position == 1) {
            if (Utility.checkPermission(getActivity())) {
                new VideoData(getActivity()).execute();
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.info_permission_denied), Toast.LENGTH_LONG).show();
            }
            InternetConnection();
        }
    }
}
