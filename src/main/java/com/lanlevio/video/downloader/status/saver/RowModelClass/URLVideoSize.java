package com.lanlevio.video.downloader.status.saver.RowModelClass;

/**
 * One video found on a page: its address and a label, either its size ("5.1 MB") or its quality
 * ("720p").
 */
public class URLVideoSize {
    private final String url;
    private final String size;

    public URLVideoSize(String url, String size) {
        this.url = url;
        this.size = size;
    }

    public String getUrl() {
        return url;
    }

    public String getSize() {
        return size;
    }
}
