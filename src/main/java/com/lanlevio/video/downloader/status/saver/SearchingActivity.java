/*
 * An in-app browser that finds video addresses on the pages it shows and offers to open or
 * download them. Text from the address bar, a shortcut icon, an intent extra or the saved start-up
 * page goes to reloadURL. The IsOnline task probes it in the background, then loads either that
 * address or a Google search for it. The WebView callbacks keep strURL, strTitle and the address
 * bar in step with the page, clear listVideos at each page start and fill it three ways: from
 * Dailymotion quality JSON, from the Vimeo extractor's stream map, or from Content-Type probes of
 * the other resources a page loads. The download button turns listVideos into dialogs that end in
 * DownloadManager on API 23+ or in a NotificationAsync task below it.
 */
package com.lanlevio.video.downloader.status.saver;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.lanlevio.video.downloader.status.saver.RowModelClass.NotiTaskItem;
import com.lanlevio.video.downloader.status.saver.RowModelClass.URLVideoSize;
import com.lanlevio.video.downloader.status.saver.UtilsClass.MyArrayList;
import com.lanlevio.video.downloader.status.saver.UtilsClass.NotificationAsync;
import com.lanlevio.video.downloader.status.saver.UtilsClass.Utility;
import com.lanlevio.video.downloader.status.saver.vimeolibs.OnVimeoExtractionListener;
import com.lanlevio.video.downloader.status.saver.vimeolibs.VimeoExtractor;
import com.lanlevio.video.downloader.status.saver.vimeolibs.VimeoVideo;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.safedk.android.utils.Logger;
import com.startapp.sdk.ads.banner.Cover;
import com.startapp.sdk.ads.banner.Mrec;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class SearchingActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Clickable views that findViews binds and registers with this activity's onClick; any of them
     * is null until findViews has run.
     */
    private ImageView imgRefresh, imgSearch, imgFacebook, imgInstagram, imgVimeo, imgDailyMotion, imgTwitter, imgGift;
    public LinearLayout lytDefaultScreen;
    private EditText editSearch;
    private ProgressBar progressBar;
    private WebView webView;
    private TextView txtHowToDownload;
    private FloatingActionButton fabDownload;
    /**
     * The back-press arm flag: onBackPressed sets it on a shortcut home page so that the next back
     * leaves, and each click in onClick and each back on an ordinary page clears it again.
     */
    public boolean is_close = false;

    /**
     * The base for notification ids on the pre-API-23 download path; downloadVideo increments it
     * before use, so the first task gets 201.
     */
    private int ID_NOTIFICATION = 200;
    /**
     * Each NotificationAsync started by downloadVideo, paired with its notification id.
     */
    public ArrayList<NotiTaskItem> listAsync = new ArrayList<>();
    public String TAG = "WebBrowser---> ";
    /**
     * The last Dailymotion address already sent to checkDailymotion. A further history update for
     * the same address is ignored, so the page is not fetched again.
     */
    private String dailymotionURLLast = "";
    /**
     * Candidate videos for the current page, shared by every detector and read by the download
     * button. startedPage, checkDailymotion and checkVimeo clear it; entries from probe threads
     * reach it only through runOnUiThread.
     */
    public ArrayList<URLVideoSize> listVideos = new ArrayList<>();
    /**
     * The current page's title and address. The page callbacks overwrite them, and the address bar
     * handlers set strURL before a load; onBackPressed and onLoadResource decide by strURL.
     */
    private String strTitle = "", strURL = "";
    private String vimeoURLLast = "";

    /**
     * Set true in onCreate; onBackPressed computes its own local of the same name rather than
     * reading this field.
     */
    public boolean is_default = true;
    /**
     * The optional "str_url" intent extra; when it is non-empty, onCreate loads it at start.
     */
    public String str_url = null;

    //banner ads
    public FrameLayout frmAds;
    public ImageView imgNative;
    public Cover startAppCover;
    public Mrec startAppMrec;
    public MaxAdView maxMrecAds;
    public MaxAd nativeAd;
    public MaxNativeAdLoader nativeAdLoader;

    @SuppressLint("ObsoleteSdkInt")
    private void FileDownload(String strlink, String name) {
        DownloadManager downloadmanager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(strlink);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // On API 30 and up the target is the app's own external files directory with folder_path
        // as a subfolder; below that it is a raw file URI on folder_path itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            request.setDestinationInExternalFilesDir(getApplicationContext(), Utility.folder_path + "/", name);
        else
            request.setDestinationUri(Uri.parse("file://" + Utility.folder_path + "/" + name));
        request.setMimeType(Utility.getMimeType("file://" + Utility.folder_path + "/" + name));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDescription("Download " + name);
        request.setTitle("Download " + name);
        // The download manager scans the file once it is complete.
        request.allowScanningByMediaScanner();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            request.setDestinationInExternalFilesDir(getApplicationContext(), Utility.folder_path + "/", name);
        else
            request.setDestinationUri(Uri.parse("file://" + Utility.folder_path + "/" + name));
        Toast.makeText(getApplicationContext(), "Downloading Start", Toast.LENGTH_SHORT).show();
        downloadmanager.enqueue(request);
        // Asks the media scanner to index the target path as video/mp4. At enqueue the file is not
        // there yet; allowScanningByMediaScanner above has it indexed once it is complete.
        MediaScannerConnection.scanFile(this, new String[]{Utility.folder_path + "/" + name}, new String[]{"video/mp4"}, new SearchingActivity.refreshData());
    }

    /**
     * A no-op scanner client, passed only because scanFile requires a callback.
     */
    public static class refreshData implements MediaScannerConnection.MediaScannerConnectionClient {
        @Override
        public void onMediaScannerConnected() {
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
        }
    }

    /**
     * Parses a Dailymotion page fetched by checkDailymotion and adds the stream address for each
     * known quality to listVideos. The start, finish and failure callbacks do nothing, so a failed
     * fetch just leaves the list empty.
     */
    public class ClientResponse extends TextHttpResponseHandler {

        @Override
        public void onStart() {
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            if (responseString != null) {
                // The capture group stops before the "}]}" that the pattern requires, so that text
                // is appended back to close the JSON. On an empty match json stays empty, each
                // parse below throws, and nothing is added.
                String json = Utility.getRegexBack(responseString, "\"qualities\":((.+?))\\}\\]\\}");
                if (!json.isEmpty()) {
                    json += "}]}";
                }
                // Each quality is parsed in its own try block, so a missing key or a short array
                // skips only that quality. The keys tried are 360, 380, 480, 720 and 1080, in that
                // order.
                try {
                    JSONObject object = new JSONObject(json);
                    if (object.getJSONArray("360") != null) {
                        // Takes the second element of the quality's array (index 1), not the
                        // first.
                        String jsonURL = object.getJSONArray("360").getJSONObject(1).getString("url");
                        if (jsonURL != null) {
                            URLVideoSize info = new URLVideoSize(jsonURL, "360p");
                            // Entries are added only when MyArrayList.CheckExist does not report
                            // them present, so a repeated response does not double the list.
                            if (!MyArrayList.CheckExist(listVideos, info)) {
                                listVideos.add(info);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    JSONObject object = new JSONObject(json);
                    if (object.getJSONArray("380") != null) {
                        String jsonURL = object.getJSONArray("380").getJSONObject(1).getString("url");
                        if (jsonURL != null) {
                            URLVideoSize info = new URLVideoSize(jsonURL, "380p");
                            if (!MyArrayList.CheckExist(listVideos, info)) {
                                listVideos.add(info);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    JSONObject object = new JSONObject(json);
                    if (object.getJSONArray("480") != null) {
                        String jsonURL = object.getJSONArray("480").getJSONObject(1).getString("url");
                        if (jsonURL != null) {
                            URLVideoSize info = new URLVideoSize(jsonURL, "480p");
                            if (!MyArrayList.CheckExist(listVideos, info)) {
                                listVideos.add(info);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    JSONObject object = new JSONObject(json);
                    if (object.getJSONArray("720") != null) {
                        String jsonURL = object.getJSONArray("720").getJSONObject(1).getString("url");
                        if (jsonURL != null) {
                            URLVideoSize info = new URLVideoSize(jsonURL, "720p");
                            if (!MyArrayList.CheckExist(listVideos, info)) {
                                listVideos.add(info);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    JSONObject object = new JSONObject(json);
                    if (object.getJSONArray("1080") != null) {
                        String jsonURL = object.getJSONArray("1080").getJSONObject(1).getString("url");
                        if (jsonURL != null) {
                            URLVideoSize info = new URLVideoSize(jsonURL, "1080p");
                            if (!MyArrayList.CheckExist(listVideos, info)) {
                                listVideos.add(info);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class IsOnline extends AsyncTask<String, Void, Boolean> {
        /**
         * The task's own strURL shadows the activity's field. It holds the normalized address that
         * onPostExecute loads, while query keeps the raw text for the search fallback.
         */
        private String strURL = "", query = "";

        private IsOnline() {
        }

        @Override
        @SuppressLint({"WrongConstant", "MissingPermission"})
        public Boolean doInBackground(String... strings) {
            // Both fields begin as the raw input; only strURL is normalized by Utility.stdUrl.
            strURL = strings[0];
            query = strings[0];
            try {
                // The URL is only probed while a network is active; with none it becomes a search.
                NetworkInfo network = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                if (network != null && network.isConnectedOrConnecting()) {
                    strURL = Utility.stdUrl(strURL);
                    HttpURLConnection urlc = (HttpURLConnection) new URL(strURL)
                            .openConnection();
                    // Only the connect timeout is limited, to 1000 ms; a connect failure throws
                    // IOException and the text is treated as a search.
                    urlc.setConnectTimeout(1000);
                    urlc.connect();
                    if (urlc.getResponseCode() == 200) {
                        return Boolean.TRUE;
                    } else {
                        // A non-200 first answer is retried once over https: an http address gets
                        // the https scheme, an https one is asked again. Only a 200 on either try
                        // loads the text as a URL.
                        strURL = strURL.replaceFirst("^http:", "https:");
                        urlc = (HttpURLConnection) new URL(strURL)
                                .openConnection();
                        urlc.setConnectTimeout(1000);
                        urlc.connect();
                        return urlc.getResponseCode() == 200;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reached with no active network or after an IOException, and in both cases the input
            // becomes a Google search.
            return Boolean.FALSE;
        }

        @Override
        public void onPostExecute(Boolean b) {
            super.onPostExecute(b);
            if (b) {
                webView.loadUrl(strURL);
            } else {
                webView.loadUrl(Utility.getGoogleSearchUrl(query));
            }
            webView.setVisibility(View.VISIBLE);
            lytDefaultScreen.setVisibility(View.GONE);
        }
    }

    /**
     * The download button's listener; it passes the shared listVideos as it stands at the tap.
     */
    public class webViewClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            onClickDownloadView(listVideos);
        }
    }

    /**
     * Every load the activity starts goes through a new IsOnline task, which is why even a typed
     * search term is first probed as a URL.
     */
    private void reloadURL(String url) {
        new IsOnline().execute(url);
    }

    /**
     * Shows the progress bar on every progress update and hides it once a load reports 100.
     */
    public class webClients extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(newProgress);
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Wires the page life-cycle into the activity: start, commit and finish keep the address bar
     * and title current, history updates start the site-specific extractors, and resource loads
     * feed checkVideo.
     */
    public class webViewClients extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            progressBar.setVisibility(View.VISIBLE);
            // Only shows the progress bar; returning the default leaves the navigation to the
            // WebView.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            loadingPage(url, view.getTitle());
            // The last-address check stops a repeated history update for the same page, such as a
            // reload, from clearing and fetching again. The Dailymotion and Vimeo checks are
            // separate ifs, so an address holding both names goes to both extractors.
            if (url.contains("dailymotion.com")) {
                if (!dailymotionURLLast.equals(url)) {
                    dailymotionURLLast = url;
                    checkDailymotion(url);
                }
            }
            if (url.contains("vimeo.com")) {
                if (!vimeoURLLast.equals(url)) {
                    vimeoURLLast = url;
                    checkVimeo(url);
                }
            }
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            super.onPageCommitVisible(view, url);
            loadingPage(url, view.getTitle());
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            finishedPage(url, view.getTitle());
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            startedPage(url, view.getTitle());
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            // This is the activity's strURL, the page address, not the resource address. On
            // YouTube, SoundCloud, Dailymotion and Vimeo pages no per-resource probing happens;
            // the last two have their own extractors.
            if (strURL != null) {
                if (!strURL.contains("youtube.com")) {
                    if (!strURL.contains("soundcloud.com")) {
                        if (!strURL.contains("dailymotion.com")) {
                            if (!strURL.contains("vimeo.com")) {
                                checkVideo(url);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The address bar starts unfocusable, and a touch makes it editable. Returning false lets the
     * touch go on to the EditText so the caret and keyboard still appear.
     */
    public class webViewTouch implements View.OnTouchListener {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            editSearch.setFocusableInTouchMode(true);
            editSearch.setFocusable(true);
            return false;
        }
    }

    private void checkDailymotion(String url) {
        listVideos.clear();
        // Spaces are stripped before the URL pattern is applied. If nothing URL-like remains the
        // user gets a toast and no request is made.
        String url_del = url.replaceAll(" ", "");
        if (Utility.getRegexBack(url_del, "(http(s)?:\\/\\/(.+?\\.)?[^\\s\\.]+\\.[^\\s\\/]{1,9}(\\/[^\\s]+)?)").isEmpty()) {
            Toast.makeText(SearchingActivity.this, "Please Check Url. if correct!", Toast.LENGTH_SHORT).show();
        } else {
            String strURL = Utility.getRegexBack(url_del, "(http(s)?:\\/\\/(.+?\\.)?[^\\s\\.]+\\.[^\\s\\/]{1,9}(\\/[^\\s]+)?)");
            AsyncHttpClient client = new AsyncHttpClient();
            // The page is requested with a fixed desktop browser User-Agent string, and
            // ClientResponse parses the reply.
            client.setUserAgent("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_3) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/48.0.2564.109 Safari/537.36");
            client.get(strURL, new ClientResponse());
        }
    }

    private void checkVimeo(String url) {
        listVideos.clear();
        // No extra argument is passed, and failures are ignored, leaving the list empty.
        VimeoExtractor.getInstance().fetchVideoWithURL(url, null, new OnVimeoExtractionListener() {
            @Override
            public void onSuccess(VimeoVideo video) {
                String url1080 = video.getStreams().get("1080p");
                String url720 = video.getStreams().get("720p");
                String url540 = video.getStreams().get("540p");
                String url360 = video.getStreams().get("360p");
                // Qualities are added highest first, 1080p, 720p, 540p, then 360p, so the pick
                // dialog lists them in that order; a missing stream is skipped.
                if (url1080 != null) {
                    URLVideoSize info = new URLVideoSize(url1080, "1080p");
                    if (!MyArrayList.CheckExist(listVideos, info)) {
                        listVideos.add(info);
                    }
                }
                if (url720 != null) {
                    URLVideoSize info = new URLVideoSize(url720, "720p");
                    if (!MyArrayList.CheckExist(listVideos, info)) {
                        listVideos.add(info);
                    }
                }
                if (url540 != null) {
                    URLVideoSize info = new URLVideoSize(url540, "540p");
                    if (!MyArrayList.CheckExist(listVideos, info)) {
                        listVideos.add(info);
                    }
                }
                if (url360 != null) {
                    URLVideoSize info = new URLVideoSize(url360, "360p");
                    if (!MyArrayList.CheckExist(listVideos, info)) {
                        listVideos.add(info);
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable) {

            }
        });
    }

    /**
     * Starts one thread per loaded resource. It reads only the Content-Type header and lists the
     * URL with its size when the type contains "video". The entry is added on the UI thread, which
     * alone clears and reads listVideos. Duplicates are skipped by CheckExist.
     */
    private void checkVideo(final String url) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                URLConnection urlConnection;
                URL urlToDownload;

                try {
                    urlToDownload = new URL(url);
                    urlConnection = urlToDownload.openConnection();
                } catch (IOException e) {
                    urlConnection = null;
                    e.printStackTrace();
                }
                if (urlConnection != null) {
                    String fileType = urlConnection.getHeaderField("Content-Type");
                    if (fileType != null) {
                        if (fileType.contains("video")) {
                            // Bytes become MB truncated to one decimal. For example, 5,500,000
                            // bytes is 5.245… MB, times 10 is 52.45, cast to 52, so 5.2. An
                            // unknown length (-1) gives 0.0.
                            double sizeInMb = (int) ((urlConnection.getContentLength() / (1024 * 1024.0)) * 10.0) / 10.0;
                            // Only sizes over 0.1 MB are kept, so a missing length and small
                            // clips, which truncate to 0.1 or below, never reach the list.
                            if (sizeInMb > 0.1) {
                                URLVideoSize info = new URLVideoSize(url, sizeInMb + " MB");
                                runOnUiThread(() -> {
                                    if (!MyArrayList.CheckExist(listVideos, info)) {
                                        listVideos.add(info);
                                    }
                                });
                            }
                        }
                    }
                    // Only the headers were wanted: the connection is closed without the body.
                    if (urlConnection instanceof HttpURLConnection) {
                        ((HttpURLConnection) urlConnection).disconnect();
                    }
                }
            }
        };
        thread.start();
    }

    @SuppressLint("SetTextI18n")
    private void loadingPage(String url, String title) {
        strTitle = title;
        if (url.equals("about:blank")) {
            url = "";
        }
        strURL = url;
        editSearch.setText(strURL);
    }

    @SuppressLint("SetTextI18n")
    private void finishedPage(String url, String title) {
        // Same as loadingPage, but also saves the address so that start-up mode 2 can reopen it.
        strTitle = title;
        if (url.equals("about:blank")) {
            url = "";
        }
        strURL = url;
        editSearch.setText(strURL);
        // Kept for the "last page" startup setting that fistOpen reads.
        saveLastPage();
    }

    @SuppressLint("SetTextI18n")
    private void startedPage(String url, String title) {
        // Clearing here gives each new page a fresh list; entries found on the previous page are
        // dropped before detection restarts.
        listVideos.clear();
        strTitle = title;
        if (url.equals("about:blank")) {
            url = "";
        }
        strURL = url;
        editSearch.setText(strURL);
    }

    /**
     * No candidates shows a notice, exactly one goes straight to the download-or-open dialog, and
     * more than one first asks which to use.
     */
    private void onClickDownloadView(ArrayList<URLVideoSize> listVideos) {
        if (listVideos.size() <= 0) {
            dialogNotDetectVideo();
        } else if (listVideos.size() == 1) {
            dialogDetectOneVideo(listVideos.get(0));
        } else {
            dialogDetectManyVideo(listVideos);
        }
    }

    private void dialogDetectManyVideo(final ArrayList<URLVideoSize> listVideos) {
        ArrayList<String> listView = new ArrayList<>();
        for (int i = 0; i < listVideos.size(); i++) {
            // Rows are built in list order, so a tapped position indexes the same entry in
            // listVideos.
            listView.add(strTitle + " - " + listVideos.get(i).getSize());
        }
        ListView dialogView = new ListView(this);
        ArrayAdapter adapter = new ArrayAdapter(getApplicationContext(), android.R.layout.simple_list_item_1, listView);
        dialogView.setAdapter(adapter);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        alertDialog.setTitle(getResources().getString(R.string.pick_video));
        alertDialog.setView(dialogView);
        alertDialog.setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
        final AlertDialog dialog = alertDialog.create();
        // The one-video dialog opens first and the picker is dismissed afterwards; the two dialogs
        // are independent.
        dialogView.setOnItemClickListener((parent, view, position, id) -> {
            dialogDetectOneVideo(listVideos.get(position));
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void dialogDetectOneVideo(URLVideoSize info) {
        final String url = info.getUrl();
        String title = strTitle + " - " + info.getSize();
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(getResources().getString(R.string.ask_download));
        alertDialog.setMessage(title);
        // The positive button downloads and the negative one hands the address to an external
        // video player.
        alertDialog.setPositiveButton(getResources().getString(R.string.download), (dialog, which) -> {
            downloadVideo(url);
            dialog.dismiss();
        });
        alertDialog.setNegativeButton(getResources().getString(R.string.open), (dialog, which) -> {
            openVideo(url);
            dialog.dismiss();
        });
        alertDialog.create().show();
    }

    private void dialogNotDetectVideo() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(getResources().getString(R.string.notice));
        alertDialog.setMessage(getResources().getString(R.string.tv_notice));
        alertDialog.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> dialog.dismiss());
        alertDialog.create().show();
    }

    private void downloadVideo(String url) {
        // API 23 and up uses the system DownloadManager; older versions run a NotificationAsync
        // task on the thread pool and keep it in listAsync.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FileDownload(url, url.substring(url.lastIndexOf("/") + 1));
        } else {
            ID_NOTIFICATION++;
            NotificationAsync task = new NotificationAsync(this, ID_NOTIFICATION, strTitle, url);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            listAsync.add(new NotiTaskItem(task, ID_NOTIFICATION));
        }
    }

    private void openVideo(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.parse(url), "video/*");
        safedk_Activity_startActivity(this, i);

    }


    /**
     * Must run before any other setup in onCreate, since every later step reads these fields. The
     * download button is not registered here; initView gives it its own listener.
     */
    private void findViews() {
        imgRefresh = findViewById(R.id.img_refresh);
        editSearch = findViewById(R.id.edit_search);
        imgSearch = findViewById(R.id.img_search);
        progressBar = findViewById(R.id.progress_bar);
        webView = findViewById(R.id.webView);
        txtHowToDownload = findViewById(R.id.txt_how_to_download);
        lytDefaultScreen = findViewById(R.id.default_screen);
        imgFacebook = findViewById(R.id.img_facebook);
        imgInstagram = findViewById(R.id.img_instagram);
        imgVimeo = findViewById(R.id.img_vimeo);
        imgDailyMotion = findViewById(R.id.img_daily_motion);
        imgTwitter = findViewById(R.id.img_twitter);
        imgGift = findViewById(R.id.img_gift);
        fabDownload = findViewById(R.id.fab_download);

        //banner ads
        frmAds = findViewById(R.id.frm_ads);
        maxMrecAds = findViewById(R.id.max_mrec_ads);
        startAppCover = findViewById(R.id.startAppCover);
        startAppMrec = findViewById(R.id.startAppMrec);
        imgNative = findViewById(R.id.img_native);

        // Both toolbar icons are tinted with color_1 in SRC_IN mode, so only their shape is kept.
        imgRefresh.setColorFilter(ContextCompat.getColor(this, R.color.color_1), PorterDuff.Mode.SRC_IN);
        imgSearch.setColorFilter(ContextCompat.getColor(this, R.color.color_1), PorterDuff.Mode.SRC_IN);
        imgRefresh.setOnClickListener(this);
        imgSearch.setOnClickListener(this);
        txtHowToDownload.setOnClickListener(this);
        imgFacebook.setOnClickListener(this);
        imgInstagram.setOnClickListener(this);
        imgVimeo.setOnClickListener(this);
        imgDailyMotion.setOnClickListener(this);
        imgTwitter.setOnClickListener(this);
        imgGift.setOnClickListener(this);
    }

    /**
     * On a shortcut site's home page, about:blank or a Google results page, the first back shows
     * the default screen and arms is_close. strURL is left unchanged, so a second back while still
     * armed leaves the activity. Any Dailymotion page counts because that check uses contains. An
     * empty strURL skips this branch. On any other page back walks the WebView's history, and
     * leaves the activity once there is none.
     */
    @Override
    public void onBackPressed() {
        boolean faceBook = strURL.equals("https://m.facebook.com") || strURL.equals("https://m.facebook.com/");
        boolean faceInstagram = strURL.equals("https://www.instagram.com") || strURL.equals("https://www.instagram.com/");
        boolean faceVimeo = strURL.equals("https://vimeo.com") || strURL.equals("https://vimeo.com/");
        boolean faceDailyMotion = strURL.contains("https://www.dailymotion.com") || strURL.contains("https://www.dailymotion.com/");
        boolean faceTwitter = strURL.equals("https://mobile.twitter.com") || strURL.equals("https://mobile.twitter.com/");
        boolean faceBlank = strURL.equals("about:blank");
        boolean facewebset = strURL.contains("https://www.google.com/search?q=");
        boolean is_default = faceBook || faceInstagram || faceVimeo || faceDailyMotion || faceTwitter || faceBlank || facewebset;
        if (!strURL.isEmpty() && is_default) {
            webView.setVisibility(View.GONE);
            lytDefaultScreen.setVisibility(View.VISIBLE);
            editSearch.setText("");
            if (is_close) {
                super.onBackPressed();
            }
            is_close = true;
        } else if (lytDefaultScreen.getVisibility() == View.VISIBLE) {
            super.onBackPressed();
        } else {
            is_close = false;
            if (webView.canGoBack()) {
                webViewGoBack();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * fistOpen and initView run only when a network is present; initView is what sets the download
     * button listener and the WebView clients.
     */
    public void InternetConnection() {
        boolean isNet = Utility.isNetworkConnected(this);
        if (!isNet) {
            Utility.alertdialogInternet(SearchingActivity.this);
        } else {
            fistOpen();
            initView();
        }
    }

    @Override
    public void onClick(View v) {
        // Any click disarms the back-press exit, so after navigating a back press on a shortcut
        // home page only shows the default screen again.
        is_close = false;
        if (v == imgRefresh) {
            Utility.hideSoftKeyboard(this, editSearch);
            // Refresh and search behave the same: both take whatever text is in the address bar
            // and reload it through IsOnline.
            strURL = editSearch.getText().toString();
            boolean isNet = Utility.isNetworkConnected(this);
            if (!isNet) {
                Utility.alertdialogInternet(SearchingActivity.this);
            } else {
                reloadURL(strURL);
            }
        } else if (v == imgSearch) {
            Utility.hideSoftKeyboard(this, editSearch);
            strURL = editSearch.getText().toString();
            boolean isNet = Utility.isNetworkConnected(this);
            if (!isNet) {
                Utility.alertdialogInternet(SearchingActivity.this);
            } else {
                reloadURL(strURL);
            }
        } else if (v == txtHowToDownload) {
            Intent intent = new Intent(this, HelpsActivity.class);
            safedk_Activity_startActivity(this, intent);
        } else if (v == imgFacebook) {
            boolean isNet = Utility.isNetworkConnected(this);
            if (!isNet) {
                Utility.alertdialogInternet(SearchingActivity.this);
            } else {
                reloadURL("https://m.facebook.com");
            }
        } else if (v == imgInstagram) {
            boolean isNet = Utility.isNetworkConnected(this);
            if (!isNet) {
                Utility.alertdialogInternet(SearchingActivity.this);
            } else {
                reloadURL("https://www.instagram.com");
            }
        } else if (v == imgVimeo) {
            boolean isNet = Utility.isNetworkConnected(this);
            if (!isNet) {
                Utility.alertdialogInternet(SearchingActivity.this);
            } else {
                reloadURL("https://vimeo.com");
            }
        } else if (v == imgDailyMotion) {
            boolean isNet = Utility.isNetworkConnected(this);
            if (!isNet) {
                Utility.alertdialogInternet(SearchingActivity.this);
            } else {
                reloadURL("https://www.dailymotion.com");
            }
        } else if (v == imgTwitter) {
            boolean isNet = Utility.isNetworkConnected(this);
            if (!isNet) {
                Utility.alertdialogInternet(SearchingActivity.this);
            } else {
                reloadURL("https://mobile.twitter.com");
            }
        } else if (v == imgGift) {
            // Sets the shared click counter one below Utility.first_view before calling
            // viewInterstitialAds.
            Utility.cnt_click = Utility.first_view - 1;
            Utility.viewInterstitialAds(this);
        }
    }

    /**
     * Start-up mode 0 (the default) loads nothing, mode 1 loads the saved home page (about:blank
     * when unset), and mode 2 reloads the last finished page from a separate preferences file; any
     * other value acts like 0.
     */
    private void fistOpen() {
        SharedPreferences settings = getSharedPreferences("video_downloader_settings", MODE_PRIVATE);
        String strHomeUrl = settings.getString("settings_home_page_url", "about:blank");
        int intStartUpPage = settings.getInt("settings_start_up_page", 0);
        if (intStartUpPage == 1) {
            reloadURL(strHomeUrl);
        }
        if (intStartUpPage == 2) {
            settings = getSharedPreferences("video_downloader_main", MODE_PRIVATE);
            strHomeUrl = settings.getString("settings_last_page_url", "");
            reloadURL(strHomeUrl);
        }
    }

    private void saveLastPage() {
        SharedPreferences settings = getSharedPreferences("video_downloader_main", MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = settings.edit();
        // clear() wipes every key in this file before the write, so it only ever holds the last
        // page address.
        prefEditor.clear();
        prefEditor.putString("settings_last_page_url", strURL);
        prefEditor.apply();
    }

    /**
     * Sets the download button listener, enables JavaScript and file access, applies storage
     * settings by reflection, and attaches the chrome and page clients that drive progress and
     * detection.
     */
    private void initView() {
        fabDownload.setOnClickListener(new webViewClick());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        try {
            // Each setter is looked up by name. The first one that is missing or throws ends the
            // chain: the later setters are skipped and the exception is swallowed.
            Method m = WebSettings.class.getMethod(
                    "setDomStorageEnabled", Boolean.TYPE);
            m.invoke(webSettings, Boolean.TRUE);
            m = WebSettings.class.getMethod(
                    "setDatabaseEnabled", Boolean.TYPE);
            m.invoke(webSettings, Boolean.TRUE);
            m = WebSettings.class.getMethod(
                    "setDatabasePath", String.class);
            m.invoke(webSettings, "/data/data/" + getPackageName() + "/databases/");
            m = WebSettings.class.getMethod(
                    "setAppCacheMaxSize", Long.TYPE);
            // 8 MiB (8,388,608) is passed as an int; invoke widens it to the long parameter.
            m.invoke(webSettings, 1024 * 1024 * 8);
            m = WebSettings.class.getMethod(
                    "setAppCachePath", String.class);
            m.invoke(webSettings, "/data/data/" + getPackageName() + "/cache/");
            m = WebSettings.class.getMethod(
                    "setAppCacheEnabled", Boolean.TYPE);
            m.invoke(webSettings, Boolean.TRUE);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
        }
        // Until these two calls run, none of the detection callbacks above fire.
        webView.setWebChromeClient(new webClients());
        webView.setWebViewClient(new webViewClients());
    }

    @SuppressLint({"ClickableViewAccessibility", "SetJavaScriptEnabled"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searching);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        // findViews has to precede everything below, since the ad switch, the address bar and the
        // WebView setup all use its fields.
        findViews();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        is_default = true;

        Utility.checkWritePermission(this);

        // Utility.search_native picks the ad block: "AppLovin" loads a native ad, "PersonalAds"
        // shows a remote image, "NO" hides the frame, and any other non-empty value shows the
        // StartApp MREC. Null or empty hides the frame.
        if (Utility.search_native != null && !Utility.search_native.isEmpty()) {
            switch (Utility.search_native) {
                case "AppLovin":
                    frmAds.setVisibility(View.VISIBLE);
                    maxMrecAds.setVisibility(View.GONE);
                    startAppMrec.setVisibility(View.GONE);
                    imgNative.setVisibility(View.GONE);
                    loadAppLovinNativeAds_1();
                    break;
                case "PersonalAds":
                    frmAds.setVisibility(View.VISIBLE);
                    maxMrecAds.setVisibility(View.GONE);
                    startAppMrec.setVisibility(View.GONE);
                    imgNative.setVisibility(View.VISIBLE);
                    personalNativeAds(frmAds, imgNative);
                    break;
                case "NO":
                    frmAds.setVisibility(View.GONE);
                    break;
                default:
                    frmAds.setVisibility(View.VISIBLE);
                    maxMrecAds.setVisibility(View.GONE);
                    startAppMrec.setVisibility(View.VISIBLE);
                    imgNative.setVisibility(View.GONE);
                    break;
            }
        } else {
            frmAds.setVisibility(View.GONE);
        }

        // A non-empty extra is loaded immediately, but still only when a network is present.
        str_url = getIntent().getStringExtra("str_url");
        if (str_url != null && !str_url.isEmpty()) {
            strURL = str_url;
            boolean isNet = Utility.isNetworkConnected(this);
            if (!isNet) {
                Utility.alertdialogInternet(SearchingActivity.this);
            } else {
                reloadURL(strURL);
            }
        }

        // fistOpen's task and the extra's task each post a load when done; their results, and the
        // direct load below, all run on the main thread after onCreate returns, when initView's
        // clients are in place.
        InternetConnection();


        // The address bar starts unfocusable, so the keyboard does not open on entry; webViewTouch
        // turns focus back on at the first touch.
        editSearch.setFocusableInTouchMode(false);
        editSearch.setFocusable(false);
        editSearch.setOnTouchListener(new webViewTouch());
        // Done, Next, Search and Go all submit the text. Returning false leaves the IME's default
        // handling in place.
        editSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE
                    || actionId == EditorInfo.IME_ACTION_NEXT
                    || actionId == EditorInfo.IME_ACTION_SEARCH
                    || actionId == EditorInfo.IME_ACTION_GO) {
                Utility.hideSoftKeyboard(SearchingActivity.this, editSearch);
                strURL = editSearch.getText().toString();

                boolean isNet = Utility.isNetworkConnected(SearchingActivity.this);
                if (!isNet) {
                    Utility.alertdialogInternet(SearchingActivity.this);
                } else {
                    reloadURL(strURL);
                }
            }
            return false;
        });
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setBuiltInZoomControls(false);
        // strURL here is either the intent extra or still the initial empty string; any IsOnline
        // result posted later replaces this load.
        webView.loadUrl(strURL);
        // A back key-up walks the WebView history when it can. Any other key while the address bar
        // shows a shortcut home page or Google results returns to the default screen and clears
        // the address. Only the keys it acts on are consumed; the others go on to the page and
        // the activity.
        webView.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && webView.canGoBack()) {
                webViewGoBack();
                return true;
            }
            if (!editSearch.getText().toString().isEmpty()) {
                boolean faceBook = editSearch.getText().toString().equals("https://m.facebook.com") || editSearch.getText().toString().equals("https://m.facebook.com/");
                boolean faceInstagram = editSearch.getText().toString().equals("https://www.instagram.com") || editSearch.getText().toString().equals("https://www.instagram.com/");
                boolean faceVimeo = editSearch.getText().toString().equals("https://vimeo.com") || editSearch.getText().toString().equals("https://vimeo.com/");
                boolean faceDailyMotion = editSearch.getText().toString().contains("https://www.dailymotion.com") || editSearch.getText().toString().contains("https://www.dailymotion.com/");
                boolean faceTwitter = editSearch.getText().toString().equals("https://mobile.twitter.com") || editSearch.getText().toString().equals("https://mobile.twitter.com/");
                boolean facewebview = editSearch.getText().toString().contains("https://www.google.com/search?q=");
                if (faceBook || faceInstagram || faceVimeo || faceDailyMotion || faceTwitter || facewebview) {
                    webView.setVisibility(View.GONE);
                    lytDefaultScreen.setVisibility(View.VISIBLE);
                    strURL = "https://www.google.com";
                    strURL = "";
                    editSearch.setText("");
                    webView.loadUrl(strURL);
                    return true;
                }
            }
            return false;
        });
    }


    /**
     * Logs the call, then starts the activity unless the intent is null. A missing target activity
     * still throws to the caller.
     */
    public static void safedk_Activity_startActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onResume() {
        super.onResume();
        // Forwarded so the WebView resumes and pauses its page processing along with the activity.
        webView.onResume();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public void onDestroy() {
        // Releases the native ad and the loader that loadAppLovinNativeAds_1 made.
        if (nativeAdLoader != null) {
            if (nativeAd != null) {
                nativeAdLoader.destroy(nativeAd);
            }
            nativeAdLoader.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow finishes at once, bypassing the two-step back logic.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void webViewGoBack() {
        webView.goBack();
    }


    /**
     * With an image URL set, Glide loads it into imgNative, and a tap opens img_url_native_click
     * through ACTION_VIEW, showing a toast if no app can handle it. Without an image URL the whole
     * frame is hidden.
     */
    private void personalNativeAds(FrameLayout frmAds, ImageView imgNative) {

        if (Utility.img_url_native != null && !Utility.img_url_native.isEmpty()) {
            frmAds.setVisibility(View.VISIBLE);
            imgNative.setVisibility(View.VISIBLE);
            Glide.with((Activity) this)
                    .load(Utility.img_url_native)
                    .into(imgNative);

            imgNative.setOnClickListener(view -> {
                if (Utility.img_url_native_click != null && !Utility.img_url_native_click.isEmpty()) {
                    Uri uri = Uri.parse(Utility.img_url_native_click);
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        safedk_Activity_startActivity(this, goToMarket);
                    } catch (ActivityNotFoundException e){
                        Toast.makeText(this, "Unable to find market app", Toast.LENGTH_SHORT).show();
                    }
                }
            });

        } else
            frmAds.setVisibility(View.GONE);
    }

    public void loadAppLovinNativeAds_1() {
        final FrameLayout nativeAdContainer = findViewById(R.id.native_ad_layout);

        // The loader uses the Utility.max_native ad unit. The native ad is kept in nativeAd so
        // that a later load and onDestroy can destroy it.
        nativeAdLoader = new MaxNativeAdLoader(Utility.max_native, this);
        nativeAdLoader.setNativeAdListener(new MaxNativeAdListener() {
            @Override
            public void onNativeAdLoaded(final MaxNativeAdView nativeAdView, final MaxAd ad) {
                // Cleanup any pre-existing native ad to prevent memory leaks.
                if (nativeAd != null) {
                    nativeAdLoader.destroy(nativeAd);
                }

                nativeAd = ad;

                nativeAdContainer.removeAllViews();
                nativeAdContainer.addView(nativeAdView);
            }

            @Override
            public void onNativeAdLoadFailed(final String adUnitId, final MaxError error) {
                // On a failed load the frame falls back to the personal image ad when
                // ad_type_native_option is "PersonalAds" (in any case), and to the StartApp MREC
                // otherwise.
                if (Utility.ad_type_native_option.equalsIgnoreCase("PersonalAds")) {
                    frmAds.setVisibility(View.VISIBLE);
                    maxMrecAds.setVisibility(View.GONE);
                    startAppMrec.setVisibility(View.GONE);
                    imgNative.setVisibility(View.VISIBLE);
                    personalNativeAds(frmAds,imgNative);
                } else {
                    frmAds.setVisibility(View.VISIBLE);
                    maxMrecAds.setVisibility(View.GONE);
                    startAppMrec.setVisibility(View.VISIBLE);
                    imgNative.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNativeAdClicked(final MaxAd ad) {
            }
        });

        nativeAdLoader.loadAd();
    }

}
