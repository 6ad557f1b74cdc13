/*
 * Drives the in-app browser, SearchingActivity, against servers on the loopback address. The
 * WebView loads nothing itself here, so each test calls the callbacks of the WebViewClient that
 * the activity installed, as a real page would. It then reads the outcome from the shadow WebView,
 * browser.listVideos, the shown dialogs and the started intents. Address probes, size checks and
 * extractors answer from background threads onto the main looper, so the tests wait through
 * waitFor or waitForVideos, which idle that looper. Static settings that a test changes, such as
 * the default SSL factory or VimeoExtractor.player_host, are put back in a finally block.
 */
package com.lanlevio.video.downloader.status.saver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lanlevio.video.downloader.status.saver.UtilsClass.NotificationAsync;
import com.lanlevio.video.downloader.status.saver.UtilsClass.Utility;
import com.lanlevio.video.downloader.status.saver.vimeolibs.VimeoExtractor;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class BrowserTest extends AppTestSupport {
    /**
     * This clip is big enough to be listed, where the 100,000-byte clip is not, and its size is
     * behind the " - 1.0 MB" that the download dialog is expected to show.
     */
    private static final byte[] VIDEO = new byte[1100000];

    private SearchingActivity browser;
    private WebView webView;
    private WebViewClient client;

    private void open() {
        // setup() runs create through resume, so the WebView and its client exist when they are
        // read.
        browser = Robolectric.buildActivity(SearchingActivity.class).setup().get();
        webView = browser.findViewById(R.id.webView);
        client = shadowOf(webView).getWebViewClient();
    }

    /** What the WebView does with a page: starts it, then loads each of its resources. */
    private void loadPage(String url, String... resources) {
        client.onPageStarted(webView, url, null);
        for (String resource : resources) {
            client.onLoadResource(webView, resource);
        }
    }

    private void waitForVideos(int count) throws InterruptedException {
        // Waits for at least count entries; for count 0 this returns at once, so the pause below
        // is what lets a wrong listing appear.
        waitFor(() -> browser.listVideos.size() >= count);
        // Let late answers arrive, so that a count that would grow past the expected one shows.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // The count must match exactly, so a duplicate or an extra listing fails the test.
        assertEquals(count, browser.listVideos.size());
    }

    /** Types an address and presses the go key, as the user does. */
    private void go(String typed) {
        EditText address = browser.findViewById(R.id.edit_search);
        address.setText(typed);
        // Calls the field's editor-action listener, as the keyboard's go key does.
        address.onEditorAction(EditorInfo.IME_ACTION_GO);
    }

    /** Waits until the probe has loaded something other than the empty first address. */
    private String waitForLoad() throws InterruptedException {
        // Returns the URL seen at that moment, so a later load is not waited for.
        waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null && !shadowOf(webView).getLastLoadedUrl().isEmpty());
        return shadowOf(webView).getLastLoadedUrl();
    }

    private AlertDialog tapDownload() {
        browser.findViewById(R.id.fab_download).performClick();
        // Taken as the latest dialog, so it must be read before anything else is shown.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Dialog buttons answer through the main looper. */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Without idling, the button's handler would not yet have run when the test checks its
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void aTypedAddressIsProbedAndLoadedAndOneThatDoesNotAnswerBecomesASearch() throws Exception {
        String base = startServer();
        serve("/page", 200, "text/html", "<html></html>".getBytes());
        open();
        EditText address = browser.findViewById(R.id.edit_search);
        address.setText(base.substring("http://".length()) + "/page");
        address.onEditorAction(EditorInfo.IME_ACTION_GO);
        waitFor(() -> (base + "/page").equals(shadowOf(webView).getLastLoadedUrl()));
        assertEquals(View.VISIBLE, webView.getVisibility());
        // A loaded page replaces the default screen.
        assertEquals(View.GONE, browser.lytDefaultScreen.getVisibility());

        String closed;
        // Binding port 0 picks a free port, and closing it at once leaves nothing listening, so
        // the probe is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = "127.0.0.1:" + socket.getLocalPort() + "/page";
        }
        address.setText(closed);
        // The refresh button submits the typed text just as the go key does.
        browser.findViewById(R.id.img_refresh).performClick();
        // A failed probe sends the raw text to a search instead.
        waitFor(() -> ("https://google.com/search?q=" + closed).equals(shadowOf(webView).getLastLoadedUrl()));
    }

    @Test
    public void anHttpsAddressWhoseFirstAnswerIsNot200IsAskedAgainOverHttps() throws Exception {
        File keys = Files.createTempDirectory("tls").resolve("keys.p12").toFile();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", keys.getPath(), "-storetype", "PKCS12", "-storepass", "secret", "-alias", "server",
                "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "2").start();
        assertEquals(0, keytool.waitFor());
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys)) {
            store.load(in, "secret".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(store, "secret".toCharArray());
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The same store serves as the trust store, so clients built from this context accept this
        // certificate.
        trustManagers.init(store);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        server = https;
        // The site is busy at the first probe and answers the second.
        AtomicInteger asked = new AtomicInteger();
        https.createContext("/page", exchange -> {
            // The first probe gets 503 and later ones get 200; -1 means the response has no body.
            exchange.sendResponseHeaders(asked.getAndIncrement() == 0 ? 503 : 200, -1);
            exchange.close();
        });
        https.start();
        SSLSocketFactory sockets = HttpsURLConnection.getDefaultSSLSocketFactory();
        // New HttpsURLConnection instances take the default factory, so it is swapped for one that
        // trusts the test key and restored afterwards for the other tests in the JVM.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        try {
            String page = "https://127.0.0.1:" + https.getAddress().getPort() + "/page";
            open();
            go(page);
            // Loading the address unchanged shows that the probe was asked again after the 503.
            assertEquals(page, waitForLoad());
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(sockets);
        }
    }

    @Test
    public void aNetworkLostBeforeTheProbeTurnsTheAddressIntoASearch() throws Exception {
        open();
        List<Runnable> probes = new ArrayList<>();
        // Probes are queued instead of run, so the network can be dropped after the address is
        // submitted and before it is checked.
        ShadowPausedAsyncTask.overrideExecutor(probes::add);
        go("example.com");
        // A null active network is how the shadow reports being offline.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        probes.forEach(Runnable::run);
        // Runs whatever the probes posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://google.com/search?q=example.com", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void backOnAnOrdinaryPageWalksItsHistoryThenLeaves() throws Exception {
        String base = startServer();
        serve("/page", 200, "text/html", "<html></html>".getBytes());
        open();
        go(base + "/page");
        waitForLoad();
        // With history to walk, back calls goBack once and keeps the activity open.
        shadowOf(webView).setCanGoBack(true);
        browser.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(browser.isFinishing());

        // With the page in focus, its key listener passes on a back that it cannot walk.
        shadowOf(webView).setCanGoBack(false);
        // View keeps its key listener in ListenerInfo.mOnKeyListener, which is reached by
        // reflection since View has no getter for it.
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.callInstanceMethod(webView, "getListenerInfo"), "mOnKeyListener");
        // False means the key was not consumed, so back falls through to the activity.
        assertFalse(keys.onKey(webView, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        browser.onBackPressed();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void theLastPageStartUpSettingReopensTheLastPageLoaded() throws Exception {
        String base = startServer();
        serve("/last", 200, "text/html", "<html></html>".getBytes());
        // commit() writes synchronously, so the activity built next reads the setting.
        app.getSharedPreferences("video_downloader_settings", 0).edit().putInt("settings_start_up_page", 2).commit();
        open();
        // The first activity records the finished page; the second one is expected to load it at
        // start.
        client.onPageFinished(webView, base + "/last");
        open();
        assertEquals(base + "/last", waitForLoad());
    }

    @Test
    public void howToOpensHelpGiftRunsTheAdAndBackReturnsToTheDefaultScreenThenLeaves() {
        open();
        browser.findViewById(R.id.txt_how_to_download).performClick();
        // nextActivity pops the first started intent, here the help screen.
        assertEquals(HelpsActivity.class.getName(), nextActivity().getComponent().getClassName());

        browser.findViewById(R.id.img_gift).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        // The gift tap shows a progress dialog at once and dismisses it once the main looper has
        // run.
        assertTrue(loading instanceof ProgressDialog && loading.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(loading.isShowing());

        // After a page has started, back first returns to the default screen, and only a second
        // back leaves.
        loadPage("https://m.facebook.com/");
        browser.onBackPressed();
        assertEquals(View.VISIBLE, browser.lytDefaultScreen.getVisibility());
        assertEquals(View.GONE, webView.getVisibility());
        assertFalse(browser.isFinishing());
        browser.onBackPressed();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void oneVideoIsListedOnceAndOffersDownloadAndOpen() throws Exception {
        String base = startServer();
        serve("/clip.mp4", 200, "video/mp4", VIDEO);
        serve("/tiny.mp4", 200, "video/mp4", new byte[100000]);
        serve("/style.css", 200, "text/css", new byte[2000000]);
        open();
        // clip.mp4 loads twice yet is expected once, and neither the small clip nor the large
        // stylesheet is expected at all.
        loadPage(base + "/watch", base + "/clip.mp4", base + "/clip.mp4", base + "/tiny.mp4", base + "/style.css");
        waitForVideos(1);

        AlertDialog ask = tapDownload();
        assertEquals(" - 1.0 MB", message(ask));
        // The positive button enqueues a DownloadManager request for the stream into
        // Utility.folder_path under the URL's file name.
        press(ask, AlertDialog.BUTTON_POSITIVE);
        DownloadManager downloads = app.getSystemService(DownloadManager.class);
        // The first shadowOf reaches the download manager's shadow, getRequest(0) its first
        // enqueued request, and the second shadowOf that request's shadow.
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(0));
        assertEquals(base + "/clip.mp4", request.getUri().toString());
        assertTrue(request.getDestination().getPath().endsWith(Utility.folder_path + "/clip.mp4"));

        // The negative button opens the stream in a video player instead.
        press(tapDownload(), AlertDialog.BUTTON_NEGATIVE);
        Intent open = nextActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("video/*", open.getType());
        assertEquals(base + "/clip.mp4", open.getDataString());
    }

    @Test
    public void aFoundVideoIsListedByTheMainThreadThatClearsAndReadsTheList() throws Exception {
        String base = startServer();
        serve("/clip.mp4", 200, "video/mp4", VIDEO);
        open();
        // Runs the startup work first, so the loop below is not fooled by tasks already queued.
        shadowOf(Looper.getMainLooper()).idle();
        loadPage(base + "/watch", base + "/clip.mp4");
        long end = System.currentTimeMillis() + 10000;
        // Spins while the main looper has nothing queued and the list is empty; it stops when the
        // result is posted.
        while (shadowOf(Looper.getMainLooper()).isIdle() && browser.listVideos.isEmpty()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        // The list is still empty at that point, because the video is added by the posted task and
        // not from the checking thread.
        assertTrue(browser.listVideos.isEmpty());
        waitForVideos(1);
    }

    @Test
    public void twoVideosOfferThePickListAndNoneShowsTheNotice() throws Exception {
        String base = startServer();
        serve("/a.mp4", 200, "video/mp4", VIDEO);
        serve("/b.webm", 200, "video/webm", new byte[3000000]);
        open();
        // With no videos, the download button shows the notice text.
        assertEquals(app.getString(R.string.tv_notice), message(tapDownload()));

        loadPage(base + "/watch", base + "/a.mp4", base + "/b.webm");
        waitForVideos(2);
        Dialog pick = tapDownload();
        ListView rows = findListView(pick.getWindow().getDecorView());
        assertEquals(2, rows.getAdapter().getCount());
        // The two answers can arrive in either order, so the row for b.webm is found from the
        // list.
        int b = browser.listVideos.get(0).getUrl().endsWith("b.webm") ? 0 : 1;
        assertEquals(" - 2.8 MB", rows.getAdapter().getItem(b));
        // Picking a row closes the pick list and opens the single-video dialog for that entry.
        rows.performItemClick(null, b, b);
        assertFalse(pick.isShowing());
        assertEquals(" - 2.8 MB", message((AlertDialog) ShadowDialog.getLatestDialog()));
    }

    private static ListView findListView(View view) {
        // Searches depth-first and returns the first ListView found, or null.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView found = findListView(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aDailymotionPageListsItsQualities() throws Exception {
        String base = startServer();
        String page = "<script>var config = {\"metadata\":{\"qualities\":{\"auto\":[{\"url\":\"m.m3u8\"}],"
                + "\"360\":[{\"url\":\"a.m3u8\"},{\"url\":\"" + base + "/360.mp4\"}],"
                + "\"720\":[{\"url\":\"b.m3u8\"},{\"url\":\"" + base + "/720.mp4\"}]}]}}</script>";
        // The site's host and video path sit in the local URL's path, so the page can be served
        // here.
        serve("/www.dailymotion.com/video/x7", 200, "text/html", page.getBytes(StandardCharsets.UTF_8));
        open();
        // Visiting the page starts extraction; the m3u8 and auto entries are expected to be left
        // out, and each mp4 listed with its key and a "p".
        client.doUpdateVisitedHistory(webView, base + "/www.dailymotion.com/video/x7", false);
        waitForVideos(2);
        assertEquals("360p", browser.listVideos.get(0).getSize());
        assertEquals(base + "/360.mp4", browser.listVideos.get(0).getUrl());
        assertEquals("720p", browser.listVideos.get(1).getSize());
    }

    @Test
    public void aVimeoPageListsItsStreamsAndABadOneListsNothing() throws Exception {
        String base = startServer();
        String config = "{\"request\":{\"files\":{\"progressive\":["
                + "{\"quality\":\"360p\",\"url\":\"" + base + "/v360.mp4\"},"
                + "{\"quality\":\"1080p\",\"url\":\"" + base + "/v1080.mp4\"}]}}}";
        serve("/video/76979871/config", 200, "application/json", config.getBytes(StandardCharsets.UTF_8));
        serve("/video/5/config", 200, "application/json", "not json".getBytes(StandardCharsets.UTF_8));
        String vimeoHost = VimeoExtractor.player_host;
        // The field is static and shared across the JVM, so it is restored in finally.
        VimeoExtractor.player_host = base;
        try {
            open();
            client.doUpdateVisitedHistory(webView, "https://vimeo.com/76979871", false);
            waitForVideos(2);
            assertEquals("1080p", browser.listVideos.get(0).getSize());
            assertEquals(base + "/v1080.mp4", browser.listVideos.get(0).getUrl());
            assertEquals("360p", browser.listVideos.get(1).getSize());

            // Each address fails differently: the first has no digits for the id pattern, the
            // second has no config on the server and so gets HTTP 404, and the third returns a
            // body that is not JSON. Each visit is expected to leave the list empty.
            for (String bad : new String[]{"https://vimeo.com/channels/staffpicks", "https://vimeo.com/404", "https://vimeo.com/5"}) {
                client.doUpdateVisitedHistory(webView, bad, false);
                waitForVideos(0);
            }
        } finally {
            VimeoExtractor.player_host = vimeoHost;
        }
    }

    @Test
    public void theNotificationDownloadSavesTheFileAndRemovesAFailedOne() throws Exception {
        String base = startServer();
        serve("/file.mp4", 200, "video/mp4", VIDEO);
        serve("/missing.mp4", 404, "text/html", new byte[0]);
        open();
        NotificationAsync done = new NotificationAsync(browser, 201, "My clip?", base + "/file.mp4");
        // Both tasks run at once on the shared pool, writing into Utility.folder_path.
        done.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        NotificationAsync failed = new NotificationAsync(browser, 202, "My clip", base + "/missing.mp4");
        failed.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        waitFor(() -> done.getStatus() == AsyncTask.Status.FINISHED && failed.getStatus() == AsyncTask.Status.FINISHED);

        // The "?" is expected to be dropped from the title when the name is cleaned.
        File saved = new File(Utility.folder_path, "My clip.mp4");
        assertEquals(saved.getPath(), done.pathVideo);
        assertEquals(VIDEO.length, Files.readAllBytes(saved.toPath()).length);
        // The failed task is expected to get the numbered name, as "My clip.mp4" is taken, and its
        // file is removed after the 404.
        assertEquals(new File(Utility.folder_path, "My clip_1.mp4").getPath(), failed.pathVideo);
        assertFalse(new File(failed.pathVideo).exists());
        // showedToast checks every toast shown, not only the latest.
        assertTrue(ShadowToast.showedToast(app.getString(R.string.download_failure)));
    }
}
