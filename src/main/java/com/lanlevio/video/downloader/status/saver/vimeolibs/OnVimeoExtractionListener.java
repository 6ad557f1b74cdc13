package com.lanlevio.video.downloader.status.saver.vimeolibs;

/**
 * The answer of VimeoExtractor.fetchVideoWithURL, given on the main thread.
 */
public interface OnVimeoExtractionListener {
    void onSuccess(VimeoVideo video);

    void onFailure(Throwable throwable);
}
