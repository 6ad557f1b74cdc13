package com.lanlevio.video.downloader.status.saver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.lanlevio.video.downloader.status.saver.UtilsClass.Utility;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * What the screen tests share: the app's settings as a fresh install has them, its folders under
 * the test's external storage, the storage permission, and waiting for background work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
    protected Application app;
    protected HttpServer server;

    @Before
    public void freshInstall() {
        app = RuntimeEnvironment.getApplication();
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        Utility.folder_path = root + "/VideoDownload/Download";
        Utility.folder_status_path = root + "/WhatsApp/Media/.Statuses";
        Utility.folder_saved_path = root + "/VideoDownload/Status";
        Utility.cnt_click = 0;
        Utility.is_full = true;
        Utility.is_full_ads_click_time = false;
        Utility.ad_type_full = "AppLovin";
        Utility.app_version = null;
        Utility.notice_message = null;
        Utility.click_url = null;
        Utility.share_app_url = null;
        Utility.help_native = "AppLovin";
        Utility.response = null;
        // FileProvider keeps its roots for the process, while each test has new external storage.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** A server on this machine's loopback address; contexts are added by each test. */
    protected String startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    protected void serve(String path, int status, String contentType, byte[] body) {
        server.createContext(path, exchange -> {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** The latest shown dialog that holds the view, or null. */
    protected static Dialog dialogWith(int viewId) {
        Dialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(viewId) != null) {
                found = dialog;
            }
        }
        return found;
    }

    protected Intent nextActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** The file that a started viewer shows: its list extra at its "position". */
    protected static String openedFile(Intent viewer, String listExtra) {
        return viewer.getStringArrayListExtra(listExtra).get(Integer.parseInt(viewer.getStringExtra("position")));
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static File file(String folder, String name, long modified, byte[] content) throws IOException {
        File file = new File(folder, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        file.setLastModified(modified);
        return file;
    }
}
