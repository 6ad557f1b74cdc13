package com.lanlevio.video.downloader.status.saver.vimeolibs;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the streams of a Vimeo page: takes the video id from the page URL and reads that video's
 * player config.
 */
public class VimeoExtractor {
    /**
     * Where the player configs are read from; a run can point it at another server.
     */
    public static String player_host = "https://player.vimeo.com";

    private static final Pattern VIDEO_ID = Pattern.compile("vimeo\\.com/(?:.*/)?(\\d+)");
    private static VimeoExtractor instance;

    public static synchronized VimeoExtractor getInstance() {
        if (instance == null) {
            instance = new VimeoExtractor();
        }
        return instance;
    }

    /**
     * Fetches off the main thread and answers on it. A URL without a video id, an HTTP error or a
     * config that can't be read goes to onFailure. The referer, when given, is sent with the
     * request.
     */
    public void fetchVideoWithURL(String url, String referer, OnVimeoExtractionListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                VimeoVideo video = fetch(url, referer);
                main.post(() -> listener.onSuccess(video));
            } catch (Exception e) {
                main.post(() -> listener.onFailure(e));
            }
        }).start();
    }

    private VimeoVideo fetch(String url, String referer) throws Exception {
        Matcher matcher = VIDEO_ID.matcher(url);
        if (!matcher.find()) {
            throw new IllegalArgumentException("No Vimeo video id in " + url);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(player_host + "/video/" + matcher.group(1) + "/config").openConnection();
        if (referer != null) {
            connection.setRequestProperty("Referer", referer);
        }
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + connection.getURL());
            }
            JSONArray progressive = new JSONObject(read(connection.getInputStream()))
                    .getJSONObject("request").getJSONObject("files").getJSONArray("progressive");
            Map<String, String> streams = new HashMap<>();
            for (int i = 0; i < progressive.length(); i++) {
                JSONObject stream = progressive.getJSONObject(i);
                streams.put(stream.getString("quality"), stream.getString("url"));
            }
            return new VimeoVideo(streams);
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream input) throws IOException {
        try (InputStream in = input) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
