package com.lanlevio.video.downloader.status.saver.vimeolibs;

import java.util.Map;

/**
 * A Vimeo video's streams: each quality, such as "720p", to its stream URL.
 */
public class VimeoVideo {
    private final Map<String, String> streams;

    VimeoVideo(Map<String, String> streams) {
        this.streams = streams;
    }

    public Map<String, String> getStreams() {
        return streams;
    }
}
